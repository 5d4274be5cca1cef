/*
 * Works out a booking's fixed fare in two steps: it adds up the road distance between each pair of
 * consecutive points with the distance matrix service, then sends that distance in metres and the
 * trip time to the pay gateway's fare_est. Any leg that fails stops the whole reckoning with null.
 * A gateway refusal still yields a PreFare, with fare 0 and the gateway's desc.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.PreFare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The fixed fare of a booking: the road distance through its points (Google's distance matrix,
 * leg by leg) priced by the pay gateway's fare_est at the booking's time. A fare the service
 * could not reckon comes back with its reason.
 */
public class CallCarStateHolder extends ServiceTask<CallCarStateHolder.Params, PreFare> {
	public CallCarStateHolder(TaxiApp app, ResultCallback<PreFare> callback) {
		super(callback);
	}

	/** The booking: its business and fare codes, points, pay type and code, time, and booking information. */
	public class Params {
		/**
		 * Of all the constructor's arguments only these three are kept; Params is an inner class,
		 * so it is built as task.new Params(...).
		 */
		final ArrayList<Address> points;
		final String time, bookJson;

		public Params(String businessCode, ArrayList<Address> points, String groupCode, String serviceCode, String carClass,
				String dynamicFlag, String zoneCode, String routeCode, String fareCode, String extra1, String extra2, String extra3,
				String payType, String paymentCode, String time, String extra4, String extra5, boolean gacha, boolean flag,
				String bookJson, int count, String extra6, boolean preFareEnabled) {
			this.points = points;
			this.time = time;
			this.bookJson = bookJson;
		}
	}

	@Override
	protected PreFare doInBackground(Params... p) {
		// Metres summed over the legs: points A, B, C give A to B plus B to C; a single point
		// gives 0.
		long metres = 0;
		Address from = null;
		for (Address to : p[0].points) {
			// null points are skipped without breaking the chain, so A, null, C is priced as A to
			// C.
			if (to == null)
				continue;
			if (from != null) {
				JSONObject reply = fetch("http://maps.googleapis.com/maps/api/distancematrix/json?origins=" + point(from)
						+ "&destinations=" + point(to) + "&language=zh_tw&sensor=false", null);
				JSONArray rows = reply == null ? null : reply.optJSONArray("rows");
				// The first element of the first row is the one origin and destination pair that
				// was asked for.
				JSONObject leg = rows == null ? null : rows.optJSONObject(0).optJSONArray("elements").optJSONObject(0);
				// A missing reply or any status other than OK makes the whole fare unknown (null),
				// never a partial sum.
				if (leg == null || !"OK".equals(leg.optString("status")))
					return null;
				metres += leg.optJSONObject("distance").optLong("value");
			}
			from = to;
		}
		try {
			// The booking is priced at its own time (its UseTime), else at the time given.
			String useTime = p[0].bookJson.length() > 0 ? new JSONObject(p[0].bookJson).optString("UseTime") : "";
			// Without a UseTime, time is read as yyyy/MM/dd HH:mm:ss and resent as yyyyMMddHHmm,
			// dropping the seconds; a time in another form throws ParseException and the result is
			// null.
			String when = useTime.length() > 0 ? DispatchApi.serviceTime(useTime) : new SimpleDateFormat("yyyyMMddHHmm")
					.format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).parse(p[0].time));
			JSONObject reply = command("http://pay-gw.example:8083/paygw.20141020/act.do", "fare_est",
					new JSONObject().put("phone", TaxiApp.g().phone).put("distance", String.valueOf(metres)).put("from_time", when));
			// A refusal keeps the booking JSON and the gateway's desc, empty when no reply came,
			// with fare 0.
			if (!ok(reply))
				return new PreFare(0, "", reply == null ? "" : reply.optString("desc"), p[0].bookJson);
			int fare = reply.optInt("fare");
			// The fare also goes into a display text, between a fixed label and its unit.
			return new PreFare(fare, "預估車資 " + fare + " 元", "", p[0].bookJson);
		} catch (JSONException | java.text.ParseException e) {
			return null;
		}
	}

	private static String point(Address a) {
		// latitude,longitude, the order the distance matrix takes; DispatchApi's coor puts
		// longitude first.
		return a.getLatLng().latitude + "," + a.getLatLng().longitude;
	}
}
