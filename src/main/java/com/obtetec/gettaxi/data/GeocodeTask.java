/*
 * Reverse geocodes one point and searches the places near it as a background service task, then
 * hands both to the callback together with a confirmed flag. The static geocode helper, also used
 * by ReverseGeocodeTask, builds the request and tells a failed fetch (null) from an empty answer
 * (an empty array). doInBackground keeps only the first result as the address.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.NearbyResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.NearbySearchTask;
import unnamed.ResultCallback;
import unnamed.ServiceTask;

/**
 * The address at a point (Google's reverse geocoding) and the places near it. The address is
 * confirmed when the geocoder places it on the point itself (location type ROOFTOP).
 */
public class GeocodeTask extends ServiceTask<LatLng, GeocodeTask.Result> {
	public GeocodeTask(TaxiApp app, ResultCallback<Result> callback, String userId) {
		super(callback);
	}

	public static class Result {
		private final Address address;
		private final ArrayList<NearbyResult> nearbyResults;
		private final boolean confirmed;

		Result(Address address, ArrayList<NearbyResult> nearbyResults, boolean confirmed) {
			this.address = address;
			this.nearbyResults = nearbyResults;
			this.confirmed = confirmed;
		}

		/** The address at the point, or null where there is none. */
		public Address getAddress() {
			return address;
		}

		public ArrayList<NearbyResult> getNearbyResults() {
			return nearbyResults;
		}

		public boolean isConfirmed() {
			return confirmed;
		}
	}

	@Override
	protected Result doInBackground(LatLng... at) {
		// Asks without a key; a null return means the fetch failed, and null is then the task's
		// result instead of a Result.
		JSONArray results = geocode(at[0], null);
		if (results == null)
			return null;
		JSONObject first = results.optJSONObject(0);
		// An empty array gives a null first, so the Result then has a null address and is
		// unconfirmed, but it still carries the nearby places.
		Address address = first == null ? null : Address.fromGoogle(first);
		boolean confirmed = first != null
				&& "ROOFTOP".equals(first.optJSONObject("geometry").optString("location_type"));
		// The nearby search runs only when geocoding returned a reply, and on the same background
		// thread.
		return new Result(address, NearbySearchTask.search(at[0]), confirmed);
	}

	/** Google's results for the point (with the key when one is given), or null when it could not be asked. */
	static JSONArray geocode(LatLng at, String key) {
		JSONObject reply = fetch("http://maps.google.com/maps/api/geocode/json?latlng=" + at.latitude + "," + at.longitude
				+ "&language=zh-TW" + (key == null ? "" : "&key=" + key), null);
		// A reply with no results array becomes an empty array, so callers get null only when
		// fetch itself returned null.
		return reply == null ? null : reply.optJSONArray("results") == null ? new JSONArray() : reply.optJSONArray("results");
	}
}
