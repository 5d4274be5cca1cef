/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.CameraPosition):
 * the camera the map keeps (target, zoom, tilt, bearing).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		this.target = target;
		this.zoom = zoom;
		// Tilt and bearing are stored as given in this stub; the real class rejects a tilt outside
		// 0 to 90.
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
				+ ", bearing=" + bearing + "}";
	}
}
