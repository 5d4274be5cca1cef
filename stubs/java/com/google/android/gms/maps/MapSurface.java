/*
 * Part of the Google Maps Android API stand-in: the view a SupportMapFragment shows (and
 * the one a MapView holds). It draws nothing and passes its touches to its owner's map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

class MapSurface extends View {
	/** Where the surface finds its map on each touch: null while there is none. */
	interface Source {
		GoogleMap map();
	}

	private final Source mSource;

	MapSurface(Context context, Source source) {
		super(context);
		mSource = source;
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		GoogleMap map = mSource.map();
		return map != null ? map.onTouch(ev) : super.onTouchEvent(ev);
	}
}
