/*
 * Sends a password change for the current user and leaves reply handling to the base handlers.
 * paramToJsonString adds the new password to the usual group, phone, uuid, handle and devString
 * fields, and the result is expected under jsonParam. Without it, status is 6; otherwise the read
 * timeout is 10000.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiPws extends TaskApi {
	private WebService mWebSvc;
	
	public TaskApiPws(WebService svc, Bundle bundle) {
		super("pws");
		mWebSvc = svc;

		try {
			mParam = bundle.getString("jsonParam");
		} catch (Exception e) {
			mParam = null;
		}

		if (mParam == null) {
			setApiStatus(6);
		}
		else {
			mTimeoutRead = 10000;
		}
	}

	public static String paramToJsonString(WebService svc, String newPws)
		throws JSONException {
		JSONStringer p = new JSONStringer();
		
		p.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("devString").value(svc.mCtx.mDevString)
			.key("password").value(newPws)
			;
		p.endObject();
		
		return p.toString();
	}
	
	@Override
	public void run() {
		super.run();
		close(this);
	}

	@Override
	public void close(TaskItem item) {
		mWebSvc = null;
		super.close(item);
	}

	@Override
	public void parseOkResponse() {
		parseOkResponse(mWebSvc, mRtn);
	}

	@Override
	public void parseErrResponse() {
		parseErrResponse(mWebSvc, mRtn);
	}
	
	public static void parseOkResponse(WebService svc, String s) {
		JSONObject r = null;
		try {
			r = new JSONObject(s);
		} catch (Exception e) {
			return;
		}
		
		// Only the base ok handler runs; this method updates no svc field.
		parseOkResponse(svc,r);
	}

	public static void parseErrResponse(WebService svc, String s) {
		JSONObject r = null;
		try {
			r = new JSONObject(s);
		} catch (Exception e) {
			return;
		}
		
		parseErrResponse(svc,r);
	}
}
