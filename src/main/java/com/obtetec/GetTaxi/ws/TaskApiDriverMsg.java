/*
 * Sends a text message tied to a work id, with the device's identity fields attached. The request
 * body is built entirely in the constructor from the bundle's "work_id" and "msg" entries, and run
 * calls close right after TaskApi's run. All four parse methods are empty, so this task stores
 * nothing from the reply.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;

import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiDriverMsg extends TaskApi {

	public TaskApiDriverMsg(WebService svc, Bundle bundle) {
		super("driver_msg");
		String param = null;
		String work_id = bundle.getString("work_id");
		// A missing work_id or msg is sent as an empty string rather than failing the request.
		if (work_id==null) work_id="";
		String msg = bundle.getString("msg");
		if (msg==null) msg = "";
		try {
            JSONStringer jo = new JSONStringer()
	            .object()
	            .key("type").value("android")
	            .key("group").value(svc.mGroup)
	            .key("phone").value(svc.mPhone)
	            .key("uuid").value(svc.mUuid)
	            .key("devString").value(svc.mCtx.mDevString)
	            .key("handle").value(svc.mHandle)
	            .key("work_id").value(work_id)
	            .key("msg").value(msg)
	            .endObject()
	            ;
			param = jo.toString();
		} catch (Exception e) {
			// A build failure is kept in mException, and param stays null, which leads to status 6
			// below.
			mException = e;
		}
		if (param == null) { setApiStatus(6); }
		else 
			mParam = param;
		
		
	}

	public void run() {
		super.run();
		close(this);
	}

	@Override
	public void parseOkResponse() {}

	@Override
	public void parseErrResponse() {}

	public static void parseOkResponse(final WebService svc, final JSONObject jo) {}

	public static void parseErrResponse(final WebService svc, final JSONObject jo) {}
}
