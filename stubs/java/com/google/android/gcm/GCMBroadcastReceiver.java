/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMBroadcastReceiver, named in
 * the manifest): hands each intent it receives to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Starts the service without a wake lock, unlike the library's receiver.
		intent.setClassName(context, GCMRegistrar.getDefaultServiceClassName(context));
		context.startService(intent);
	}
}
