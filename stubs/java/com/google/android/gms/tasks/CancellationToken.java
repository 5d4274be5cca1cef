/*
 * Stand-in for Google Play services (com.google.android.gms.tasks.CancellationToken):
 * tells a running call whether its caller has cancelled it. CancellationTokenSource makes them.
 */
package com.google.android.gms.tasks;

public abstract class CancellationToken {
	public abstract boolean isCancellationRequested();
}
