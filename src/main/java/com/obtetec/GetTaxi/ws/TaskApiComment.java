/*
 * Submits a rating and comment for a work id through the "comment2" request, using JSON text from
 * the Bundle, and hands a parsed reply straight to the JSONObject handlers. paramToJsonString adds
 * work_id, two ratings and the comment to the identity fields. run is followed at once by close,
 * which clears mWebSvc.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiComment extends TaskApi {
	private WebService  mWebSvc;
	
	public TaskApiComment(WebService svc, Bundle b) {
		super("comment2");
		this.mWebSvc = svc;	
		try {
			this.mParam = b.getString("jsonParam");
		} catch (Exception e) {
			this.mParam = null;
		}
		// Without a parameter the task gets status 6 and keeps its default read timeout.
		if (this.mParam == null) {
			this.setApiStatus(6);			
		} else {
			this.mTimeoutRead = 20000;			
		}
	}
	/**
	 * Both ratings are sent as strings, so rate 4 and rateCar 5 become "4" and "5". A null comment
	 * is written by JSONStringer as JSON null.
	 */
	public static String paramToJsonString(WebService svc, String workId, int rate, int rateCar, String comment) throws JSONException {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("devString").value(svc.mDevString)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(workId)
			.key("rate").value(String.valueOf(rate))
			.key("rate_car").value(String.valueOf(rateCar))
			.key("comment").value(comment)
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
