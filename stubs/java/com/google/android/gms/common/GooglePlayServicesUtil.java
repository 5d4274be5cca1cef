/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil):
 * the maps stand-in is always there, so the check always succeeds.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Fixed here; the library checks the Play services installed on the device.
		return ConnectionResult.SUCCESS;
	}
}
