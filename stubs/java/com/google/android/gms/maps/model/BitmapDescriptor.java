/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.BitmapDescriptor):
 * names the image of a marker; the stand-in draws nothing, so it only keeps the resource id
 * (0 for an image made from a bitmap) or the bitmap (null for one made from a resource).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int mResourceId;
	final Bitmap mBitmap;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
		mBitmap = null;
	}

	BitmapDescriptor(Bitmap bitmap) {
		mResourceId = 0;
		mBitmap = bitmap;
	}
}
