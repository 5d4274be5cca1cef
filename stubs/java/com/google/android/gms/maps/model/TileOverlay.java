/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.TileOverlay):
 * a tile overlay on the stand-in map, which draws nothing. Only GoogleMap.addTileOverlay
 * makes them.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> mOwner;
	private final TileProvider mTileProvider;
	private final String mId;

	/** For the map stand-in: owner is the map's overlay list, which remove() leaves. */
	public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options, String id) {
		mOwner = owner;
		mTileProvider = options.getTileProvider();
		mId = id;
	}

	public void remove() {
		mOwner.remove(this);
	}

	public String getId() {
		return mId;
	}
}
