/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar), playing the
 * messaging service's part too: register() issues this device a registration id (made once
 * from a random UUID, then kept) and hands it to the app the way the service does, by
 * starting the app's GCMIntentService (class "<package>.GCMIntentService", the library's
 * default) with a com.google.android.c2dm.intent.REGISTRATION intent carrying
 * "registration_id". GCMBaseIntentService stores the id it receives, and
 * getRegistrationId returns it from then on. checkDevice and checkManifest pass.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	/** The id the stand-in service has issued to this device. */
	private static final String PROPERTY_ISSUED_ID = "issuedRegId";

	private GCMRegistrar() {
	}

	/**
	 * Empty here; the library throws UnsupportedOperationException on a device that cannot use
	 * GCM.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Empty here; the library throws IllegalStateException when the manifest lacks the permissions
	 * or receiver that GCM needs.
	 */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" before the app has received one. */
	public static String getRegistrationId(Context context) {
		// Unlike the library, this does not return "" after the app's version has changed since
		// registration.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(PROPERTY_ISSUED_ID, "");
		if (id.length() == 0) {
			id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PROPERTY_ISSUED_ID, id).commit();
		}
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, id);
		intent.setClassName(context, getDefaultServiceClassName(context));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static String getDefaultServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
