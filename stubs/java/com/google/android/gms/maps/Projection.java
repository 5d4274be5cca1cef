/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.Projection):
 * a snapshot of the camera and the map view's size, with Web-Mercator math. The world is
 * 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits at the
 * centre of the view. The stand-in projects north-up and flat (bearing and tilt stay 0 in
 * this app).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	static final double MAX_LATITUDE = 85.05112878;

	private final int mWidth;
	private final int mHeight;
	private final double mWorld;
	private final double mCenterX;
	private final double mCenterY;

	Projection(CameraPosition camera, int width, int height, float density) {
		mWidth = width;
		mHeight = height;
		mWorld = worldSize(camera.zoom, density);
		mCenterX = worldX(camera.target.longitude, mWorld);
		mCenterY = worldY(camera.target.latitude, mWorld);
	}

	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude, mWorld) - mCenterX;
		// the shorter way round the world
		if (dx > mWorld / 2)
			dx -= mWorld;
		else if (dx < -mWorld / 2)
			dx += mWorld;
		double dy = worldY(location.latitude, mWorld) - mCenterY;
		return new Point((int) Math.round(mWidth / 2.0 + dx), (int) Math.round(mHeight / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreen(0, mHeight);
		LatLng nearRight = fromScreen(mWidth, mHeight);
		LatLng farLeft = fromScreen(0, 0);
		LatLng farRight = fromScreen(mWidth, 0);
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
				new LatLngBounds(nearLeft, farRight));
	}

	LatLng fromScreen(double x, double y) {
		return new LatLng(latitude(mCenterY + (y - mHeight / 2.0), mWorld),
				longitude(mCenterX + (x - mWidth / 2.0), mWorld));
	}

	/** World width in pixels at a zoom level. */
	static double worldSize(double zoom, float density) {
		return 256.0 * density * Math.pow(2.0, zoom);
	}

	static double worldX(double longitude, double world) {
		return (longitude + 180.0) / 360.0 * world;
	}

	static double worldY(double latitude, double world) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	static double longitude(double x, double world) {
		return x / world * 360.0 - 180.0;
	}

	static double latitude(double y, double world) {
		double n = Math.PI * (1 - 2 * y / world);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
}
