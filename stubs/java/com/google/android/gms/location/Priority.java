/*
 * Stand-in for Google Play services (com.google.android.gms.location.Priority): the
 * accuracy a location request asks for. The stand-in client reads the same fix for each.
 */
package com.google.android.gms.location;

public final class Priority {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private Priority() {
	}
}
