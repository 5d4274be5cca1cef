/*
 * Base class for background requests. Subclasses build a JSON command and call command, or call
 * fetch for a plain URL, from doInBackground; onPostExecute then hands the result to the optional
 * callback. Every request runs WebServiceThread synchronously, so these helpers block the calling
 * thread until the reply has been read.
 */
package unnamed;

import android.os.AsyncTask;

import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.net.WebServiceThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the later version's screens, run on the executor its caller gives: a command to
 * the taxi service (TaxiApp.url0[0], the form field "json" with the member's handle, as the
 * TaskApis send it) or a web API's GET. The result, or null, goes to the callback on the main
 * thread; a cancelled task reports nothing.
 */
public abstract class ServiceTask<P, R> extends AsyncTask<P, Void, R> {
	private final ResultCallback<R> mCallback;

	protected ServiceTask(ResultCallback<R> callback) {
		mCallback = callback;
	}

	@Override
	protected void onPostExecute(R result) {
		// Tasks built with a null callback, such as the fire-and-forget reports, simply drop their
		// result.
		if (mCallback != null)
			mCallback.onResult(result);
	}

	/** The taxi service's reply to the command, or null when it could not be had. */
	protected static JSONObject command(String cmd, JSONObject params) {
		return command(TaxiApp.url0[0], cmd, params);
	}

	/** The reply of the service at base (the pay gateway, the dispatch API) to the command. */
	protected static JSONObject command(String base, String cmd, JSONObject params) {
		try {
			TaxiApp app = TaxiApp.g();
			// Adds the handle to the caller's own params object, changing it in place. If there is
			// no web service yet, an empty handle is sent.
			params.put("handle", app.webService == null ? "" : app.webService.mHandle);
			// For example, cmd ed with base B is posted to B/ed.
			return fetch(base + "/" + cmd, params.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/** True for a reply whose status is OK. */
	protected static boolean ok(JSONObject reply) {
		// A null reply, or any status other than exactly OK, counts as a failure.
		return reply != null && "OK".equals(reply.optString("status"));
	}

	/** GETs the URL (json null) or POSTs json as the form field, through the app's WebServiceThread. */
	protected static JSONObject fetch(String url, String json) {
		// The listener writes into this array because the anonymous class cannot assign a local
		// variable.
		final String[] reply = new String[1];
		WebServiceThread t = new WebServiceThread(null, new WebServiceThread.IWebService() {
			public void iwsEvent(WebServiceThread thread, WebServiceThread.State state) {
			}

			public void iwsStatusLine(WebServiceThread thread, int status) {
			}

			public void iwsReader(WebServiceThread thread, String data) {
				reply[0] = data;
			}

			public void iwsError(WebServiceThread thread, WebServiceThread.State lastEvent, Exception error) {
				// Errors are only reported, and the reply stays unset.
				ErrorReporter.report(error);
			}
		}, url);
		if (json != null)
			t.setJsonData(json);
		// run is called directly instead of start, so the request completes on this thread before
		// the reply is parsed.
		t.run();
		return WebServiceThread.String2Json(reply[0]);
	}
}
