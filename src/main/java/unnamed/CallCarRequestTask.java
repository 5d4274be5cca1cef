/*
 * Sends the cmd command for a work id with decision disagree and reports whether the reply was ok.
 */
package unnamed;

import android.app.Activity;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

/** Cancels the call of a work id at the service (cmd, decision disagree); true when it took it. */
public class CallCarRequestTask extends ServiceTask<String, Boolean> {
	public CallCarRequestTask(TaxiApp app, Activity activity, ResultCallback<Boolean> callback) {
		super(callback);
	}

	@Override
	protected Boolean doInBackground(String... workId) {
		try {
			// Only workId[0] is sent; a JSON error while building the request counts as refused
			// (false).
			return ok(command("cmd", new JSONObject().put("work_id", workId[0]).put("decision", "disagree")));
		} catch (JSONException e) {
			return false;
		}
	}
}
