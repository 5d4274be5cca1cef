/*
 * Stand-in for the Facebook SDK (com.facebook.internal.CallbackManagerImpl): keeps one callback
 * per request code (the login's and the share dialog's), a later registration replacing an
 * earlier one.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	public static final int LOGIN_REQUEST_CODE = 0xface;
	public static final int SHARE_REQUEST_CODE = 0xface + 1;

	private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public void registerCallback(int requestCode, Callback callback) {
		mCallbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = mCallbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
