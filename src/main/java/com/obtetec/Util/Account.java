/*
 * Reads the phone number and its encoded form from the application object. The activity's
 * application must be a TaxiApp, or the cast throws.
 */
package com.obtetec.Util;

import android.app.Activity;

import com.obtetec.GetTaxi.TaxiApp;

public class Account {
	public static String getPhone(Activity mActivity) {
		TaxiApp ctx = (TaxiApp) mActivity.getApplicationContext();
		return ctx.phone;
	}
	public static String getPhoneEnc(Activity mActivity) {
		TaxiApp ctx = (TaxiApp) mActivity.getApplicationContext();
		return ctx.phoneEnc;
	}
}
