/*
 * Builds one dispatch request from a DispatchInfo and the web service's identity fields, sends it
 * to the dispatch API and wraps the reply in a DispatchResult. The request always sets
 * pending_check to 1, so the service may answer with a call still waiting, and DispatchResult then
 * sets redo instead of success. serviceTime is shared with CallCarStateHolder, so both services
 * get times as yyyyMMddHHmm.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls a car for a trip through the dispatch API's dispatch, as this app's calls go: the origin
 * as addr and coor, the destination, every point of the trip (points), the passenger, the trip's
 * message as its memo, the pay method, coupon, condition and fleet; a booking also its information (book_info),
 * whose UseTime (yyyy-MM-dd'T'HH:mm:ss) makes it a reservation (need_time). With a call still
 * waiting the service answers with that one instead (pending_check): the member should look at
 * his calls again.
 */
public class DispatchApi extends ServiceTask<DispatchInfo, DispatchApi.DispatchResult> {
	public DispatchApi(TaxiApp app, ResultCallback<DispatchResult> callback) {
		super(callback);
	}

	public static class DispatchResult {
		/**
		 * success and redo never both hold: redo needs an ok reply whose pending_check is exactly
		 * the string 1, success an ok reply without it.
		 */
		private final boolean success, redo;
		private final ArrayList<String> orderIds = new ArrayList<String>();
		private final String message, carNumber;

		DispatchResult(JSONObject reply) {
			redo = ok(reply) && "1".equals(reply.optString("pending_check"));
			success = ok(reply) && !redo;
			// At most one order id, the work_id of a successful reply when it is not empty;
			// getOrderId(0) throws IndexOutOfBoundsException when there is none.
			if (success && reply.optString("work_id").length() > 0)
				orderIds.add(reply.optString("work_id"));
			message = reply == null ? "" : reply.optString("desc");
			// car_no is read only on success and stays empty while the service has named no car.
			carNumber = success ? reply.optString("car_no") : "";
		}

		/** The car the service named for the call, "" while it has none. */
		public String getCarNumber() {
			return carNumber;
		}

		public List<String> getOrderIds() {
			return orderIds;
		}

		public String getOrderId(int index) {
			return orderIds.get(index);
		}

		public boolean isRedoRequired() {
			return redo;
		}

		/** The service took the call (not when it answered with the one still waiting). */
		public boolean isSuccess() {
			return success;
		}

		/** The service's text when it refused the call, else "". */
		public String getMessage() {
			return message;
		}
	}

	@Override
	protected DispatchResult doInBackground(DispatchInfo... trip) {
		try {
			WebService svc = TaxiApp.g().webService;
			DispatchInfo t = trip[0];
			JSONArray points = new JSONArray();
			for (Address a : t.getPoints())
				if (a != null)
					points.put(new JSONObject().put("addr", a.getAddressText()).put("coor", coor(a.getLatLng())));
			// destination and coupon become empty strings when absent; the origin and the pay
			// method are read directly, so they must be set.
			JSONObject p = new JSONObject().put("group", svc.mGroup).put("phone", svc.mPhone).put("uuid", svc.mUuid)
					.put("devString", svc.mDevString).put("addr", t.getOrigin().getAddressText())
					.put("coor", coor(t.getOrigin().getLatLng())).put("memo", t.getExtraMessage())
					.put("destination", t.getDestination() == null ? "" : t.getDestination().getAddressText())
					.put("points", points).put("name", t.getPassengerName()).put("pending_check", "1")
					.put("pay_method", t.getPayMethod().getType()).put("pay_name", t.getPayMethod().getName())
					.put("coupon", t.getCoupon() == null ? "" : t.getCoupon().getId())
					.put("condition", t.getConditionCode()).put("fleet_id", t.getFleetId());
			// book_info goes in as a nested JSON object parsed from the stored text.
			if (t.getJsonBookInfo() != null) {
				JSONObject book = new JSONObject(t.getJsonBookInfo());
				p.put("book_info", book);
				// need_time is sent only when UseTime is present and not empty.
				if (book.optString("UseTime").length() > 0)
					p.put("need_time", serviceTime(book.optString("UseTime")));
			}
			return new DispatchResult(command("https://dispatch-api.example:8087/api.20141020/index.py", "dispatch", p));
		} catch (JSONException | ParseException e) {
			return null;
		}
	}

	/** A booking's UseTime (yyyy-MM-dd'T'HH:mm:ss) as the services take a time: yyyyMMddHHmm. */
	static String serviceTime(String useTime) throws ParseException {
		// The T in the input is a literal; seconds are dropped, and both formats use the default
		// time zone, so the clock time is carried over unchanged.
		return new SimpleDateFormat("yyyyMMddHHmm").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(useTime));
	}

	/** A point as this app's requests give it: [longitude, latitude]. */
	private static JSONArray coor(LatLng p) throws JSONException {
		// Values go as strings, longitude first, the reverse of CallCarStateHolder's
		// latitude,longitude text.
		return new JSONArray().put(String.valueOf(p.longitude)).put(String.valueOf(p.latitude));
	}
}
