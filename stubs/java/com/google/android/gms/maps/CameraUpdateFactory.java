/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.CameraUpdateFactory):
 * the camera updates the callers make. newLatLngBounds centres the box (in Mercator
 * terms) and takes the largest zoom at which it fits inside the view less the padding;
 * like the real one it resets bearing and tilt.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int width, int height, float density) {
				return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int width, int height, float density) {
				return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int width, int height, float density) {
				return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
			}
		};
	}

	/**
	 * Before the map view is laid out, this gets the 480x800 fallback size, where the real map
	 * throws IllegalStateException.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int width, int height, float density) {
				// measured on the zoom-0 world
				double world = Projection.worldSize(0, density);
				double west = Projection.worldX(bounds.southwest.longitude, world);
				double east = Projection.worldX(bounds.northeast.longitude, world);
				if (east < west)
					east += world;
				double north = Projection.worldY(bounds.northeast.latitude, world);
				double south = Projection.worldY(bounds.southwest.latitude, world);
				LatLng center = new LatLng(Projection.latitude((north + south) / 2, world),
						Projection.longitude((west + east) / 2, world));
				double w = Math.max(1, width - 2 * padding);
				double h = Math.max(1, height - 2 * padding);
				double zoom = GoogleMap.MAX_ZOOM;
				if (east - west > 0)
					zoom = Math.min(zoom, Math.log(w / (east - west)) / Math.log(2));
				if (south - north > 0)
					zoom = Math.min(zoom, Math.log(h / (south - north)) / Math.log(2));
				return new CameraPosition(center, (float) zoom, 0, 0);
			}
		};
	}
}
