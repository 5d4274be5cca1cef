/*
 * Fetches a car list and turns the reply into GmapMainBean entries on svc.mCtx.mInDispatchBean.
 * The request JSON comes from the Bundle, and paramToJsonString builds the identity fields plus a
 * cmd value and logs the result. On success the parsed reply becomes svc.mGetCarlistResp, whose
 * res string is split into a header and a car section; the JSONObject handler is not called here.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.GmapMainBean;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiCarlist extends TaskApi {
	private WebService  mWebSvc;
	
	public TaskApiCarlist(WebService svc, Bundle b) {
		super("carlist");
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
	public static String paramToJsonString(WebService svc, String cmd) throws JSONException {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("cmd").value(cmd)
		;
		jo.endObject();
		Log.i("paramToJsonString", jo.toString());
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
		Log.i("tag", str);
		
		try {
			svc.mGetCarlistResp = new GetCarlistResp(jo);
			// The list is replaced before parsing, so a failure partway through leaves an empty or
			// partial list rather than the old one.
			svc.mCtx.mInDispatchBean.gmapList = new ArrayList<GmapMainBean>();
			
			// Response format: header fields separated by "|", then cars separated by "^", fields by ","
			String str_return = svc.mGetCarlistResp.res;
			// The header is everything before the last "|". For
			// "h0|h1|1|2|g,n,x,y,s,d^g,n,x,y,s,d" that is "h0|h1|1|2", and a res with no "|"
			// throws here and is only logged.
			String carlist = str_return.substring(0, str_return.lastIndexOf("|"));
			// Cars are read only when header field 2 is "1" and field 3 is a positive integer; the
			// && means field 3 is never read unless field 2 matched. In the example both hold, so
			// two entries follow.
			if (carlist.split("\\|")[2].equals("1") && Integer.parseInt(carlist.split("\\|")[3]) > 0 ) {
				svc.mCtx.mInDispatchBean.gmapListStatus = carlist.split("\\|")[2];
				String[] twcarlist = str_return.substring(str_return.lastIndexOf("|")+1, str_return.length()).split("\\^");
				for (int i = 0;i<twcarlist.length;i++) {
					// Each entry needs at least six comma-separated fields, read in setter order
					// from Cargroup to Dhpstate. Fewer fields throw and end the loop.
					String[] cardetail = twcarlist[i].split(",");						
					GmapMainBean maindata = new GmapMainBean();
					maindata.setCargroup(cardetail[0]);
					maindata.setCarno(cardetail[1]);
					maindata.setX(cardetail[2]);
					maindata.setY(cardetail[3]);
					maindata.setCarstate(cardetail[4]);
					maindata.setDhpstate(cardetail[5]);
					svc.mCtx.mInDispatchBean.gmapList.add(maindata);
				}
			} else {
				svc.mCtx.mInDispatchBean.gmapListStatus = carlist.split("\\|")[2];
			}
			
		} catch (Exception e) {
			L.msg("coupon query", e);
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
		return;
	}
}
