/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMBaseIntentService): an
 * IntentService that routes the messaging service's intents to the app.
 * REGISTRATION: "registration_id" is stored (see GCMRegistrar.getRegistrationId) and goes to
 * onRegistered; "unregistered" clears it and calls onUnregistered with the old id; "error"
 * goes to onError. RECEIVE goes to onMessage. No retries and no wake lock.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	/**
	 * The sender ids are ignored in this stub.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// Every message goes to onMessage in this stub, including a deleted-messages notice,
			// which the library sends to onDeletedMessages.
			onMessage(context, intent);
		}
	}
}
