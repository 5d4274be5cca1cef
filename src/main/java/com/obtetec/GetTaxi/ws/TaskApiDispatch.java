/*
 * Sends a taxi dispatch request and records what the server sends back. The constructor takes a
 * ready JSON string from the bundle's "jsonParam" entry, such as one built by either
 * paramToJsonString overload from the WebService's account fields and a dispatch form. run lets
 * TaskApi carry out the call and then calls close, which clears the WebService reference. The
 * parse hooks pass that reference and the raw reply mRtn to the static parsers. The static parsers
 * store a DispatchResp on the WebService and split its parcel text into the business and payment
 * fields on svc.mCtx.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiDispatch extends TaskApi {
	private WebService mWebSvc;

	public TaskApiDispatch(WebService svc, Bundle bundle) {
		super("dispatch");
		mWebSvc = svc;
		// If the bundle itself is null, getString throws; the catch turns that into the same
		// missing-parameter path as an absent key.
		try {
			
			mParam = bundle.getString("jsonParam");
		} catch (Exception e) {
			mParam = null;
		}
		// A missing parameter sets API status 6 and keeps the default read timeout. A present one
		// raises the read timeout to 150000, well above the 10000 or 20000 that the other tasks in
		// this package use.
		if (mParam == null) { setApiStatus(6); }
		else
			mTimeoutRead = 150000;
	}

	/**
	 * Builds the dispatch body from a DispatchInfo1. It matches the DispatchInfo overload key for
	 * key, plus "need_time" taken from mReserveDate. Any JSONStringer misuse surfaces as the
	 * declared JSONException.
	 */
	public static String paramToJsonString(WebService svc, DispatchInfo1 dispatchInfo1) throws JSONException{
		   // Boolean form flags go out as the strings "1" and "0", and the numeric set and index
		   // fields go out as strings through String.valueOf. "coor" is a two-element array with
		   // longitude first, then latitude.
		   JSONStringer jo = new JSONStringer()
            .object()
            .key("group").value(svc.mGroup)
            .key("phone").value(svc.mPhone)
            .key("password").value(svc.mPws)
            .key("handle").value(svc.mHandle)
            .key("uuid").value(svc.mUuid)
            .key("devString").value(svc.mDevString)
            .key("deviceToken").value(svc.mCtx.mRegistrationId)
            .key("group_hunting").value(dispatchInfo1.mGroupHunting?"1":"0")
            .key("easycard").value(dispatchInfo1.mCbEasyCard?"1":"0")
            .key("condition").value(dispatchInfo1.get_condition())
            .key("set_id").value(String.valueOf(dispatchInfo1.mSetId))
            .key("addr").value(dispatchInfo1.mAddress)
            .key("memo").value(dispatchInfo1.mAddrEm)
            .key("parcel").value(dispatchInfo1.mParcel)
            .key("coupon").value(dispatchInfo1.mCoupon)
            .key("amt").value(dispatchInfo1.mAmt)
            .key("callflag").value(dispatchInfo1.mCallflag)
            .key("pay_method").value(dispatchInfo1.mPayMethod)
            .key("fleet_id").value(dispatchInfo1.mFleetId)
            .key("card_type").value(dispatchInfo1.card_type)
			.key("card_no").value(dispatchInfo1.card_encodeNum)
			.key("card_no_4").value(dispatchInfo1.card_no_4)
			.key("card_no_6").value(dispatchInfo1.card_no_6)
			.key("card_ac").value(dispatchInfo1.card_ac)
			.key("card_exp").value(dispatchInfo1.card_exp)
			.key("card_pass").value(dispatchInfo1.card_pass)
			.key("business_idx").value(String.valueOf(dispatchInfo1.mBusinessIndex))
            .key("pay_idx").value(String.valueOf(dispatchInfo1.mPayMethodIndex))
            .key("cond_idx").value(String.valueOf(dispatchInfo1.mConditionIndex))
            .key("enterprise_id").value(svc.mCtx.mEnterpriseId)
            .key("need_time").value(dispatchInfo1.mReserveDate)
            .key("coor").array()
            .value(dispatchInfo1.mLongitude).value(dispatchInfo1.mLatitude)
            .endArray()
            ;
       
        // These six keys are written only when the matching form field is non-null, so the server
        // sees them absent rather than present with no value.
        if (dispatchInfo1.mDrvrTxt!=null) {
            jo.key("driver_text").value(dispatchInfo1.mDrvrTxt);
        }
        
        if (dispatchInfo1.mDestination!=null) {
        	jo.key("destination").value(dispatchInfo1.mDestination);
        }
        
        if (dispatchInfo1.mOrgAddr!=null) {
        	jo.key("orgAddr").value(dispatchInfo1.mOrgAddr);
        }
        
        if (dispatchInfo1.mMethod!=null) {
        	jo.key("method").value(dispatchInfo1.mMethod);
        }
       
        if (dispatchInfo1.mAreaListCode!=null) {
        	jo.key("area_code").value(dispatchInfo1.mAreaListCode);
        }
        
        if (dispatchInfo1.mPendingCheck!=null) {
        	jo.key("pending_check").value(dispatchInfo1.mPendingCheck);
        }
			// endObject has to follow the optional keys; moving it above them would make the later
			// key calls fail, because the object is already closed.
			jo.endObject()
           ;
		return jo.toString();
	}

	/**
	 * Same body as the DispatchInfo1 overload but without "need_time", so requests built from a
	 * plain DispatchInfo carry no reserve date.
	 */
	public static String paramToJsonString(WebService svc, DispatchInfo dispatchInfo) throws JSONException {
			
	   JSONStringer jo = new JSONStringer()
            .object()
            .key("group").value(svc.mGroup)
            .key("phone").value(svc.mPhone)
            .key("password").value(svc.mPws)
            .key("handle").value(svc.mHandle)
            .key("uuid").value(svc.mUuid)
            .key("devString").value(svc.mDevString)
            .key("deviceToken").value(svc.mCtx.mRegistrationId)
            .key("group_hunting").value(dispatchInfo.mGroupHunting?"1":"0")
            .key("easycard").value(dispatchInfo.mCbEasyCard?"1":"0")
            .key("condition").value(dispatchInfo.get_condition())
            .key("set_id").value(String.valueOf(dispatchInfo.mSetId))
            .key("addr").value(dispatchInfo.mAddress)
            .key("memo").value(dispatchInfo.mAddrEm)
            .key("parcel").value(dispatchInfo.mParcel)
            .key("coupon").value(dispatchInfo.mCoupon)
            .key("amt").value(dispatchInfo.mAmt)
            .key("callflag").value(dispatchInfo.mCallflag)
            .key("pay_method").value(dispatchInfo.mPayMethod)
            .key("fleet_id").value(dispatchInfo.mFleetId)
            .key("card_type").value(dispatchInfo.card_type)
			.key("card_no").value(dispatchInfo.card_encodeNum)
			.key("card_no_4").value(dispatchInfo.card_no_4)
			.key("card_no_6").value(dispatchInfo.card_no_6)
			.key("card_ac").value(dispatchInfo.card_ac)
			.key("card_exp").value(dispatchInfo.card_exp)
			.key("card_pass").value(dispatchInfo.card_pass)
			.key("business_idx").value(String.valueOf(dispatchInfo.mBusinessIndex))
            .key("pay_idx").value(String.valueOf(dispatchInfo.mPayMethodIndex))
            .key("cond_idx").value(String.valueOf(dispatchInfo.mConditionIndex))
            .key("enterprise_id").value(svc.mCtx.mEnterpriseId)
            .key("coor").array()
            .value(dispatchInfo.mLongitude).value(dispatchInfo.mLatitude)
            .endArray();
       
        if (dispatchInfo.mDrvrTxt!=null) {
            jo.key("driver_text").value(dispatchInfo.mDrvrTxt);
        }
        
        if (dispatchInfo.mDestination!=null) {
        	jo.key("destination").value(dispatchInfo.mDestination);
        }
        
        if (dispatchInfo.mOrgAddr!=null) {
        	jo.key("orgAddr").value(dispatchInfo.mOrgAddr);
        }
        
        if (dispatchInfo.mMethod!=null) {
        	jo.key("method").value(dispatchInfo.mMethod);
        }
       
        if (dispatchInfo.mAreaListCode!=null) {
        	jo.key("area_code").value(dispatchInfo.mAreaListCode);
        }
        
        if (dispatchInfo.mPendingCheck!=null) {
        	jo.key("pending_check").value(dispatchInfo.mPendingCheck);
        }
			jo.endObject()
           ;
		return jo.toString();
	}

	/**
	 * close runs right after TaskApi's run returns and drops mWebSvc, so the parse hooks only have
	 * a WebService to write to while run is still in progress.
	 */
	public void run() {
		super.run();
		close(this);
	}

	@Override
	public void close(TaskItem me) {
		mWebSvc = null;
		super.close(me);
	}

	/**
	 * Both hooks pass the task's WebService and the raw reply text mRtn to the static parsers, so
	 * a reply can also be parsed without a task instance.
	 */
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
		// The shared TaskApi handling runs first; after it, the reply is stored as the current
		// DispatchResp.
		parseOkResponse(svc, jo);
		svc.mDispatchResp = new DispatchResp(jo); 
		
		String payInfo = svc.mDispatchResp.mParcel;
		// An empty parcel leaves business, payMethod, coupon and couponAllow as they were before
		// this reply.
		if (payInfo.length() > 0) {
			
			// Example: "B1@P2@C3@150@E5" splits into five parts, giving business B1, payMethod P2,
			// coupon C3, amt 150, edate E5 and couponAllow true.
			String[] info = payInfo.split("@");
			
			// More than two parts is read as the five-part form and enables coupons; split drops
			// trailing empty parts, so a missing amount or end date reads as "".
			if (info.length > 2) {
				svc.mCtx.business = info[0];
				svc.mCtx.payMethod = info[1];
				svc.mCtx.coupon = info[2];
				svc.mCtx.amt = info.length > 3 ? info[3] : "";
				
				svc.mCtx.edate = info.length > 4 ? info[4] : "";
				svc.mCtx.couponAllow = true;
			} else {
				svc.mCtx.business = info[0];
				svc.mCtx.payMethod = info.length > 1 ? info[1] : "";
				svc.mCtx.couponAllow = false;
			}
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
