/*
 * Sends a decision for a work id with the "cmd" request and passes any parsed reply to the
 * JSONObject handlers without storing anything else. The JSON comes ready-made from the Bundle,
 * and paramToJsonString builds the identity fields plus work_id and decision. run is followed at
 * once by close, which clears mWebSvc.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiCmd extends TaskApi {
	private WebService  mWebSvc;
	
	public TaskApiCmd(WebService svc, Bundle b) {
		super("cmd");
		this.mWebSvc = svc;
		try {
			this.mParam = b.getString("jsonParam");
		} catch (Exception e) {
			this.mParam = null;
		}
		if (this.mParam == null) {
			this.setApiStatus(6);			
		} else {
			// This task and the comment task use a read timeout of 20000, twice the 10000 used by
			// the bonus and car list tasks.
			this.mTimeoutRead = 20000;
		}
	}
	public static String paramToJsonString(WebService svc, String workId, String decision) throws JSONException {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("devString").value(svc.mDevString)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(workId)
			.key("decision").value(decision)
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
	
		// Reached only when str parsed as a JSON object.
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
