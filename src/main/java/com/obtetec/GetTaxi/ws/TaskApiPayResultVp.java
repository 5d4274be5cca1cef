/*
 * Fetches the banner list shown with the payment result and keeps it in memory only. The
 * constructor sends no body and keeps the inherited timeout. run performs the request and then
 * clears the service reference. The static parseOkResponse rebuilds mPayResultVpList from the
 * banner array, converts type 2 links to asset paths and drops type 4 items with no alink.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.PayResultVpBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApiPayResultVp extends TaskApi {
	private WebService mWebSvc;

	public TaskApiPayResultVp(WebService svc, Bundle bundle) {
		super("queryvehicleoutnew");
		mWebSvc = svc;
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
		
		// The base ok handler is not called for this reply.
		try {
			String type, img , link , alink,astore,linkAndroid="";
			String openWindows , phone , gps;
			String banner = r.getString("banner");
			JSONArray jArray = new JSONArray(banner);
			// The list is replaced as soon as banner parses, so an empty array yields an empty
			// list, and a bad item keeps only the items before it. A missing banner key leaves the
			// old list in place.
			svc.mCtx.mTmpPageBean.mPayResultVpList = new ArrayList<PayResultVpBean>();
			for (int i = 0; i < jArray.length(); i++) {
				 JSONObject jsonObj = jArray.getJSONObject(i);
				 type 	= jsonObj.getString("type");
				 img 	 	= jsonObj.getString("img");
				 link 		= jsonObj.getString("link");
				 alink 	= jsonObj.getString("alink");
				 astore     = jsonObj.getString("astore");
				 
				 linkAndroid = "";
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
					 PayResultVpBean bean=new PayResultVpBean();
					 bean.setType(type);
					 bean.setImg(img);
					 bean.setLink(link);
					 bean.setLinkAndroid(linkAndroid);
					 bean.setAlink(alink);
					 bean.setAstore(astore);				 
					 bean.setOpenWindows(openWindows);
					 bean.setPhone(phone);
					 bean.setGps(gps);
					 svc.mCtx.mTmpPageBean.mPayResultVpList.add(bean);					
				}
			}
		} catch (Exception e) {
			L.msg("TaskApiPayResultVp", e);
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
