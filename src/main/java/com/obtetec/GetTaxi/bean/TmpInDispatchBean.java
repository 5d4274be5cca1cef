/*
 * Holds dispatch screen state in public mutable fields with no accessors, so every reader and
 * writer shares one instance's values directly.
 */
package com.obtetec.GetTaxi.bean;

import com.obtetec.GetTaxi.GmapMainBean;

import java.util.ArrayList;

public class TmpInDispatchBean {

	public ArrayList<GmapMainBean> gmapList;
	public String tip_enable,tip1,tip2,tip3,call_lat,call_lng,call_address;
	public String safe_ride_url,safe_ride_subject;
	/**
	 * Defaults to true, so use is allowed until something sets it to false.
	 */
	public boolean mAllowUse = true;//是否允許使用
	public String gmapListStatus;//調整司機車標的狀態
	public String tmpWorkid;//暫存workid
	public boolean pushToRefresh;
	/**
	 * Starts as an empty string rather than null, so equals checks on it are safe before it is
	 * assigned.
	 */
	public String pushArrived = "";//是否已在叫車完成進入地圖畫面時收到已抵達推播
	public String mAbortMsg;
	public String mCancelMsg;
	public boolean showAgain = false;
	public PayBasicBean mPayBasicBean;
	public PayCardRecBean mPayCardRecBean;
	public PayCouponBean mPayCouponBean;
	public PayDetailBean mPayDetailBean;
	/**
	 * Defaults to 10; the unit is not defined here.
	 */
	public int ridecep_dur = 10;

}
