/*
 * Reports the telephony feature to the shadow package manager before TaxiApp.onCreate, so startup
 * sees a phone.
 */
package com.obtetec.GetTaxi;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/** The app on a phone: the host reports the telephony feature before the app starts. */
public class PhoneApp extends com.obtetec.gettaxi.TaxiApp {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		super.onCreate();
	}
}
