/*
 * Sends ed and reads the member's name, phone and mail directly from the top level of the reply
 * into a Result.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONObject;

/** The member's name, phone and e-mail, from his profile at the service (ed). */
public class UserInfoTask extends ServiceTask<Void, UserInfoTask.Result> {
	public UserInfoTask(TaxiApp app, ResultCallback<Result> callback) {
		super(callback);
	}

	public static class Result {
		private final String name, phone, email;

		Result(JSONObject profile) {
			// fm_name and name are joined without a space, so A and B give AB. Missing fields give
			// empty strings.
			name = profile.optString("fm_name") + profile.optString("name");
			phone = profile.optString("phone");
			email = profile.optString("mail");
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getEmail() {
			return email;
		}
	}

	@Override
	protected Result doInBackground(Void... v) {
		JSONObject reply = command("ed", new JSONObject());
		return ok(reply) ? new Result(reply) : null;
	}
}
