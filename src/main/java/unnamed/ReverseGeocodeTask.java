/*
 * Sends addr_fix with an address text and a point, and discards the reply; there is no callback.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports an address whose pin the member moved: its text and the corrected point (addr_fix). */
public class ReverseGeocodeTask extends ServiceTask<ReverseGeocodeTask.Request, Void> {
	public ReverseGeocodeTask(TaxiApp app) {
		super(null);
	}

	public class Request {
		final String address, coor;

		/** coor: "lat,lng". */
		public Request(String address, String coor) {
			this.address = address;
			this.coor = coor;
		}
	}

	@Override
	protected Void doInBackground(Request... r) {
		try {
			command("addr_fix", new JSONObject().put("addr", r[0].address).put("coor", r[0].coor));
		} catch (JSONException e) {
			// A failure building the request is reported, and nothing is sent.
			ErrorReporter.report(e);
		}
		return null;
	}
}
