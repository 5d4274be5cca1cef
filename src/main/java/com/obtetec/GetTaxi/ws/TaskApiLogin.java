/*
 * Sends the login request and copies the reply into the shared WebService and its context. The
 * constructor serializes credentials and device details from svc into the request body. run
 * executes the inherited request, then close drops the service reference, so the instance parse
 * methods pass on null once close has run. The static parseOkResponse fills the response objects,
 * settings flags, dispatch messages, map values, tip choices and feature switches, and substitutes
 * a fixed default for most keys that are missing or unparsable.
 */
package com.obtetec.GetTaxi.ws;

import android.content.Context;
import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiLogin extends TaskApi {
	/**
	 * Assigned only when the request body was built, and cleared again by close.
	 */
	private WebService mWebSvc;

	public TaskApiLogin(WebService svc, Bundle bundle) {
		super("login");
		String param = null;
		try {
			JSONStringer p = new JSONStringer();
			p.object()
				.key("type").value("android")
				.key("version").value(svc.mCtx.mVersionCode)
				.key("group").value(svc.mGroup)
				.key("phone").value(svc.mPhone)
				.key("password").value(svc.mPws)
				.key("uuid").value(svc.mUuid)
				.key("devString").value(svc.mCtx.mDevString)
				.key("enterprise_id").value(svc.mCtx.mEnterpriseId)
				.key("deviceToken").value(svc.mCtx.mRegistrationId);
			p.endObject();	
			param = p.toString();
		} catch (Exception e) {
			// A serialization failure is kept in mException and leaves param null. The check below
			// turns that into status 6 without storing svc.
			mException = e;
		}
		
		if (param == null) {
			setApiStatus(6);
		}
		else {
			mWebSvc = svc;
			mParam = param;
		}
	}

	@Override
	public void run() {
		// The inherited run comes first and close after it, because close clears the mWebSvc that
		// the instance parse methods use.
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
			// An unparsable reply returns here without calling the base handler or touching svc.
			return;
		}
		
		parseOkResponse(svc,r);
		svc.mUserOption = new UserOption(r);
		svc.mBannerList=new BannerList(0);
		try {
			svc.mGeocodeNames = new GeocodeNames(r);
		} catch (Exception e) {
			// When GeocodeNames cannot be built from the reply, an empty one is stored instead of
			// keeping the previous value.
			svc.mGeocodeNames = new GeocodeNames();
		}
		// mGroup must be non-null here. B002 fills the 002 slots and any other group fills the 006
		// slots. Either way, mLoginResp and mEditResp end up as the chosen pair, and mEditResp is
		// null when EditResp fails.
		if (svc.mGroup.equals("B002")) {
			svc.mLoginResp002 = new LoginResp(r);
			try {
				svc.mEditResp002 = new EditResp(r);
			} catch (Exception e) {
				svc.mEditResp002 = null;
			}
			svc.mLoginResp = svc.mLoginResp002;
			svc.mEditResp = svc.mEditResp002;
		}
		else {
			svc.mLoginResp006 = new LoginResp(r);
			try {
				svc.mEditResp006 = new EditResp(r);
			} catch (Exception e) {
				svc.mEditResp006 = null;
			}
			svc.mLoginResp = svc.mLoginResp006;
			svc.mEditResp = svc.mEditResp006;
		}

		// Becomes true if any of the five optional setting keys below is present. This method only
		// ever raises the context flag and never clears it.
		boolean system_setting_changed = false;
		
		try {
			String s1 = r.getString("history_date");
			// Only the string 1 enables history_date; any other value that is present disables it.
			svc.mCtx.history_date = s1.equals("1")?true:false;
			system_setting_changed = true;
		} catch (Exception e) {
		}

		try {
			svc.mCtx.b003phone_text = r.getString("b003phone_text");
			system_setting_changed = true;
		} catch (Exception e) {
		}

		try {
			svc.mCtx.b003phone_help = r.getString("b003phone_help");
			system_setting_changed = true;
		} catch (Exception e) {
		}
		
		try {
			svc.mCtx.b003logo_text = r.getString("b003logo_text");
			system_setting_changed = true;
		} catch (Exception e) {
		}
		
		try {
			svc.mCtx.b003logo_help = r.getString("b003logo_help");
			system_setting_changed = true;
		} catch (Exception e) {
		}

		if (system_setting_changed) {
			svc.mCtx.system_setting_changed = true;
		}

		try {
			// Each lookup from here on is guarded on its own, so one missing key falls back to its
			// default without affecting the others.
			svc.mCtx.mInDispatchBean.mCancelMsg = r.getString("cancel_msg");
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.mCancelMsg = "叫到車後1個月內取消兩次，會被停APP叫車14天。";
		}
		
		try {
			svc.mCtx.mInDispatchBean.mAbortMsg = r.getString("abort_msg");
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.mAbortMsg = "派車中取消多次，會影響您未來APP派車權益。";
		}

		try {
			svc.mCtx.mTmpPageBean.longitude_span = Double.parseDouble(r.getString("longitude_span"));
		} catch (Exception e) {
			svc.mCtx.mTmpPageBean.longitude_span = 0.06372358;
		}
		
		try {
			svc.mCtx.mTmpPageBean.mMapGpsDistance = Integer.parseInt(r.getString("map_gps_distance"));
		} catch (Exception e) {
			svc.mCtx.mTmpPageBean.mMapGpsDistance = 500;
		}
		
		try {
			// Persists test_user in the BusSetting preferences with a synchronous commit. A
			// missing or non-numeric value leaves the stored value unchanged.
			svc.mCtx.getSharedPreferences("BusSetting", Context.MODE_PRIVATE)
				.edit().putInt("test_user", Integer.parseInt(r.getString("test_user"))).commit();
		} catch (Exception e) {
			svc.mCtx.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).getInt("test_user", 0);
		}
		
		try {
			svc.mCtx.mTmp.prompt_recomm_code = Integer.parseInt(r.getString("prompt_recomm_code"));
		} catch (Exception e) {
			svc.mCtx.mTmp.prompt_recomm_code = 0;
		}
		
		try {
			svc.mCtx.mInDispatchBean.ridecep_dur = Integer.parseInt(r.getString("ridecep_dur"));
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.ridecep_dur = 10;
		}
		
		try {
			svc.mCtx.mInDispatchBean.tip_enable = r.getString("tip_enable");
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.tip_enable = "0";
		}
		
		try {
			// All three tips share one try, so any failure resets all three. For tip_list
			// ["5","15"], tip1 and tip2 are assigned, get(2) throws, and the catch overwrites them
			// with 0, 10 and 20. Numeric entries fail the String cast and also give the defaults.
			svc.mCtx.mInDispatchBean.tip1 = (String) r.getJSONArray("tip_list").get(0);
			svc.mCtx.mInDispatchBean.tip2 = (String) r.getJSONArray("tip_list").get(1);
			svc.mCtx.mInDispatchBean.tip3 = (String) r.getJSONArray("tip_list").get(2);
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.tip1 = "0";
			svc.mCtx.mInDispatchBean.tip2 = "10";
			svc.mCtx.mInDispatchBean.tip3 = "20";
		}
		
		try {
			svc.mCtx.mInDispatchBean.safe_ride_subject = r.getString("safe_ride_subject");
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.safe_ride_subject = "安心乘車訊息發送方式:";
		}
		
		try {
			svc.mCtx.mInDispatchBean.safe_ride_url = r.getString("safe_ride_url");
		} catch (Exception e) {
			svc.mCtx.mInDispatchBean.safe_ride_url = "http://track.example:8084/t/t.html";
		}
		
		try {
			svc.mCtx.mTmp.booking_enable = Integer.parseInt(r.getString("booking_enable"));
		} catch (Exception e) {
			svc.mCtx.mTmp.booking_enable = 0;
		}
		
		try {
			svc.mCtx.mTmp.safe_ride_enable = Integer.parseInt(r.getString("safe_ride_enable"));
		} catch (Exception e) {
			svc.mCtx.mTmp.safe_ride_enable = 0;
		}
	}

	/**
	 * An unparsable error body is ignored; otherwise the base error handler receives the parsed
	 * object.
	 */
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
