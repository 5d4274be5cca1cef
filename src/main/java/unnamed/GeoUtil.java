/*
 * Static helpers over the Google Maps LatLng and Android Location types.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/** Points on the map: from a fix, the distance between two, and where a map starts without one. */
public final class GeoUtil {
	private GeoUtil() {
	}

	public static LatLng toLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	/** The distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		float[] d = new float[1];
		// distanceBetween writes the distance into the first slot of the array, and the float is
		// returned widened to a double.
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
		return d[0];
	}

	/** The app's default point, where its maps start without a fix (GmapMain's). */
	public static LatLng getDefaultLatLng() {
		// Returns a new LatLng object on each call.
		return new LatLng(25.034727, 121.521622);
	}
}
