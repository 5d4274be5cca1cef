/*
 * Asks the server for a fare estimate between two places. paramToJsonString turns the trip's
 * distance, start time and the area, address and place of both ends into the body the constructor
 * expects under "jsonParam". The constructor sets a 10000 read timeout, or status 6 when that
 * entry is missing. run lets TaskApi carry out the call and then calls close, which drops the
 * WebService reference. Replies get only the shared TaskApi handling.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiFareEst extends TaskApi {
	private WebService mWebSvc;

	public TaskApiFareEst(WebService svc, Bundle bundle) {
		super("fare_est");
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
	 * Of the account fields, only the phone number is sent. All trip values are passed as strings
	 * exactly as given, with no checks here.
	 */
	public static String paramToJsonString(WebService svc,
			String distance,
			String from_time, 
			String from_area, String from_addr, String from_place,
			String to_area, String to_addr, String to_place) throws JSONException {
		   JSONStringer jo = new JSONStringer()
		   .object()
	       .key("phone").value(svc.mPhone)
	       .key("distance").value(distance)
	       .key("from_time").value(from_time)
	       .key("from_area").value(from_area)
	       .key("from_addr").value(from_addr)
	       .key("from_place").value(from_place)
	       .key("to_area").value(to_area)
	       .key("to_addr").value(to_addr)
	       .key("to_place").value(to_place)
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
		// Nothing fare-specific is stored here; whatever the reply carries is left to TaskApi's
		// shared parseOkResponse.
		parseOkResponse(svc, jo);
	}

	public static void parseErrResponse(final WebService svc, final String response) {
		JSONObject jo;
		try {
			 jo = new JSONObject(response);
		} catch (Exception e) { return; }
		parseErrResponse(svc, jo);
	}
}
