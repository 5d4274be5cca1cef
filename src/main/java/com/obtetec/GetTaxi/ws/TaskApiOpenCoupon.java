/*
 * Activates a coupon code and turns the reply into a PayCouponBean on the context's pay data. The
 * body is expected pre-serialized under jsonParam, as paramToJsonString builds it; without it,
 * status is set to 6. After the inherited request, close clears the service reference that the
 * instance parse methods use.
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

public class TaskApiOpenCoupon extends TaskApi {
	private WebService mWebSvc;
	
	public TaskApiOpenCoupon(WebService svc, Bundle bundle) {
		super("open_coupon");
		mWebSvc = svc;

		try {
			mParam = bundle.getString("jsonParam");
		} catch (Exception e) {
			mParam = null;
		}

		if (mParam == null) {
			setApiStatus(6);
		}
	}

	public static String paramToJsonString(WebService svc, String coupon)
		throws JSONException {
		JSONStringer p = new JSONStringer();
		
		p.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid")
				.value(svc.mUuid)
			.key("handle")
				.value(svc.mHandle)
			.key("coupon")
			.value(coupon)
			;

		p.endObject();
		
		return p.toString();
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
		
		parseOkResponse(svc,r);
		
		// mGetCouponActivate is assigned first, so it stays set even if filling the bean fails
		// partway. A non-numeric retid stops the copy after amount, message and id.
		try {
			svc.mGetCouponActivate = new GetOpenCouponResp(r);
			svc.mCtx.mTmpPayBean.couponBean=new PayCouponBean();
			svc.mCtx.mTmpPayBean.couponBean.setAmt(svc.mGetCouponActivate.amt_o);
			svc.mCtx.mTmpPayBean.couponBean.setRetmsg(svc.mGetCouponActivate.retmsg);
			svc.mCtx.mTmpPayBean.couponBean.setRetid(svc.mGetCouponActivate.retid);
			// The sign of retid decides where msg_o goes. For example, -1 makes it the failure
			// reason, while 0 or 5 makes it the success message.
			if(Integer.parseInt(svc.mGetCouponActivate.retid)<0){
				svc.mCtx.mTmpPayBean.couponBean.setFailedReason(svc.mGetCouponActivate.msg_o);
			}else{
				svc.mCtx.mTmpPayBean.couponBean.setSuccessMsg(svc.mGetCouponActivate.msg_o);
			}
			svc.mCtx.mTmpPayBean.couponBean.setEdate(svc.mGetCouponActivate.edate_o);
			svc.mCtx.mTmpPayBean.couponBean.setCompanyName(svc.mGetCouponActivate.com_o);
			
		} catch (Exception e) {
			L.msg("couponActivate", e);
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
