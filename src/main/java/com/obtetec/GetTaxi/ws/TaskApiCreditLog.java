/*
 * Queries the credit card transaction log and, on success, turns it into CreditLogBean entries on
 * svc.mCtx.mTmpPayBean while passing each row to PayDB.updateCardRecWhere. The request JSON comes
 * from the Bundle, and paramToJsonString holds only the identity fields, without devString. The
 * parsed reply goes first to the JSONObject handler, then into a GetQryCreditLog whose pkt_o text
 * holds the rows.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.CreditLogBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiCreditLog  extends TaskApi{
	
	private WebService mWebSvc;
	
	public TaskApiCreditLog(WebService svc, Bundle b) {
		super("credit_log");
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
	public static String paramToJsonString(WebService svc) throws JSONException {
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
		;
		jo.endObject();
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
	
		parseOkResponse(svc, jo);
		try{
			svc.mGetQryCreditLog=new  GetQryCreditLog(jo);
			svc.mCtx.mTmpPayBean.creditLogBeanList = new ArrayList<CreditLogBean>();
			// pkt_o must be a JSON array of arrays. For example, [["d","c","l","s","a","w"]]
			// yields one bean with trade date "d" and work id "w".
			JSONArray jsonArray = new JSONArray(svc.mGetQryCreditLog.pkt_o);
			PayDB db = new PayDB(svc.mCtx);
			db.open();
			for ( int i = 0 ; i< jsonArray.length() ; i++ ) {
				CreditLogBean creditlogBean =  new CreditLogBean();
				JSONArray jarray = jsonArray.getJSONArray(i);
				// Columns are positional and cast to String, so a row with fewer than six items or
				// a non-string value throws. The error is logged and the loop ends with the list
				// partly filled.
				creditlogBean.setTradeDate( (String)jarray.get(0) );
				creditlogBean.setCarNo( (String)jarray.get(1) );
				creditlogBean.setCarLicenseNum( (String)jarray.get(2) );
				creditlogBean.setTradeState( (String)jarray.get(3) );
				creditlogBean.setAmt( (String)jarray.get(4) );
				creditlogBean.setWorkId( (String)jarray.get(5) );
				svc.mCtx.mTmpPayBean.creditLogBeanList.add(creditlogBean);
				// The database is updated row by row as beans are added, so rows before a failure
				// are already written.
				db.updateCardRecWhere(creditlogBean.getWorkId(), creditlogBean.getTradeDate(), 
						creditlogBean.getCarLicenseNum(), creditlogBean.getTradeState(), creditlogBean.getAmt() );
			}
			db.close();
		} catch (Exception e) {
			L.msg("credit card query", e);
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
