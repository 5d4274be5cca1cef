/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.MapsInitializer):
 * the stand-in maps need no set-up, so initializing always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		// Fixed here; the real one can report that Play services are missing.
		return ConnectionResult.SUCCESS;
	}
}
