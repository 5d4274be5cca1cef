/*
 * A tile provider that answers every request with NO_TILE, so its overlay never draws anything.
 */
package unnamed;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

/** The tiles a map lays over Google's when the app turns its tile overlay on; this app has none. */
public class OverlayTileProvider implements TileProvider {
	@Override
	public Tile getTile(int x, int y, int zoom) {
		return NO_TILE;
	}
}
