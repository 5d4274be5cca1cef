/*
 * Fetches the dynamic main-page icon list and caches it both in memory and in the local pay
 * database. The constructor sends no body and sets a read timeout of 2000. run executes the
 * inherited request and then clears the service reference through close. The static
 * parseOkResponse records chgDateTime. Then, only for a non-empty MainPage array, it empties the
 * stored main-page rows and rebuilds mMainPageList and the table together, item by item.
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

public class TaskApiMainPage extends TaskApi {
	private WebService mWebSvc;

	public TaskApiMainPage(WebService svc, Bundle bundle) {
		super("querydynamicicondata");
		mWebSvc = svc;
		mTimeoutRead = 2000;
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
		JSONObject r = null;
		try {
			r = new JSONObject(s);
		} catch (Exception e) {
			return;
		}
		
		// The base ok handler is not called for this reply. A missing chgDateTime or MainPage key
		// ends parsing before the list or the table is touched.
		try {
			String id, type, img , link , alink,astore,linkAndroid="";
			String openWindows , phone , gps;
			
			String chgDateTime = r.getString("chgDateTime");
			svc.mCtx.mTmpPageBean.chgDateTime = chgDateTime;
			
			String mainpage = r.getString("MainPage");
			// MainPage is read with getString and reparsed, which accepts either an embedded array
			// or a string containing one.
			JSONArray jArray = new JSONArray(mainpage);
			// An empty array keeps the previous list and stored rows rather than clearing them.
			if (jArray.length() > 0) {
				PayDB db = new PayDB(svc.mCtx);
				db.open();
				db.deleteMainPage();
				
				svc.mCtx.mTmpPageBean.mMainPageList = new ArrayList<MainPageBean>();
				for (int i = 0; i < jArray.length(); i++) {
					 JSONObject jsonObj = jArray.getJSONObject(i);
					 id 		= jsonObj.getString("id");
					 type 	= jsonObj.getString("type");
					 img 	 	= jsonObj.getString("img");
					 link 		= jsonObj.getString("link");
					 alink 	= jsonObj.getString("alink");
					 astore     = jsonObj.getString("astore");
					 linkAndroid = "";
					 // Only type 2 gets a linkAndroid, which is the link prefixed with the app
					 // asset base; other types keep an empty string.
					 if(type.equals("2")){
						 //本地端網頁改用 asset 路徑
						 linkAndroid = "file:///android_asset/"+link;  
					 }
					
					 openWindows = jsonObj.getString("openWindows"); 
					 phone = jsonObj.getString("phone");
					 gps =jsonObj.getString("gps");
					 
					 if( "4".equals(type) && alink.length()==0){
						 //type=4 且alink無值
						 //不加入陣列
					 }else{
						 MainPageBean bean=new MainPageBean();
						 bean.setId(id);
						 bean.setType(type);
						 bean.setImg(img);
						 bean.setLink(link);
						 bean.setLinkAndroid(linkAndroid);
						 bean.setAlink(alink);
						 bean.setAstore(astore);					 
						 bean.setOpenWindows(openWindows);
						 bean.setPhone(phone);
						 bean.setGps(gps);
						 svc.mCtx.mTmpPageBean.mMainPageList.add(bean);			 
						 db.insertMainPage(bean);
					 }
					 
				}
				db.close();
			}
		} catch (Exception e) {
			// A missing key in any item lands here, leaving the items before it in both the list
			// and the table.
			L.msg("TaskApiMainPage", e);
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
