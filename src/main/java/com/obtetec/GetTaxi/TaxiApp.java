/*
 * Application subclass that holds the session state in public mutable fields, reachable anywhere
 * through g() or getAppContext() once onCreate has run. Screens, the service and the parsers read
 * and write these fields directly, with no synchronisation. This is how login, member, dispatch,
 * payment and banner data pass between screens; CaptureActivity, for example, writes
 * mTmpPayBean.QRCode here.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.Data.MemberProfile;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.bean.TmpInDispatchBean;
import com.obtetec.GetTaxi.bean.TmpPageBean;
import com.obtetec.GetTaxi.bean.TmpPayBean;
import com.obtetec.application.Global;

import java.util.ArrayList;
import java.util.Date;

/**
 * The application: the session's state, shared by every screen, the service and the parsers.
 */
public class TaxiApp extends Global {
	/** WebService's first URL. */
	public static String url = "http://www.taxi.example:8086/api/index.py";
	/** The taxi service's URLs, tried in order; [0] takes the commands. */
	public static String[] url0 = { url };
	/** The banner URLs: queryvehicleout, queryvehiclewait, queryvehicleoutnew, queryadhorizontalnew. */
	public static String[] mViewPager = {
		"http://ad-content.example/banner",
		"http://ad-content.example/banner",
		"http://ad-content.example/banner",
		"http://ad-content.example/banner" };

	/**
	 * Set in onCreate and null before it, for example while content providers are being created.
	 */
	private static TaxiApp sApp;

	/**
	 * Not created in this class.
	 */
	public WebService webService;
	/**
	 * These beans are created with the application and live as long as the process; this class
	 * never replaces them.
	 */
	public TmpVar mTmp = new TmpVar();
	public TmpInDispatchBean mInDispatchBean = new TmpInDispatchBean();
	public TmpPageBean mTmpPageBean = new TmpPageBean();
	public TmpPayBean mTmpPayBean = new TmpPayBean();
	public MemberProfile mbrProfile;
	public MemberAddr[] mbrAddr;
	public HistoryItem historyItem;
	public ArrayList<RidecepBean> rideceplist = new ArrayList<RidecepBean>();
	public LatLng savePoint;
	public Date enterprise_retry, historyReferenceDate;

	public String phone, password, group, phoneB002, passwordB002, phoneB006, passwordB006;
	public String phoneEnc, phoneMasked, handle, outPrefix, uuid;
	public String mDevString, mVersionCode, mVersionName, mRegistrationId, mEnterpriseId;
	public String workId, cmd, cmdAgreeWorkId, gmapWorkId, mid, currentTab, delay, forecast_time;
	public String agentPh, driverPh, address, des, saveAddr, saveRoad;
	public String payMethod, business, coupon, amt, edate, cardno, reserveDate;
	public String nfcAddress, nfcMemo;
	public String b003phone_text, b003phone_help, b003logo_text, b003logo_help;
	public String[] imgUrls, linkType, linkUrls;

	/**
	 * The ints start at 0.
	 */
	public int enterprise_count, areaListPreferPos, PAY_METHOD_UI;
	/**
	 * Starts at 17 until a screen stores another value.
	 */
	public float saveZoomLevel = 17;

	public boolean loginOk, isInit, autoLogin, isDiscount, isLoginAgain, dontDirectLogin;
	/**
	 * cbRemember and IsSimExist start true; every other boolean starts false.
	 */
	public boolean cbRemember = true;
	public boolean IsSimExist = true;
	public boolean telephonyFeature;
	public boolean history_date, mainTab, isGmaploc, gmapRelocate, gmapReserveInit, gmapFrameInit;
	public boolean isInDispatch, init, isNewCard, isCard, couponAllow, isReserve, nfc;
	public boolean system_setting_changed;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		// Read once at start-up; the device feature does not change while the process runs.
		telephonyFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static Context getAppContext() {
		return sApp;
	}

	public static TaxiApp g() {
		return sApp;
	}

	/** Screens report coming to the front and leaving it; nothing in this version acts on it. */
	public static void fgDispatchOnResume(Activity a) {
	}

	public static void fgDispatchOnPause(Activity a) {
	}
}
