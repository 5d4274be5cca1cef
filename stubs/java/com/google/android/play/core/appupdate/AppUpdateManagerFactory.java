/*
 * Stand-in for Play Core's in-app updates (com.google.android.play.core.appupdate
 * .AppUpdateManagerFactory), an app-store service: the store has no update for the app, unless a
 * test's own call says it has one (setUpdateAvailable, stand-in only).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
	static int sAvailableVersionCode;

	private AppUpdateManagerFactory() {
	}

	/**
	 * This stub ignores the context; the real factory uses it to reach the store.
	 */
	public static AppUpdateManager create(Context context) {
		return new AppUpdateManager();
	}

	/** The store offers this version from now on (0: none again). Stand-in only, for tests. */
	public static void setUpdateAvailable(int versionCode) {
		sAvailableVersionCode = versionCode;
	}
}
