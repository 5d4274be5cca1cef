/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.TileOverlayOptions):
 * what GoogleMap.addTileOverlay builds an overlay from: its tile provider.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	private TileProvider mTileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		mTileProvider = tileProvider;
		return this;
	}

	public TileProvider getTileProvider() {
		return mTileProvider;
	}
}
