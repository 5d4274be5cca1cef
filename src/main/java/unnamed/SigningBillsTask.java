/*
 * Sends signing_bills with a ticket type and id, and builds one PaySigningBean for each entry in
 * the reply's bills array.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PaySigningBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The member's signing bills of a ticket type (signing_bills). */
public class SigningBillsTask extends ServiceTask<SigningBillsTask.Param, ArrayList<PaySigningBean>> {
	public SigningBillsTask(TaxiApp app, ResultCallback<ArrayList<PaySigningBean>> callback) {
		super(callback);
	}

	public class Param {
		final String ticketType, ticketId;

		public Param(String ticketType, String ticketId) {
			this.ticketType = ticketType;
			this.ticketId = ticketId;
		}
	}

	@Override
	protected ArrayList<PaySigningBean> doInBackground(Param... p) {
		try {
			JSONObject reply = command("signing_bills", new JSONObject().put("ticket_type", p[0].ticketType)
					.put("ticket_id", p[0].ticketId));
			// A failed or missing reply gives null, while an OK reply without bills gives an empty
			// list, so callers can tell a failure from having no bills.
			if (!ok(reply))
				return null;
			ArrayList<PaySigningBean> l = new ArrayList<PaySigningBean>();
			JSONArray a = reply.optJSONArray("bills");
			for (int i = 0; a != null && i < a.length(); i++)
				l.add(new PaySigningBean(a.optJSONObject(i)));
			return l;
		} catch (JSONException e) {
			// A failure building the request also gives null.
			return null;
		}
	}
}
