/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.OnMapReadyCallback):
 * hears the map of a MapView or SupportMapFragment once it is there (getMapAsync).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
