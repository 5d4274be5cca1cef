/*
 * Sends an ad_list command with the type, coordinates and screen position, then turns the reply's
 * ads array into AdvertisementDatas objects. A failed reply or a JSON error gives null. A reply
 * without an ads array gives an empty list. LogTask sends ad_log the same way, with no callback
 * and no result, and reports a JSON error instead of throwing it.
 */
package unnamed;

import android.app.Activity;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ads for a place (ad_list): of a type ("have_car" for the home pager, "popup" at startup),
 * near a point, for a position on the screen ("map" or none).
 */
public class AdTask extends ServiceTask<AdTask.Params, ArrayList<AdvertisementDatas>> {
	public AdTask(TaxiApp app, Activity activity, ResultCallback<ArrayList<AdvertisementDatas>> callback) {
		super(callback);
	}

	/**
	 * An inner, non-static class, so a Params can only be created through an AdTask instance.
	 */
	public class Params {
		final String type, lat, lng, position;

		public Params(String type, String lat, String lng, String position) {
			this.type = type;
			this.lat = lat;
			this.lng = lng;
			this.position = position;
		}
	}

	@Override
	protected ArrayList<AdvertisementDatas> doInBackground(Params... p) {
		try {
			// Only the first Params is used.
			JSONObject reply = command("ad_list", new JSONObject().put("type", p[0].type).put("lat", p[0].lat)
					.put("lng", p[0].lng).put("position", p[0].position));
			if (!ok(reply))
				return null;
			ArrayList<AdvertisementDatas> ads = new ArrayList<AdvertisementDatas>();
			// optJSONArray gives null for a missing or non-array value. The loop test then stops
			// at once, leaving the list empty.
			JSONArray a = reply.optJSONArray("ads");
			for (int i = 0; a != null && i < a.length(); i++)
				ads.add(new AdvertisementDatas(a.optJSONObject(i)));
			return ads;
		} catch (JSONException e) {
			return null;
		}
	}

	/** Tells the ad service what the member did with an ad (ad_log): its id, the page, the action. */
	public static class LogTask extends ServiceTask<String, Void> {
		public LogTask() {
			// A null callback: the log's outcome is not passed anywhere.
			super(null);
		}

		@Override
		protected Void doInBackground(String... ad) {
			try {
				command("ad_log", new JSONObject().put("id", ad[0]).put("page", ad[1]).put("action", ad[2]));
			} catch (JSONException e) {
				ErrorReporter.report(e);
			}
			return null;
		}
	}
}
