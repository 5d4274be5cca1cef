/*
 * Asks the server for an area list around a pickup address and stores the result on the
 * WebService. paramToJsonString builds the body from the account fields plus a DispatchInfo's
 * address and coordinates, for the constructor's "jsonParam" entry. run lets TaskApi carry out the
 * call and then calls close, which clears the WebService reference. The OK parser stores a CmdOk
 * and an AreaList, with an empty list as fallback.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetAreaList extends TaskApi {
	private WebService mWebSvc;

	public TaskApiGetAreaList(WebService svc, Bundle bundle) {
		super("getarea");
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
	 * "coor" sends longitude before latitude, the same order the dispatch request uses.
	 */
	public static String paramToJsonString(WebService svc, DispatchInfo dispatchInfo) throws JSONException {
		   JSONStringer jo = new JSONStringer()
		   .object()
	       .key("group").value(svc.mGroup)
	       .key("phone").value(svc.mPhone)
	       .key("uuid").value(svc.mUuid)
	       .key("devString").value(svc.mDevString)
	       .key("handle").value(svc.mHandle)
	       .key("addr").value((dispatchInfo.mAddress))
	       .key("coor").array()
           .value(dispatchInfo.mLongitude).value(dispatchInfo.mLatitude)
           .endArray()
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
			// If CmdOk cannot be built, the AreaList step is skipped, and mAreaList keeps its
			// value from any earlier reply.
			svc.mCmdOk = new CmdOk(jo);
			try {
				svc.mAreaList = new AreaList(jo);
			} catch (Exception e) {
				// A reply without a readable area list becomes AreaList(0), so mAreaList is never
				// left holding the previous list once CmdOk has succeeded.
				svc.mAreaList = new AreaList(0);
			}
		} catch (Exception e) {
			L.msg("areaList",e);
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
