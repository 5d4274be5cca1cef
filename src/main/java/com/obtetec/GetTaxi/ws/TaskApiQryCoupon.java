/*
 * Queries the member's coupons and turns the server reply into a list of PayCouponBean entries on
 * the shared pay bean. The constructor takes a ready JSON string from the bundle under jsonParam,
 * which callers can build with paramToJsonString from the service identity and a flag. run
 * executes the base task and then close drops the WebService reference. The instance parse
 * callbacks forward the raw reply mRtn to the static parsers, which write into svc.mGetCouponQuery
 * and svc.mCtx.mTmpPayBean.couponBeanList.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiQryCoupon extends TaskApi
{
	private WebService mWebSvc;

	public TaskApiQryCoupon(WebService svc,Bundle bundle)
	{
		super("qry_coupon");
		mWebSvc = svc;
		
		try
		{
			// getString gives null for a missing key, and an exception from a null bundle is
			// folded into null as well, so the check below handles both cases.
			mParam = bundle.getString("jsonParam");
		}
		catch(Exception e)
		{
			mParam = null;
		}
		
		if(mParam == null)
			setApiStatus(6);
		else
			mTimeoutRead = 10000;
	}
	
	
	public static String paramToJsonString(WebService svc,String flag) throws JSONException
	{
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("flag").value(flag)
		.endObject();
		
		return jo.toString();
	}
	
	@Override
	public void run()
	{
		super.run();
		// close runs only after super.run() returns, so mWebSvc stays set for the whole base run
		// and is cleared afterwards.
		close(this);
	}

	@Override
	public void close(TaskItem me)
	{
		mWebSvc = null;
		super.close(me);
	}
	
	@Override
	public void parseOkResponse()
	{
		parseOkResponse(mWebSvc, mRtn);
	}
	
	@Override
	public void parseErrResponse()
	{
		parseErrResponse(mWebSvc, mRtn);
	}
	
	
	public static void parseOkResponse(WebService svc,String str)
	{
		JSONObject jo;
		try
		{
			jo = new JSONObject(str);
		}
		catch(Exception e)
		{
			// A reply that is not a JSON object is dropped without touching svc.
			return;
		}

		parseOkResponse(svc,jo);
		Log.i("coupon str", str);
		try
		{
			svc.mGetCouponQuery = new GetQryCouponResp(jo);
			// The list is replaced rather than appended to, so each reply overwrites the coupons
			// of an earlier query.
			svc.mCtx.mTmpPayBean.couponBeanList = new ArrayList<PayCouponBean>();
			JSONArray jsonArray = new JSONArray(svc.mGetCouponQuery.pkt_o);
			
			// one extra leading entry serves as the prompt header
			int datalength = jsonArray.length();
			// With 3 coupons datalength becomes 4: index 0 is the prompt entry with retid -1, and
			// indexes 1 to 3 read coupon rows 0 to 2. With no coupons the list stays empty and
			// gets no prompt entry.
			if(datalength != 0)
			{
				datalength = datalength +1;
			}
			for(int i = 0 ; i <datalength ; i++)
			{
				PayCouponBean couponBean = new PayCouponBean();
				if(i==0)
				{
					couponBean.setRetmsg("您有酬賓券,請選用");
					couponBean.setRetid("-1");
				}
				else
				{	
					JSONArray jarray;
					if (i==0)
						jarray = jsonArray.getJSONArray(i);	
					else
						jarray = jsonArray.getJSONArray(i-1);	
					
					// Rows are read by position: 0 coupon, 1 amount, 2 used flag, 3 used date, 5
					// end date, 6 to 9 call flag, parent, company and act id; index 4 is not read.
					// A short row or a non-string value throws and ends the loop.
					couponBean.setCoupon(((String)(jarray.get(0))));
					couponBean.setAmt(((String)(jarray.get(1))));
					// Only a value equal to the string "0" marks the coupon unused; anything else
					// is stored as used.
					if(jarray.get(2).equals("0"))
						couponBean.setIsUsed("false");
					else
						couponBean.setIsUsed("true");
					couponBean.setUsedDate(((String)(jarray.get(3))));
					couponBean.setEdate(((String)(jarray.get(5))));
					couponBean.setCallflag(((String)(jarray.get(6))));
					couponBean.setParent(((String)(jarray.get(7))));
										
					couponBean.setCompanyName(((String)(jarray.get(8))));
					couponBean.setActId((String)(jarray.get(9)));
					
					couponBean.setRetmsg(svc.mGetCouponQuery.retmsg);
					couponBean.setRetid(svc.mGetCouponQuery.retid);
				}
				svc.mCtx.mTmpPayBean.couponBeanList.add(couponBean);
			}
			L.msg("coupon query", "");

		}
		catch (Exception e)
		{
			// On failure the entries added so far stay in the list.
			L.msg("coupon query", e);
		}
	}
	
	public static void parseErrResponse(WebService svc, String str)
	{
		JSONObject jo;
		try
		{
			jo = new JSONObject(str);
		}
		catch(Exception e)
		{
			return;
		}
		
		parseErrResponse(svc,jo);
	}
}
