/*
 * Fetches Google's place details for the given id in Traditional Chinese and builds an Address
 * from the result object. A failed fetch, or a reply without a result, gives null. Only the first
 * id passed in is used.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;

import org.json.JSONObject;

/** The address of a place by its place id (Google's place details). */
public class AddressLookupTask extends ServiceTask<String, Address> {
	public AddressLookupTask(TaxiApp app, ResultCallback<Address> callback) {
		super(callback);
	}

	@Override
	protected Address doInBackground(String... placeId) {
		JSONObject reply = fetch("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId[0]
				+ "&language=zh-TW", null);
		return reply == null || reply.optJSONObject("result") == null ? null : Address.fromGoogle(reply.optJSONObject("result"));
	}
}
