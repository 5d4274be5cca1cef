/*
 * Stand-in for Google Play services (com.google.android.gms.tasks.CancellationTokenSource):
 * one token, cancelled for good by cancel().
 */
package com.google.android.gms.tasks;

public class CancellationTokenSource {
	private volatile boolean mCancelled;
	private final CancellationToken mToken = new CancellationToken() {
		@Override
		public boolean isCancellationRequested() {
			return mCancelled;
		}
	};

	public CancellationTokenSource() {
	}

	public CancellationToken getToken() {
		return mToken;
	}

	public void cancel() {
		mCancelled = true;
	}
}
