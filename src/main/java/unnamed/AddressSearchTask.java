/*
 * Geocodes a text through the geocoding API, using the key given at construction and asking for
 * Traditional Chinese. The first match becomes an Address. No reply, or no matches, gives null.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/** The address a text names (Google's geocoding), or null. */
public class AddressSearchTask extends ServiceTask<String, Address> {
	private final String key;

	public AddressSearchTask(TaxiApp app, ResultCallback<Address> callback, String key) {
		super(callback);
		this.key = key;
	}

	@Override
	protected Address doInBackground(String... text) {
		try {
			// Encoding keeps spaces and non-ASCII text intact in the query. Java always supports
			// UTF-8, so this catch is not reached in practice.
			JSONObject reply = fetch("http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(text[0], "UTF-8")
					+ "&language=zh-TW&key=" + key, null);
			JSONArray results = reply == null ? null : reply.optJSONArray("results");
			return results == null || results.length() == 0 ? null : Address.fromGoogle(results.optJSONObject(0));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
