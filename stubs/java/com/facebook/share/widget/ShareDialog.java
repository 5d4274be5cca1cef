/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): with no Facebook app
 * or account on the device it can show nothing, so canShow is false and show does nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		// Always false in this stub; the SDK answers by what the device can show.
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	public void show(ShareLinkContent content) {
	}
}
