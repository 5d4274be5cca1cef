/*
 * Sends the param command with the given dynamic flag and discards the reply. There is no
 * callback, so the caller learns nothing of the outcome.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the member's settings from the service for a call's dynamic flag (param); nothing waits for it. */
public class FetchSettingTask extends ServiceTask<FetchSettingTask.Params, Void> {
	public FetchSettingTask(TaxiApp app) {
		super(null);
	}

	public class Params {
		final String dynamicFlag;

		public Params(String dynamicFlag) {
			this.dynamicFlag = dynamicFlag;
		}
	}

	@Override
	protected Void doInBackground(Params... p) {
		try {
			command("param", new JSONObject().put("dynamic_flag", p[0].dynamicFlag));
		} catch (JSONException e) {
			// A failure building the request is reported, and the task ends without sending
			// anything.
			ErrorReporter.report(e);
		}
		return null;
	}
}
