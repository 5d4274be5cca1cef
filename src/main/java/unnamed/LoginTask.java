/*
 * Sends the callcase_login command and turns the reply into a CallCaseLoginState. The state
 * records whether the status was OK, along with the account and extension that were sent.
 */
package unnamed;

import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs in to the call-case service with an account, its password and an extension (callcase_login). */
public class LoginTask extends ServiceTask<LoginTask.Params, CallCaseLoginState> {
	public LoginTask(ResultCallback<CallCaseLoginState> callback) {
		super(callback);
	}

	public class Params {
		final String account, password, ext;

		public Params(String account, String password, String ext) {
			this.account = account;
			this.password = password;
			this.ext = ext;
		}
	}

	@Override
	protected CallCaseLoginState doInBackground(Params... params) {
		Params p = params[0];
		try {
			JSONObject reply = command("callcase_login",
					new JSONObject().put("account", p.account).put("password", p.password).put("ext", p.ext));
			// No reply at all gives null, which FirstTabFragment shows as an empty line. A reply
			// with any other status still gives a state, marked unsuccessful.
			return reply == null ? null : new CallCaseLoginState(ok(reply), p.account, p.ext);
		} catch (JSONException e) {
			return null;
		}
	}
}
