/*
 * Stand-in for the Facebook SDK (com.facebook.login.LoginManager). There is no Facebook account
 * on this device, so a login ends as if the user closed the login screen: on the main looper the
 * login's result comes back cancelled through the CallbackManager last registered, whose
 * FacebookCallback gets onCancel. A callback registered right after the login call, before the
 * looper runs, still hears it, as with the real SDK's later onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
	private static LoginManager sInstance;

	private CallbackManager mCallbackManager;

	LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (sInstance == null)
			sInstance = new LoginManager();
		return sInstance;
	}

	/**
	 * The activity and permissions are ignored and no login screen opens, unlike the SDK, which
	 * starts its login from the activity; only a cancelled result is ever delivered.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallbackManager != null)
					mCallbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE,
							Activity.RESULT_CANCELED, null);
			}
		});
	}

	public void registerCallback(CallbackManager callbackManager,
			final FacebookCallback<LoginResult> callback) {
		mCallbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_CANCELED) {
							callback.onCancel();
						} else {
							callback.onError(new FacebookException("Unexpected login result " + resultCode));
						}
						return true;
					}
				});
	}
}
