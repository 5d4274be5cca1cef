/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.SupportMapFragment,
 * a support-v4 Fragment): its view is a plain view, and getMap() hands out the fragment's
 * GoogleMap, made on the first call once the fragment is attached (before that it returns
 * null); getMapAsync hands the same map to its callback on the main looper. The map
 * measures itself on this view while the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	GoogleMap mMap;
	private MapSurface mSurface;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSurface = new MapSurface(getActivity(), new MapSurface.Source() {
			@Override
			public GoogleMap map() {
				return mMap;
			}
		});
		if (mMap != null)
			mMap.setView(mSurface);
		return mSurface;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMap != null)
			mMap.setView(null);
		mSurface = null;
	}

	public GoogleMap getMap() {
		// The real fragment's getMap() returns null until onCreateView has run; this one makes the
		// map once the fragment has an activity, even with no view yet.
		if (mMap == null) {
			FragmentActivity activity = getActivity();
			if (activity == null)
				return null;
			mMap = new GoogleMap(activity);
			mMap.setView(mSurface);
		}
		return mMap;
	}

	/** Hands getMap() to the callback on the main looper; nothing if the fragment is detached by then. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GoogleMap map = getMap();
				if (map != null)
					callback.onMapReady(map);
			}
		});
	}
}
