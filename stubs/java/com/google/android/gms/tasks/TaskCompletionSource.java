/*
 * Stand-in for Google Play services (com.google.android.gms.tasks.TaskCompletionSource):
 * makes a task and completes it once, with a result or an exception (a second completion
 * throws IllegalStateException, as the real one does).
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
	private final Task<TResult> mTask = new Task<TResult>() {
	};

	public TaskCompletionSource() {
	}

	public Task<TResult> getTask() {
		return mTask;
	}

	public void setResult(TResult result) {
		if (!mTask.complete(result, null))
			throw new IllegalStateException("Task is already complete");
	}

	public void setException(Exception e) {
		if (e == null)
			throw new NullPointerException("Exception must not be null");
		if (!mTask.complete(null, e))
			throw new IllegalStateException("Task is already complete");
	}
}
