/*
 * Stand-in for the Facebook SDK (com.facebook.FacebookSdk): there is no Facebook service here,
 * so there is nothing to initialise.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	/**
	 * Does nothing in this stub, while the SDK's sdkInitialize sets up its state.
	 */
	public static void sdkInitialize(Context applicationContext) {
	}
}
