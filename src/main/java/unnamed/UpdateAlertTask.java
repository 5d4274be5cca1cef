/*
 * Sends update_alert with the app's version code, and builds an UpdateAlert from the reply's alert
 * object.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.UpdateAlert;

import org.json.JSONObject;

/** The service's alert for this app's version (update_alert), or null when there is none. */
public class UpdateAlertTask extends ServiceTask<Void, UpdateAlert> {
	private final TaxiApp app;

	public UpdateAlertTask(TaxiApp app, ResultCallback<UpdateAlert> callback) {
		super(callback);
		this.app = app;
	}

	@Override
	protected UpdateAlert doInBackground(Void... v) {
		try {
			JSONObject reply = command("update_alert", new JSONObject().put("version", app.mVersionCode));
			// The result is null both for a failed reply and for an OK reply without an alert, so
			// callers cannot tell the two apart.
			return ok(reply) && reply.optJSONObject("alert") != null ? new UpdateAlert(reply.optJSONObject("alert")) : null;
		} catch (org.json.JSONException e) {
			return null;
		}
	}
}
