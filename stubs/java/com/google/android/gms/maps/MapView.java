/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.MapView): a
 * FrameLayout holding a plain view that fills it and passes its touches to the view's
 * GoogleMap (a drag pans it, a tap hits its markers), as SupportMapFragment's view does.
 * The map is made with the view and measures itself on it. getMapAsync hands the map to
 * its callback on the main looper. Of the lifecycle calls only onDestroy does anything:
 * it detaches the map from the view, so the map hears no more touches and tells its
 * listeners nothing more (nor does a getMapAsync callback run after it).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap mMap;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDestroyed;

	public MapView(Context context) {
		super(context);
		mMap = new GoogleMap(context);
		mMap.setView(this);
		addView(new MapSurface(context, new MapSurface.Source() {
			@Override
			public GoogleMap map() {
				return mDestroyed ? null : mMap;
			}
		}), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed)
					callback.onMapReady(mMap);
			}
		});
	}

	/**
	 * Empty here; the real MapView needs this call before it makes its map, while here the map
	 * exists from the constructor.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		mDestroyed = true;
		mMap.setView(null);
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
