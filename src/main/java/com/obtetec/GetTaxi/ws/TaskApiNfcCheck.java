/*
 * Sends an NFC tag check and stores the parsed reply as svc.mNfcResp. The body is expected
 * pre-serialized under jsonParam, in the shape paramToJsonString produces. A missing bundle or key
 * sets status 6; otherwise the read timeout is raised to 10000. After the inherited request, close
 * clears the service reference.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiNfcCheck extends TaskApi {
	private WebService mWebSvc;

	public TaskApiNfcCheck(WebService svc, Bundle bundle) {
		super("nfc_check");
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
	
	public static String paramToJsonString(WebService svc, String hexTagId, String jUrl, String jId, String jVc,  boolean jVcOk)
		throws JSONException {
		JSONStringer p = new JSONStringer();
		
		p.object()
			.key("uuid").value(svc.mUuid)
			.key("mifareId").value(hexTagId)
			.key("url").value(jUrl)
			.key("tagId").value(jId)
			.key("vc").value(jVc)
			.key("devString").value(svc.mDevString)
			.key("vcOk").value(jVcOk?"1":"0")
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
		
		parseOkResponse(svc,r);
		
		// A reply that NfcResp cannot read is only logged, and mNfcResp keeps its previous value.
		try {
			svc.mNfcResp = new NfcResp(r);
		} catch (Exception e) {
			L.msg("nfc", e);
		}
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
