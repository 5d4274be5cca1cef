/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.UiSettings):
 * plain flags with the real defaults (all on). Only scroll gestures change what the
 * stand-in map does: a drag pans it while they are on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControls = true;
	private boolean mCompass = true;
	private boolean mMyLocationButton = true;
	private boolean mScrollGestures = true;
	private boolean mZoomGestures = true;
	private boolean mTiltGestures = true;
	private boolean mRotateGestures = true;
	private boolean mMapToolbar = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbar = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}

	public boolean isCompassEnabled() {
		return mCompass;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButton;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGestures;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGestures;
	}

	public boolean isTiltGesturesEnabled() {
		return mTiltGestures;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGestures;
	}

	public boolean isMapToolbarEnabled() {
		return mMapToolbar;
	}
}
