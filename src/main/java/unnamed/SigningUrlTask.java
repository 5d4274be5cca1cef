/*
 * Sends signing_url with the kind and returns the url text from the reply.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

/** The web page where the member applies for signing bills of a kind (signing_url), or null. */
public class SigningUrlTask extends ServiceTask<SigningUrlTask.Param, String> {
	public SigningUrlTask(TaxiApp app, ResultCallback<String> callback) {
		super(callback);
	}

	public class Param {
		final int kind;

		public Param(int kind) {
			this.kind = kind;
		}
	}

	@Override
	protected String doInBackground(Param... p) {
		try {
			JSONObject reply = command("signing_url", new JSONObject().put("kind", p[0].kind));
			// A non-OK reply gives null, but an OK reply without a url gives an empty string, not
			// null.
			return ok(reply) ? reply.optString("url") : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
