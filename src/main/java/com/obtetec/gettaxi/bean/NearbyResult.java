/*
 * Immutable pair of a place id and its coordinates, set once in the constructor and only read
 * afterwards.
 */
package com.obtetec.gettaxi.bean;

import com.google.android.gms.maps.model.LatLng;

/** A place near a point, as a place search lists it. */
public class NearbyResult {
	private final String placeId;
	private final LatLng latLng;

	public NearbyResult(String placeId, LatLng latLng) {
		this.placeId = placeId;
		this.latLng = latLng;
	}

	public String getPlaceId() {
		return placeId;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
