/*
 * Asks the ConnectivityManager for the active network and reports whether it can carry traffic
 * right now.
 */
package com.android.function;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check used before the member club loads its data.
 */
public class InternetState {

	/**
	 * True when there is an active network (mobile data or Wi-Fi) that is connected and available.
	 */
	public static boolean checkInternetAndWifi(Activity activity) {
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case is checked
		// before the other two.
		return info != null && info.isConnected() && info.isAvailable();
	}
}
