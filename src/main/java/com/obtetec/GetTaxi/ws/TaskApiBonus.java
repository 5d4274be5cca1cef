/*
 * Requests bonus data using JSON text taken ready-made from the Bundle, and on success stores a
 * Bonus built from the reply on the service. paramToJsonString is a helper that turns the
 * service's identity fields into such JSON. run closes the task as soon as super.run returns, and
 * close drops the service reference.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiBonus extends TaskApi {
	private WebService mWebSvc;
	public TaskApiBonus(WebService svc, Bundle b) {
		super("bonus");
		this.mWebSvc = svc;
		// A null Bundle throws here and is caught, so it ends the same way as a missing
		// "jsonParam" key: status 6 and no read timeout set.
		try {
			this.mParam = b.getString("jsonParam");
		} catch (Exception e) {
			this.mParam = null;
		}
		if (this.mParam == null) {
			this.setApiStatus(6);
		} else {
			this.mTimeoutRead = 10000;
		}
	}
	public static String paramToJsonString(WebService svc) throws JSONException  {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("devString").value(svc.mDevString)
			.key("handle").value(svc.mHandle)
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
		parseOkResponse(svc, jo);
		// This runs only when str parsed, after the shared JSONObject handler. If the Bonus
		// constructor throws, the failure is only logged and svc.mBonus keeps its earlier value.
		try{
			svc.mBonus=new Bonus(jo);
		}catch(Exception e){
			L.msg("bonus", e);
		}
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
