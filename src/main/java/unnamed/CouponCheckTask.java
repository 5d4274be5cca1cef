/*
 * Runs the query command in the background and keeps its dispatches array; onPostExecute then
 * merges that array into the application's works map before the callback runs. Works the service
 * no longer lists are left as they are; only listed calls are added or updated.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Work;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Brings the member's works up to the service's calls still going (query): each becomes, or
 * stays, a work, with its car, its driver (and whether he takes chat) and its state (0 still
 * waiting for a car; 1 its car named, on its way or booked for its time).
 * True when the works could be had.
 */
public class CouponCheckTask extends ServiceTask<Void, Boolean> {
	private final TaxiApp app;
	/** The service's calls still going, as the query gave them. */
	private JSONArray calls;

	public CouponCheckTask(TaxiApp app, ResultCallback<Boolean> callback) {
		super(callback);
		this.app = app;
	}

	@Override
	protected Boolean doInBackground(Void... v) {
		JSONObject reply = command("query", new JSONObject());
		if (!ok(reply))
			return false;
		// A reply without dispatches leaves calls null, so the merge loop does nothing.
		calls = reply.optJSONArray("dispatches");
		return true;
	}

	/** The works change on the main thread, where the screens read and remove them. */
	@Override
	protected void onPostExecute(Boolean ok) {
		Map<String, Work> works = app.getWorks();
		for (int i = 0; calls != null && i < calls.length(); i++) {
			JSONObject c = calls.optJSONObject(i);
			Work w = works.get(c.optString("work_id"));
			if (w == null) {
				// A new call starts with state 0 and no trip, because the query gives none.
				w = new Work(c.optString("work_id"), 0, null);
				works.put(w.getId(), w);
			}
			// An empty car_no means still waiting (0); any car number means 1.
			w.setState(c.optString("car_no").length() == 0 ? 0 : 1);
			w.setCarNumber(c.optString("car_no"));
			w.setDriver(c.optString("mid"), "1".equals(c.optString("chat")));
		}
		// The callback is told only after the map is updated, so its screens see the merged works.
		super.onPostExecute(ok);
	}
}
