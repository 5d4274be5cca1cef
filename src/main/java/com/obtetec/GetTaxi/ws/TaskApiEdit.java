/*
 * Requests the user's saved settings and reloads them into the WebService. paramToJsonString
 * builds the account-only body that the constructor expects under "jsonParam", with a 10000 read
 * timeout. run carries out the call through TaskApi and then calls close, which drops the
 * WebService reference. The OK parser rebuilds UserOption, GeocodeNames and the edit and login
 * data. It then points mEditResp and mLoginResp at the slot chosen by mGroup.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiEdit extends TaskApi {
	private WebService mWebSvc;

	public TaskApiEdit(WebService svc, Bundle bundle) {
		super("ed");
		mWebSvc = svc;
		try {
			mParam = bundle.getString("jsonParam");
		} catch (Exception e) {
			mParam = null;
		}
		if (mParam == null) { setApiStatus(6); }
		else mTimeoutRead = 10000;
		
	}
	
	/**
	 * Sends only identity fields (group, phone, password, uuid, device strings, handle, enterprise
	 * id and push token) and no form data.
	 */
	public static String paramToJsonString(WebService svc) throws JSONException {
		JSONStringer jo = new JSONStringer()
            .object()
            .key("group").value(svc.mGroup)
            .key("phone").value(svc.mPhone)
            .key("password").value(svc.mPws)
            .key("uuid").value(svc.mUuid)
            .key("devString").value(svc.mDevString)
            .key("handle").value(svc.mHandle)
            .key("enterprise_id").value(svc.mCtx.mEnterpriseId)
            .key("deviceToken").value(svc.mCtx.mRegistrationId)
            .endObject()
            ;
		return jo.toString();
	}
	
	public void run() {
		super.run();
		close(this);
	}

	@Override
	public void close(TaskItem me) {
		mWebSvc = null;
		super.close(me);
	}

	@Override
	public void parseOkResponse() {
		parseOkResponse(mWebSvc, mRtn);
	}

	@Override
	public void parseErrResponse() {
		parseErrResponse(mWebSvc, mRtn);
	}

	public static void parseOkResponse(final WebService svc, final String response) {
		JSONObject jo;
		try {
			 jo = new JSONObject(response);
		} catch (Exception e) { return; }
		parseOkResponse(svc, jo);
		try {
			// If UserOption fails, every step after it in this block is skipped and the catch logs
			// "ed".
			svc.mUserOption = new UserOption(jo); 
			try {
				// A reply without usable geocode names falls back to an empty GeocodeNames instead
				// of abandoning the rest of the update.
				svc.mGeocodeNames = new GeocodeNames(jo);
			} catch (Exception e) {
				svc.mGeocodeNames = new GeocodeNames();
			}
			// Exactly "B002" fills the 002 slots and every other group fills the 006 slots. The
			// login slot is only modified here, not created, so mLoginResp002 or mLoginResp006
			// must already exist. Otherwise the exception reaches the catch, and mEditResp and
			// mLoginResp keep their old targets.
			if (svc.mGroup.equals("B002")) {
				svc.mEditResp002 = new EditResp(jo);
				svc.mLoginResp002.mCond = new DispatchCond(jo);
				svc.mLoginResp002.mAddrs = svc.mEditResp002.mAddrs;
				svc.mEditResp = svc.mEditResp002;
				svc.mLoginResp = svc.mLoginResp002;
			} else {
				svc.mEditResp006 = new EditResp(jo);
				svc.mLoginResp006.mCond = new DispatchCond(jo);
				svc.mLoginResp006.mAddrs = svc.mEditResp006.mAddrs;
				svc.mEditResp = svc.mEditResp006;
				svc.mLoginResp = svc.mLoginResp006;
			}

		} catch (Exception e) {
			L.msg("ed", e);
		}
	}

	public static void parseErrResponse(final WebService svc, final String response) {
		JSONObject jo;
		try {
			 jo = new JSONObject(response);
		} catch (Exception e) { return; }
		parseErrResponse(svc, jo);
	}
}
