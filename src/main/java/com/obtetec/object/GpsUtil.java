/*
 * Keeps the device position in the shared API.lat and API.lng strings. A single lazily created
 * GpsUtil holds one LocationManager. getLocation seeds the coordinates from the last known network
 * fix, and on its first call it also registers locationListener, which overwrites the same fields
 * with each new fix until removeLocation unregisters it. checkGPSSetting separately reports
 * whether the GPS provider is switched on.
 */
package com.obtetec.object;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obtetec.application.API;

public class GpsUtil {
	private static GpsUtil instance = null;
	private LocationManager mLocationManager = null;

	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static GpsUtil getInstance() {
		if (instance == null)
			instance = new GpsUtil();
		return instance;
	}

	public boolean checkGPSSetting(Activity mapActivity) {
		// GPS is Setting
		final LocationManager manager = (LocationManager) mapActivity
				.getSystemService(mapActivity.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// GPS is not Setting
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The manager is fetched and updates are requested only while mLocationManager is still null,
	 * so repeated calls do not register the listener twice; both branches refresh the coordinates
	 * from the last known fix first.
	 */
	public void getLocation(Activity mapActivity) {

		if (mLocationManager == null) {
			mLocationManager = (LocationManager) mapActivity
					.getSystemService(Context.LOCATION_SERVICE);

			getOld();
			// Asks for network fixes at least 2000 ms apart with no minimum distance.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
		}else{
			getOld();
		}

	}

	private void getOld() {
		Location loc = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no cached fix, API.lat and API.lng keep whatever values they already held.
		if (loc != null) {
			API.lat = String.valueOf(loc.getLatitude());
			API.lng = String.valueOf(loc.getLongitude());
			System.out.println(API.lat+" API getOld"+"緯度 "+ API.lng);
		}
	}

	public LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			API.lat = String.valueOf(location.getLatitude());
			API.lng = String.valueOf(location.getLongitude());
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	public void removeLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
			System.out.println("removeUpdates");
		}
	}

}
