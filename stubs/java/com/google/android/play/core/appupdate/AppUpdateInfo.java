/*
 * Stand-in for Play Core's in-app updates (com.google.android.play.core.appupdate.AppUpdateInfo):
 * an update is available (2) when the store has a version; both update types are then allowed.
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
	private final int availableVersionCode;

	AppUpdateInfo(int availableVersionCode) {
		this.availableVersionCode = availableVersionCode;
	}

	/** 1: no update; 2: an update is available. */
	public int updateAvailability() {
		return availableVersionCode > 0 ? 2 : 1;
	}

	/** Type 0 flexible, 1 immediate. */
	public boolean isUpdateTypeAllowed(int type) {
		return availableVersionCode > 0 && (type == 0 || type == 1);
	}

	public int availableVersionCode() {
		return availableVersionCode;
	}
}
