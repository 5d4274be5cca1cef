/*
 * Stand-in for the Facebook SDK (com.facebook.CallbackManager): the activity forwards its
 * onActivityResult here, and the result goes to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
