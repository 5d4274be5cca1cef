/*
 * Turns the JSON reply of the "queryadverticalnew" request into the list of vertical advertising
 * beans held on the service's temporary page bean. The instance overrides hook into the TaskApi
 * flow and delegate to the static parsers, passing the stored WebService. run lets the base task
 * run and then calls close, which clears that reference. The parse hooks therefore only reach the
 * service while it is still set, before close.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.VerticalCommercialBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApiVerticalAdvPage extends TaskApi {
	private WebService mWebSvc;

	public TaskApiVerticalAdvPage(WebService svc, Bundle b) {
		super("queryadverticalnew");
		mWebSvc = svc;
	}

	@Override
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

	/**
	 * A reply that is not a JSON object returns at once and leaves the existing list untouched.
	 */
	public static void parseOkResponse(WebService svc, String response) {
		JSONObject jo = null;
		String banner = null;
		try{
			jo = new JSONObject(response);
		}catch (Exception e) {
			return;
		}
		try{
			// kept across items: an item that is not type 2 reuses the last asset link
			String linkAndroid = "";
			banner = jo.getString("banner");
			JSONArray jArray =  new JSONArray(banner);
			
			// The old list is replaced before the loop. If a later item throws, the catch logs it
			// and the list keeps only the items added before the failure.
			svc.mCtx.mTmpPageBean.mVerticalCommercialList = new ArrayList<VerticalCommercialBean >();
				for(int i=0; i<jArray.length(); i++){
					// Every item must carry all of id, type, img, link, alink, astore,
					// openWindows, phone and gps. A missing key throws and ends parsing at that
					// item.
					JSONObject jsonObj = jArray.getJSONObject(i);
					String _id = jsonObj.getString("id");
					String type = jsonObj.getString("type");
					String img = jsonObj.getString("img");
					String link = jsonObj.getString("link");
					String alink = jsonObj.getString("alink");
					String astore = jsonObj.getString("astore");
					linkAndroid = "";
					if (type.equals("2")) {
						linkAndroid = "file:///android_asset/" + link;
					}
					String openWindows = jsonObj.getString("openWindows");
					String phone = jsonObj.getString("phone");
					String gps = jsonObj.getString("gps");
					
					// type 4 entries without an alink are skipped
					if (type.equals("4")) {
						// This check runs after every field has been read, so a skipped type "4"
						// item still needs all keys present.
						if(alink.length() == 0) {
							continue;
						}
					}

					VerticalCommercialBean bean = new VerticalCommercialBean();
					bean.setId(_id);
					bean.setType(type);
					bean.setImg(img);
					bean.setLink(link);
					bean.setLinkAndroid(linkAndroid);
					bean.setAlink(alink);
					bean.setAstore(astore);
					bean.setOpenWindows(openWindows);
					bean.setPhone(phone);
					bean.setGps(gps);
					svc.mCtx.mTmpPageBean.mVerticalCommercialList.add(bean);
				}
			
			
		}catch (Exception e) {
			L.msg("TaskApiVerticalAdvPage",e);
		}
				
	}

	/**
	 * An error reply that cannot be parsed is dropped silently. Otherwise the JSONObject overload
	 * inherited from TaskApi handles it.
	 */
	public static void parseErrResponse(WebService svc, String response) {
		JSONObject jo = null;
		try{
			jo = new JSONObject(response);
		}catch (Exception e) {
			return;
		}
		parseErrResponse(svc, jo);
	}
}
