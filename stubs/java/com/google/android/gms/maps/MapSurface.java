/*
 * Part of the Google Maps Android API stand-in: the view a SupportMapFragment shows.
 * It draws nothing and passes its touches to the fragment's map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

class MapSurface extends View {
	private final SupportMapFragment mOwner;

	MapSurface(Context context, SupportMapFragment owner) {
		super(context);
		mOwner = owner;
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		GoogleMap map = mOwner.mMap;
		return map != null ? map.onTouch(ev) : super.onTouchEvent(ev);
	}
}
