/*
 * Sends booking_pending for the given app type and user. The reply goes unchecked to
 * BookingListTask.states, which builds the lists of BookingState.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The member's bookings still waiting for a car (booking_pending), for an app type and user. */
public class PendingBookingTask extends ServiceTask<PendingBookingTask.Params, ArrayList<ArrayList<BookingState>>> {
	public PendingBookingTask(TaxiApp app, ResultCallback<ArrayList<ArrayList<BookingState>>> callback) {
		super(callback);
	}

	public class Params {
		final String appType, userId;

		public Params(String appType, String userId) {
			this.appType = appType;
			this.userId = userId;
		}
	}

	@Override
	protected ArrayList<ArrayList<BookingState>> doInBackground(Params... p) {
		try {
			return BookingListTask.states(command("booking_pending",
					new JSONObject().put("app_type", p[0].appType).put("user_id", p[0].userId)));
		} catch (JSONException e) {
			// A failure building the request gives null, and the callback receives that null as
			// its result.
			return null;
		}
	}
}
