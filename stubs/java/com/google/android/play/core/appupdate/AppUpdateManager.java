/*
 * Stand-in for Play Core's in-app updates (com.google.android.play.core.appupdate
 * .AppUpdateManager): asks the store (see AppUpdateManagerFactory) whether an update is out.
 */
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class AppUpdateManager {
	AppUpdateManager() {
	}

	public Task<AppUpdateInfo> getAppUpdateInfo() {
		TaskCompletionSource<AppUpdateInfo> t = new TaskCompletionSource<AppUpdateInfo>();
		// The task is complete before it is returned; the real call finishes later, once the store
		// answers.
		t.setResult(new AppUpdateInfo(AppUpdateManagerFactory.sAvailableVersionCode));
		return t.getTask();
	}
}
