/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.MarkerOptions):
 * what GoogleMap.addMarker builds a marker from.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;
	private float mAlpha = 1;
	private float mZIndex;

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		mAlpha = alpha;
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
