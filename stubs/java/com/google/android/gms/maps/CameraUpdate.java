/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.CameraUpdate):
 * a camera move made by CameraUpdateFactory, applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	/** The camera after this update, for a view of width x height pixels. */
	abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
