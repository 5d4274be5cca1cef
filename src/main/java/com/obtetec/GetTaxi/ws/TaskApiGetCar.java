/*
 * Polls the server for the car assigned to a work id and stores the position, car and survey data
 * on the WebService. paramToJsonString builds the body for the constructor's "jsonParam" entry,
 * and the read timeout is 20000. run carries out the call through TaskApi and then calls close,
 * which drops the WebService reference. svc.mCtx.gmapWorkId is checked twice: when the request is
 * built and again when the reply is parsed.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetCar extends TaskApi {
	private WebService mWebSvc;

	public TaskApiGetCar(WebService svc, Bundle bundle) {
		super("getcar");
		mWebSvc = svc;
		try {
			mParam = bundle.getString("jsonParam");
		} catch (Exception e) {
			mParam = null;
		}
		if (mParam == null) { setApiStatus(6); }
		else mTimeoutRead = 20000;
	}

	public static String paramToJsonString(WebService svc, String workId) throws JSONException {
		   JSONStringer jo = new JSONStringer()
		   .object()
	       .key("group").value(svc.mGroup)
	       .key("phone").value(svc.mPhone)
	       .key("uuid").value(svc.mUuid)
	       .key("devString").value(svc.mDevString)
	       .key("handle").value(svc.mHandle)
	       .key("work_id").value(workId);
	       // "key":"1" is added only while gmapWorkId is set. The parser checks the same field
	       // again to decide whether to read a survey.
	       if (svc.mCtx.gmapWorkId!=null)
	    	   jo.key("key").value("1");
	       jo.endObject()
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
			// The three objects are built in order, so if one throws, the later ones and the
			// survey step are skipped and keep their old values.
			svc.mPersonPos = new PersonPos(jo);
			svc.mGetCarResp = new GetCarResp(jo);
			svc.mGetCar2Resp = new GetCar2Resp(jo);
			// mSurveyResp becomes null when gmapWorkId is unset or the survey cannot be parsed. It
			// holds a SurveyResp only when both conditions hold at parse time.
			if (svc.mCtx.gmapWorkId==null) svc.mSurveyResp = null;
			else
			try {
				svc.mSurveyResp = new SurveyResp(jo);
			} catch (Exception e) { svc.mSurveyResp = null; }
		} catch (Exception e) {
			L.msg("getcar",e);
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
