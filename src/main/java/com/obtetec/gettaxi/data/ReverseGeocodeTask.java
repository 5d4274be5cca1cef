/*
 * Reverse geocodes one point in the background, with an optional key, through GeocodeTask's shared
 * helper. The first result becomes the address and every later result becomes a candidate. A
 * failed fetch and an empty answer both give a null task result, so a Result that is returned
 * always has its main address.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.TaxiApp;

import org.json.JSONArray;

import java.util.ArrayList;

import unnamed.ResultCallback;
import unnamed.ServiceTask;

/**
 * The address at a point (Google's reverse geocoding): the first result, and the other results as
 * candidates the member may have meant.
 */
public class ReverseGeocodeTask extends ServiceTask<LatLng, ReverseGeocodeTask.Result> {
	/**
	 * Passed to every request; a null key asks without one.
	 */
	private final String key;

	public ReverseGeocodeTask(TaxiApp app, ResultCallback<Result> callback, String key) {
		super(callback);
		this.key = key;
	}

	public static class Result {
		private final Address address;
		private final ArrayList<Address> candidates = new ArrayList<Address>();

		Result(Address address) {
			this.address = address;
		}

		public Address getAddress() {
			return address;
		}

		public ArrayList<Address> getCandidates() {
			return candidates;
		}
	}

	@Override
	protected Result doInBackground(LatLng... at) {
		JSONArray results = GeocodeTask.geocode(at[0], key);
		if (results == null || results.length() == 0)
			return null;
		Result r = new Result(Address.fromGoogle(results.optJSONObject(0)));
		// Candidates keep the results' order starting at index 1, so three results give the
		// address and two candidates.
		for (int i = 1; i < results.length(); i++)
			r.candidates.add(Address.fromGoogle(results.optJSONObject(i)));
		return r;
	}
}
