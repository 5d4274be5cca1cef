/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.BitmapDescriptor):
 * names the image of a marker; the stand-in draws nothing, so it only keeps the resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
