/*
 * Stand-in for Google Play services (com.google.android.gms.tasks.Task): the result of an
 * operation that completes later, with a result or an exception. TaskCompletionSource
 * makes them. The listeners run on the main looper (posted) once the task is complete, at
 * once (posted) when it already is; success listeners only for a success, failure
 * listeners only for a failure. A listener added with an activity is dropped when that
 * activity is destroyed before it runs. getResult on a failed task throws a
 * RuntimeException with the task's exception as its cause (the real one throws its own
 * RuntimeException subclass); on a task that is not complete, IllegalStateException.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> mListeners = new ArrayList<Runnable>();
	private boolean mComplete;
	private TResult mResult;
	private Exception mException;

	Task() {
	}

	public synchronized boolean isComplete() {
		return mComplete;
	}

	public synchronized boolean isSuccessful() {
		// This stub has no cancelled state; the real task also requires the task not to be
		// cancelled.
		return mComplete && mException == null;
	}

	public synchronized TResult getResult() {
		if (!mComplete)
			throw new IllegalStateException("Task is not yet complete");
		if (mException != null)
			throw new RuntimeException(mException);
		return mResult;
	}

	/** The exception of a failed task; null while it runs or when it succeeded. */
	public synchronized Exception getException() {
		return mException;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		return addOnSuccessListener(null, listener);
	}

	public Task<TResult> addOnSuccessListener(final Activity activity,
			final OnSuccessListener<? super TResult> listener) {
		add(new Runnable() {
			@Override
			public void run() {
				// The check happens only when the posted listener runs; the real task drops an
				// activity-scoped listener at that activity's onStop.
				if (activity != null && activity.isDestroyed())
					return;
				if (isSuccessful())
					listener.onSuccess(getResult());
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		add(new Runnable() {
			@Override
			public void run() {
				Exception e = getException();
				if (e != null)
					listener.onFailure(e);
			}
		});
		return this;
	}

	/** For TaskCompletionSource: completes the task; false when it already was. */
	synchronized boolean complete(TResult result, Exception exception) {
		if (mComplete)
			return false;
		mComplete = true;
		mResult = result;
		mException = exception;
		for (Runnable r : mListeners) {
			mHandler.post(r);
		}
		mListeners.clear();
		return true;
	}

	private synchronized void add(Runnable listener) {
		if (mComplete)
			mHandler.post(listener);
		else
			mListeners.add(listener);
	}
}
