/*
 * Wraps the map's view in a KsTouchWrapper. The first time a map is available, it registers the
 * host activity as the map's camera-change listener, provided the activity implements that
 * interface.
 */
package com.obtetec.GetTaxi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the map screens (gmap_frame, gmaploc, gmap_cond_car,
 * dispatch_reserve_dest_addr). Its view sits in a KsTouchWrapper, so every touch on the map
 * reaches the activity's onKsDispatchTouch first, and the activity (Main) hears the map's
 * camera changes. Main hands both on to the current screen.
 */
public class KsSupportMapFragment extends SupportMapFragment {
	/**
	 * Set once the listener has been attached, so later getMap calls do not register it again;
	 * nothing resets it.
	 */
	private boolean mListening;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		// The wrapper, not the map view, becomes the fragment's root view.
		KsTouchWrapper wrapper = new KsTouchWrapper(getActivity());
		wrapper.addView(mapView);
		return wrapper;
	}

	@Override
	public GoogleMap getMap() {
		GoogleMap map = super.getMap();
		FragmentActivity activity = getActivity();
		// super.getMap can return null before the map is ready, so registration is retried on
		// every call until it succeeds; an activity that is not a listener is never registered.
		if (map != null && !mListening && activity instanceof GoogleMap.OnCameraChangeListener) {
			map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) activity);
			mListening = true;
		}
		return map;
	}
}
