/*
 * Fetches the member's bookings with the booking_list command and turns each entry of bookings
 * into a BookingState. The result is a list of lists whose only inner list holds the bookings;
 * states is package level, so other tasks can parse a reply of the same shape.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The member's bookings (booking_list); the first list of the result. */
public class BookingListTask extends ServiceTask<Void, ArrayList<ArrayList<BookingState>>> {
	public BookingListTask(TaxiApp app, ResultCallback<ArrayList<ArrayList<BookingState>>> callback) {
		super(callback);
	}

	@Override
	protected ArrayList<ArrayList<BookingState>> doInBackground(Void... v) {
		return states(command("booking_list", new JSONObject()));
	}

	/** A booking reply's list ("bookings") as the first list of the result; null when it failed. */
	static ArrayList<ArrayList<BookingState>> states(JSONObject reply) {
		// A failed reply gives null, while an ok reply without bookings gives one empty inner
		// list, so callers can tell a failure from having no bookings.
		if (!ok(reply))
			return null;
		ArrayList<BookingState> l = new ArrayList<BookingState>();
		JSONArray a = reply.optJSONArray("bookings");
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(new BookingState(a.optJSONObject(i)));
		ArrayList<ArrayList<BookingState>> r = new ArrayList<ArrayList<BookingState>>();
		r.add(l);
		return r;
	}
}
