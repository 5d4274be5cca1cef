/*
 * Stand-in for Google Play services
 * (com.google.android.gms.location.FusedLocationProviderClient): reads the phone's
 * LocationManager (GPS and network providers) and answers at once with a complete task.
 * getLastLocation gives the newest last-known location of the two providers, enabled or
 * not; getCurrentLocation the last-known location of the first enabled provider that has
 * one, GPS before network, whatever the priority. Either gives null when there is none.
 * A token already cancelled gives a failed task (a CancellationException). Both throw
 * SecurityException without the ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION
 * permission, as the real client does.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CancellationException;

public class FusedLocationProviderClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final Context mContext;

	FusedLocationProviderClient(Context context) {
		mContext = context;
	}

	/**
	 * The real client answers with the fused provider's own cached fix rather than comparing the
	 * GPS and network fixes.
	 */
	public Task<Location> getLastLocation() {
		LocationManager manager = locationManager();
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime()))
				newest = l;
		}
		TaskCompletionSource<Location> source = new TaskCompletionSource<Location>();
		source.setResult(newest);
		return source.getTask();
	}

	/**
	 * The real client works out a fresh fix and may wait for it; this one completes at once from
	 * the cached fixes.
	 */
	public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
		LocationManager manager = locationManager();
		TaskCompletionSource<Location> source = new TaskCompletionSource<Location>();
		if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
			source.setException(new CancellationException("the location request was cancelled"));
			return source.getTask();
		}
		Location current = null;
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				current = manager.getLastKnownLocation(provider);
				if (current != null)
					break;
			}
		}
		source.setResult(current);
		return source.getTask();
	}

	/** The phone's LocationManager, once the app may read locations. */
	private LocationManager locationManager() {
		if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or "
					+ "ACCESS_FINE_LOCATION permission to perform any location operations.");
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
