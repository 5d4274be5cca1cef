/*
 * Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): app activation events
 * have nowhere to go, so they are dropped.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	/**
	 * Empty in this stub; the SDK logs an activation event.
	 */
	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
