/*
 * Applies one coupon to a dispatch with a given amount and records the outcome on a fresh
 * PayCouponBean in the shared pay bean. The constructor takes the prepared JSON from the bundle.
 * run executes the base task and then clears the WebService reference. The instance callbacks pass
 * mRtn to the static parsers, which store svc.mGetCouponUse before building the bean.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiUseCoupon extends TaskApi
{
	private WebService mWebSvc;

	public TaskApiUseCoupon(WebService svc,Bundle bundle)
	{
		super("use_coupon");
		mWebSvc = svc;
		
		try
		{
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
	
	
	public static String paramToJsonString(WebService svc,String coupon,String workid,String amt) throws JSONException
	{
		/*
		 * 參數說明
		 * coupon=酬賓券號碼
		 * workid=計程車派遣編號
		 * amt=使用金額
		 */
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("coupon").value(coupon)
			.key("workid").value(workid)
			.key("amt").value(amt)
		.endObject();
		
		return jo.toString();
	}
	
	@Override
	public void run()
	{
		super.run();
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
			return;
		}
		
		parseOkResponse(svc,jo);
		
		try
		{
			svc.mGetCouponUse = new GetUseCouponResp(jo);
			// Each reply replaces any earlier couponBean, which carries the reply's retmsg and
			// retid.
			svc.mCtx.mTmpPayBean.couponBean = new PayCouponBean();
			svc.mCtx.mTmpPayBean.couponBean.setRetmsg(svc.mGetCouponUse.retmsg);
			svc.mCtx.mTmpPayBean.couponBean.setRetid(svc.mGetCouponUse.retid);
			// Only a retid of "1" puts msg_o into the success message; any other value puts it
			// into the failure reason. A null retid throws, and the catch below logs it.
			if(svc.mGetCouponUse.retid.equals("1"))
				svc.mCtx.mTmpPayBean.couponBean.setSuccessMsg(svc.mGetCouponUse.msg_o);
			else
				svc.mCtx.mTmpPayBean.couponBean.setFailedReason(svc.mGetCouponUse.msg_o);
		}
		catch (Exception e)
		{
			L.msg("couponActivate", e);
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
