/*
 * Holds five TaskRunner references, for request, pay, log, cancel and ad work; they are volatile
 * so a value set on one thread is seen by the others, and all start null.
 */
package com.obtetec.GetTaxi;

import com.obtetec.Util.TaskRunner;

public class ServiceState
{
	public volatile TaskRunner mTaskRunnerRequest = null;
    public volatile TaskRunner mTaskRunnerPay = null;
    public volatile TaskRunner mTaskRunnerLog = null;
    public volatile TaskRunner mTaskRunnerCancel = null;
    public volatile TaskRunner mTaskRunnerAd = null;
}
