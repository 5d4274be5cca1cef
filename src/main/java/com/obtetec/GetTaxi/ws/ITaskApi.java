/*
 * Callback that a finished TaskApi reports to, passing itself and, on failure, the exception.
 */
package com.obtetec.GetTaxi.ws;

/**
 * Listener told when a TaskApi has run: done for a reply (OK or not), error for a failed call.
 */
public interface ITaskApi {
	void done(TaskApi task);

	void error(TaskApi task, Exception e);
}
