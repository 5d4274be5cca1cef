/*
 * Stand-in for the Facebook SDK (com.facebook.GraphRequest): the "me" request. There is no
 * Graph service, so executeAsync answers on the main looper with a null object, as the real
 * SDK does for a failed request.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(GraphJSONObjectCallback callback) {
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public final void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Sends no request and ignores the parameters and token, unlike the SDK, which calls the Graph
	 * service and answers with its reply.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null)
					mCallback.onCompleted(null, new GraphResponse());
			}
		});
	}
}
