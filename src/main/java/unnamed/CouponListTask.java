/*
 * Fetches the member's coupons from the pay gateway's qry_coupon, keyed by the application's phone
 * and the request's type, kind and flag. The reply's pkt_o is a JSON array sent as a string, and
 * each of its elements is an array that PayCouponBean reads.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCouponBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's coupons (the pay gateway's qry_coupon) of a type, kind and flag ("0": not used);
 * when they come, the time is kept (PickTeam last_get_coupon) for the pickers that reuse them.
 */
public class CouponListTask extends ServiceTask<CouponListTask.Request, ArrayList<PayCouponBean>> {
	public CouponListTask(TaxiApp app, ResultCallback<ArrayList<PayCouponBean>> callback) {
		super(callback);
	}

	/**
	 * An inner class, so it is built on a task instance: task.new Request(...).
	 */
	public class Request {
		final String type, kind, flag;

		public Request(String type, String kind, String flag) {
			this.type = type;
			this.kind = kind;
			this.flag = flag;
		}
	}

	@Override
	protected ArrayList<PayCouponBean> doInBackground(Request... r) {
		try {
			JSONObject reply = command("http://pay-gw.example:8083/paygw.20141020/act.do", "qry_coupon",
					new JSONObject().put("phone", TaxiApp.g().phone).put("type", r[0].type).put("kind", r[0].kind)
							.put("flag", r[0].flag));
			if (!ok(reply))
				return null;
			ArrayList<PayCouponBean> l = new ArrayList<PayCouponBean>();
			// A reply without pkt_o parses as an empty array and gives an empty list; a pkt_o that
			// is not valid JSON makes the result null.
			JSONArray rows = new JSONArray(reply.optString("pkt_o", "[]"));
			for (int i = 0; i < rows.length(); i++)
				l.add(new PayCouponBean(rows.optJSONArray(i)));
			// The time, in milliseconds since the epoch, is saved only after every row has parsed;
			// a failed fetch leaves the saved time as it was.
			TaxiApp.g().getSharedPreferences("PickTeam", 0).edit().putLong("last_get_coupon", System.currentTimeMillis()).apply();
			return l;
		} catch (JSONException e) {
			return null;
		}
	}
}
