/*
 * Sends the "abort" request and ignores whatever comes back, since every parse method here is
 * empty. Unlike its sibling tasks, it builds its JSON from the service's group, phone, uuid and
 * handle in the constructor instead of reading it from the Bundle.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;

import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiAbort extends TaskApi {

	public TaskApiAbort(WebService svc, Bundle b) {
		super("abort");
		String  jsonString = null;
		try {
			JSONStringer jo = new JSONStringer();
			jo.object().key("group").value(svc.mGroup).key("phone").value(svc.mPhone).key("uuid").value(svc.mUuid).key("handle").value(svc.mHandle).endObject();
			jsonString = jo.toString();
		} catch (Exception e) {
			// A JSONStringer failure is kept here, and the null jsonString then sets status 6 in
			// place of a parameter.
			this.mException = e;
		}
		if (jsonString == null) {
			this.setApiStatus(6);			
		} else {
			this.mParam = jsonString;
		}
	}

	@Override
	public void run() {
		super.run();
		this.close(this);
	}
	
	@Override
	public void parseOkResponse() {}
	@Override
	public void parseErrResponse() {}

	public static void parseOkResponse(WebService svc, JSONObject jo) {}
	public static void parseErrResponse(WebService svc, JSONObject jo) {}
}
