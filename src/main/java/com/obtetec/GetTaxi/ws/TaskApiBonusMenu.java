/*
 * Requests the bonus menu for one work id and, on success, stores a ParamResp built from the reply
 * in svc.mParamResp. The constructor takes its JSON text from the Bundle's "jsonParam", and
 * paramToJsonString builds an object with the service's identity fields plus work_id. run closes
 * the task right after super.run, and close clears the service reference, so the instance parse
 * methods see a null service after that.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiBonusMenu extends TaskApi {
	private WebService  mWebSvc;
	public TaskApiBonusMenu(WebService svc, Bundle b) {
		super("bonus_menu");
		this.mWebSvc = svc;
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
		parseOkResponse(svc, jo);
		// A ParamResp constructor failure is logged under "bonusMenu" and leaves the previous
		// svc.mParamResp in place.
		try{
			svc.mParamResp=new ParamResp(jo);
		}catch(Exception e){
			L.msg("bonusMenu", e);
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
