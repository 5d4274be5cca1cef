/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.TileProvider):
 * gives the tile at x, y of a zoom level, or NO_TILE. The stand-in map asks for no tiles.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);
}
