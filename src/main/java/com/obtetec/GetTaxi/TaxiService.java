/*
 * Service that owns five TaskRunner threads, one per queue name (request, pay, log, cancel, ad),
 * created in onCreate and aborted in onDestroy. Static helpers build a Bundle tagged with "que"
 * and "cmd" and start the service with it. onStartCommand hands each tagged bundle to
 * ServiceHelper.doCommand. When a task finishes or fails, its packed bundle is broadcast through
 * NoticeReceiver.
 */
package com.obtetec.GetTaxi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obtetec.GetTaxi.ws.TaskApi;
import com.obtetec.Util.TaskRunner;

/**
 * Runs the screens' server commands. A command comes in as a started intent whose extras name
 * the queue ("que") and the command ("cmd"); ServiceHelper puts it on one of the five queues, and
 * the reply goes back to the screens as the app's ordered broadcast, with notification "cmd" and
 * _cmd the command's name.
 */
public class TaxiService extends Service {
	public TaxiApp mCtx;
	/**
	 * Holds the five runners, which ServiceHelper picks from by queue name.
	 */
	public ServiceState mServiceState;

	@Override
	public void onCreate() {
		super.onCreate();
		mCtx = (TaxiApp) getApplication();
		mServiceState = new ServiceState();
		mServiceState.mTaskRunnerRequest = startRunner("request");
		mServiceState.mTaskRunnerPay = startRunner("pay");
		mServiceState.mTaskRunnerLog = startRunner("log");
		mServiceState.mTaskRunnerCancel = startRunner("cancel");
		mServiceState.mTaskRunnerAd = startRunner("ad");
	}

	private static TaskRunner startRunner(String name) {
		TaskRunner runner = new TaskRunner();
		Thread t = new Thread(runner, "TaskRunner-" + name);
		// Daemon threads do not keep the process alive on their own; onDestroy also aborts each
		// runner.
		t.setDaemon(true);
		t.start();
		return runner;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one with no "cmd" extra, is ignored.
		Bundle b = intent == null ? null : intent.getExtras();
		if (b != null && b.getString("cmd") != null) {
			ServiceHelper.doCommand(this, b.getString("que"), b.getString("cmd"), b);
		}
		// If the process is killed, the service is not restarted until the next startService, so
		// commands not yet run are lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mServiceState.mTaskRunnerRequest.abort();
		mServiceState.mTaskRunnerPay.abort();
		mServiceState.mTaskRunnerLog.abort();
		mServiceState.mTaskRunnerCancel.abort();
		mServiceState.mTaskRunnerAd.abort();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

	public void taskApiDone(TaskApi task) {
		notifyScreens(task);
	}

	public void taskApiError(TaskApi task, Exception e) {
		// Errors take the same path as success: screens receive the task's packed bundle, and the
		// exception itself is not sent.
		notifyScreens(task);
	}

	private void notifyScreens(TaskApi task) {
		Bundle b = task.packBundle();
		b.putString("notification", "cmd");
		// The command key is taken from the task's getUri.
		b.putString("_cmd", task.getUri());
		Intent intent = new Intent();
		intent.putExtras(b);
		NoticeReceiver.sendBroadcast(mCtx, intent);
	}

	public static void tagCommand(Bundle b, String que, String cmd) {
		b.putString("que", que);
		b.putString("cmd", cmd);
	}

	/**
	 * The JSON parameters travel under "jsonParam" next to the queue and command tags.
	 */
	public static Bundle packCommandBundle(String json, String que, String cmd) {
		Bundle b = new Bundle();
		b.putString("jsonParam", json);
		tagCommand(b, que, cmd);
		return b;
	}

	/**
	 * Each call delivers a new intent to onStartCommand; the first call also creates the service.
	 */
	public static void actionCommand(Context ctx, Bundle b) {
		Intent intent = new Intent(ctx, TaxiService.class);
		intent.putExtras(b);
		ctx.startService(intent);
	}

	private static void actionCommand(Context ctx, String que, String cmd) {
		Bundle b = new Bundle();
		tagCommand(b, que, cmd);
		actionCommand(ctx, b);
	}

	public static void actionCommandLog(Context ctx, String log) {
		Bundle b = new Bundle();
		b.putString("log", log);
		// Log commands run on the "log" queue, separate from requests.
		tagCommand(b, "log", ServiceHelper.API_LOG);
		actionCommand(ctx, b);
	}

	public static void actionCommandAbort(Context ctx) {
		actionCommand(ctx, "cancel", ServiceHelper.API_ABORT);
	}

	public static void actionCommandVpDispatch(Context ctx) {
		actionCommand(ctx, "ad", ServiceHelper.API_DISPATCH_VP);
	}

	public static void actionCommandVpGmaploc(Context ctx) {
		actionCommand(ctx, "ad", ServiceHelper.API_GMAPLOC_VP);
	}

	public static void actionCommandVpPayResult(Context ctx) {
		actionCommand(ctx, "ad", ServiceHelper.API_PAYRESULT_VP);
	}

	public static void actionCommandVpInDispatch(Context ctx) {
		actionCommand(ctx, "ad", ServiceHelper.API_IN_DISPATCH_VP);
	}

	public static void actionCommandCommercialPage(Context ctx) {
		actionCommand(ctx, "ad", ServiceHelper.API_COMMERCIAL_PAGE);
	}
}
