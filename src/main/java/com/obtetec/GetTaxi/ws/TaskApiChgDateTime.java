/*
 * Reads a change timestamp and a list of main page items from the reply, keeping them on
 * svc.mCtx.mTmpPageBean and mirroring the items into PayDB. The constructor reads nothing from the
 * Bundle and sets no parameter, only a read timeout of 1000. On an error reply that parses, the
 * stored timestamp is cleared to an empty string.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.MainPageBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApiChgDateTime extends TaskApi {
	private WebService  mWebSvc;
	
	public TaskApiChgDateTime(WebService svc, Bundle b) {
		super("querychgdatetime");
		this.mWebSvc = svc;

		this.mTimeoutRead = 1000;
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
		String chgDateTime = null;
		try {
			String linkAndroid = "";
			chgDateTime = jo.getString("chgDateTime");
			// The timestamp is stored before MainPage is read, so it stays set even if the item
			// parsing below fails.
			svc.mCtx.mTmpPageBean.chgDateTime = chgDateTime;
			String mainpage = jo.getString("MainPage");
						
			JSONArray jArray = new JSONArray(mainpage);
			// An empty array leaves both the stored rows and the in-memory list untouched.
			// Otherwise all old rows are deleted before the new ones are inserted.
			if ( jArray.length()>0 ) {
				PayDB db = new PayDB(svc.mCtx);
				db.open();
				db.deleteMainPage();
				svc.mCtx.mTmpPageBean.mMainPageList = new ArrayList<MainPageBean>();
				for( int i=0 ; i< jArray.length() ; i++ ) {    
					JSONObject jsonObj = jArray.getJSONObject(i);					
					String id = jsonObj.getString("id");
					String type  = jsonObj.getString("type");					
					String img = jsonObj.getString("img");
					String link = jsonObj.getString("link");
					String alink = jsonObj.getString("alink");
					String astore = jsonObj.getString("astore");
					// type 2 links point into the app's bundled assets
					linkAndroid = "";
					if ( type.equals("2") ) {
						linkAndroid = "file:///android_asset/" + link;
					}
					String openWindows = jsonObj.getString("openWindows");  
					String phone = jsonObj.getString("phone");  
					String gps = jsonObj.getString("gps");  
					// Type "4" items with an empty alink are dropped from both the list and the
					// database. This check comes only after every field was read, so a missing key
					// still ends the whole loop.
					if ("4".equals(type) && alink.length() == 0)
					{
						continue;
					}
					MainPageBean mainPageBean = new MainPageBean();
					mainPageBean.setId(id);
					mainPageBean.setType(type);
					mainPageBean.setImg(img);
					mainPageBean.setLink(link);
					mainPageBean.setLinkAndroid(linkAndroid);
					mainPageBean.setAlink(alink);
					mainPageBean.setAstore(astore);
					mainPageBean.setOpenWindows(openWindows);
					mainPageBean.setPhone(phone);
					mainPageBean.setGps(gps);
					
					svc.mCtx.mTmpPageBean.mMainPageList.add(mainPageBean);
					db.insertMainPage(mainPageBean);										
				}
				db.close();
			}
			
		} catch (Exception e) {
			L.msg("API_DYNAMIC_CHGDATETIME", e);
		}  
		
	}
	public static void parseErrResponse(WebService svc, String str) {
		JSONObject jo;
		try {
			jo = new JSONObject(str);
		} catch (Exception e) {
			return;
		}
		parseErrResponse(svc, jo);
		svc.mCtx.mTmpPageBean.chgDateTime = "";
	}
}
