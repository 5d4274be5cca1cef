/*
 * Searches the place service for places within 500 metres of a point. Each result's place id and
 * location become a NearbyResult, in the order the reply lists them. search blocks until the reply
 * arrives, so a direct call belongs on a background thread.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.NearbyResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The places within 500 m of a point, nearest first (Google's place search). */
public class NearbySearchTask extends ServiceTask<LatLng, ArrayList<NearbyResult>> {
	public NearbySearchTask(TaxiApp app, ResultCallback<ArrayList<NearbyResult>> callback) {
		super(callback);
	}

	@Override
	protected ArrayList<NearbyResult> doInBackground(LatLng... at) {
		return search(at[0]);
	}

	/** The places near the point, or null when the search could not be had. */
	public static ArrayList<NearbyResult> search(LatLng at) {
		// This is a GET, since fetch gets no body. The coordinates are written in Java's default
		// double format.
		JSONObject reply = fetch("https://maps.googleapis.com/maps/api/place/search/json?location=" + at.latitude + ","
				+ at.longitude + "&radius=500&language=zh-TW", null);
		// No reply gives null; a reply without results gives an empty list.
		if (reply == null)
			return null;
		ArrayList<NearbyResult> places = new ArrayList<NearbyResult>();
		JSONArray results = reply.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject r = results.optJSONObject(i);
			JSONObject p = r.optJSONObject("geometry").optJSONObject("location");
			places.add(new NearbyResult(r.optString("place_id"), new LatLng(p.optDouble("lat"), p.optDouble("lng"))));
		}
		return places;
	}
}
