/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.Marker):
 * a marker on the stand-in map. Only GoogleMap.addMarker makes them. A caller may hang any
 * object on it (setTag).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mOwner;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	/**
	 * Nothing reads this in this stub; the real class reports it through isInfoWindowShown.
	 */
	private boolean mInfoWindowShown;
	private Object mTag;

	/** For the map stand-in: owner is the map's marker list, which remove() leaves. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		mOwner = owner;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void remove() {
		mInfoWindowShown = false;
		mOwner.remove(this);
	}

	/** The map shows one info window at a time, and only for a marker with a title. */
	public void showInfoWindow() {
		if (mTitle == null || !mOwner.contains(this))
			return;
		for (Marker m : mOwner) {
			m.mInfoWindowShown = false;
		}
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}
}
