/*
 * Requests payment details for one work_id and publishes them as a PayDetailBean on the dispatch
 * data. The body is expected pre-serialized under jsonParam, in the form paramToJsonString
 * produces. Its absence sets status 6; otherwise the read timeout becomes 10000. run performs the
 * inherited request and then clears the service reference.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.PayDetailBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiPayDetail extends TaskApi {
	private WebService mWebSvc;
	
	public TaskApiPayDetail(WebService svc, Bundle bundle) {
		super("pay_detail");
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

	public static String paramToJsonString(WebService svc, String work_id)
		throws JSONException {
		JSONStringer p = new JSONStringer();
		
		p.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(work_id)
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
		// The raw reply is logged before parsing, even when it turns out not to be JSON.
		Log.i("TaskApiPayDetail", s);
		JSONObject r = null;
		try {
			r = new JSONObject(s);
		} catch (Exception e) {
			
			return;
		}
		parseOkResponse(svc,r);
		try{
			svc.mGetPayDetail=new GetPayDetail(r);
			// The bean is attached to mInDispatchBean only after all four setters succeed, so a
			// failed parse keeps the previous bean there. mGetPayDetail may already have been
			// replaced by then.
			PayDetailBean bean=new PayDetailBean();
			bean.setStatus(svc.mGetPayDetail.status);				
			bean.setMsg(svc.mGetPayDetail.msg);				
			bean.setNext(svc.mGetPayDetail.next);				
			bean.setPhone(svc.mGetPayDetail.phone);			
			svc.mCtx.mInDispatchBean.mPayDetailBean=bean;
			
		}catch(Exception e){
			L.msg("TaskApiPayDetail", e);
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
