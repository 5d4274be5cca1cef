/*
 * Sends the "bonus_use" request with JSON text read from the Bundle and only hands a parsed reply
 * to the JSONObject handlers. Unlike the bonus and bonus menu tasks, it stores nothing on the
 * service itself. paramToJsonString gives the identity fields plus work_id, and run is followed at
 * once by close, which clears mWebSvc.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiBonusUse extends TaskApi {
	private WebService  mWebSvc;
	public TaskApiBonusUse(WebService svc, Bundle b) {
		super("bonus_use");
		this.mWebSvc = svc;
		try {
			this.mParam = b.getString("jsonParam");
		} catch (Exception e) {
			this.mParam = null;
		}
		// A missing key and a null Bundle both leave mParam null and set status 6. Only a present
		// parameter gets the 10000 read timeout.
		if (this.mParam == null) {
			this.setApiStatus(6);
		} else {
			this.mTimeoutRead = 10000;			
		}
	}
	public static String paramToJsonString(WebService svc, String workId) throws JSONException {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("devString").value(svc.mDevString)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(workId)
		;
		jo.endObject();
		return jo.toString();
	}

	@Override
	public void run() {
		super.run();
		this.close(this);
	}
	@Override
	public void close(TaskItem me) {
		this.mWebSvc = null;
		super.close(me);
	}
		@Override
		public void parseOkResponse() { 
			parseOkResponse(this.mWebSvc, this.mRtn);
		}
		@Override
		public void parseErrResponse() { 
			parseErrResponse(this.mWebSvc, this.mRtn);
		}
	public static void parseOkResponse(WebService svc, String str) {
		JSONObject jo;
		try {
			jo = new JSONObject(str);
		} catch (Exception e) {
			return;
		}
		// Unparseable text has already returned early, so the shared handler only ever receives a
		// valid object.
		parseOkResponse(svc, jo);
		return;
	}

	public static void parseErrResponse(WebService svc, String str) {
		JSONObject jo;
		try {
			jo = new JSONObject(str);
		} catch (Exception e) {
			return;
		}
		parseErrResponse(svc, jo);
		return;
	}
}
