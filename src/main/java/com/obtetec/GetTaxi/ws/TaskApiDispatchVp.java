/*
 * Fetches a list of banner images and links from the server and stores them on the shared context.
 * The constructor only records the WebService; it reads nothing from the bundle. run lets TaskApi
 * carry out the call and then calls close, which clears that reference. The OK parser fills two
 * parallel arrays: imgUrls[i] and linkUrls[i] come from the same banner entry.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApiDispatchVp extends TaskApi {
	private WebService mWebSvc;

	/**
	 * The bundle is ignored and mParam is never assigned here, so the request carries whatever
	 * TaskApi holds by default.
	 */
	public TaskApiDispatchVp(WebService svc, Bundle bundle) {
		super("queryvehicleout");
		mWebSvc = svc;
		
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
		try {
			// "banner" is read as a string and parsed again as an array, so the reply has to carry
			// the array as JSON text inside that field.
			String aray=jo.getString("banner");
			JSONArray jArray = new JSONArray(aray);
			// Both arrays are replaced before the loop. If an entry lacks "img" or "link", the
			// catch logs the error and the later slots stay null.
			svc.mCtx.imgUrls=new String[jArray.length()];
			svc.mCtx.linkUrls=new String[jArray.length()];
			for(int i=0;i<jArray.length();i++){
		        JSONObject json_obj = jArray.getJSONObject(i);
		        String img  = json_obj.getString("img");
		        svc.mCtx.imgUrls[i] = img;
		        String link  = json_obj.getString("link");
		        svc.mCtx.linkUrls[i] = link;
			}
			Log.i("vp", response);
			
		} catch (Exception e) {
			L.msg("TaskApiInDispatchBanner", e);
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
