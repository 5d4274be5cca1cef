/*
 * Holds the payment fields shared by PayCardBean and PayCouponBean, and it is Serializable so that
 * subclass instances can be serialized. Almost every value, fare included, is a String, so
 * formatting and parsing are left to callers. The static getDate helper returns today's date as
 * text.
 */
package com.obtetec.GetTaxi.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayBasicBean implements Serializable{
	
	private String business;//業別
	private String payMethod;//支付方式
	/**
	 * Kept as an int, separate from the String payMethod; the values it can take are not defined
	 * here.
	 */
	private int payMethodUI;//支付方式UI範例
	private String carGroup;//車隊
	private String id;//內部id
	private String carLicenseNum;//車牌號碼
	private String takeTaxiDate;//上車日期
	private String carNo;//車牌編號
	/**
	 * Stored as text, so PayTaxiReceipt can put it straight into a TextView.
	 */
	private String fare;//車資
	private String memo;//備註
	private String failedReason;//失敗原因
	private String successMsg;//成功訊息
	/**
	 * Two separate history identifiers, one for the row and one for the work order, each set on
	 * its own.
	 */
	private String historyRowID;//歷史記錄id
	private String historyWorkID;//歷史記錄id
	/**
	 * Stored as an int; the values that grant or refuse coupon use are not defined here.
	 */
	private int couponAllow;//是否被允許抵用賞贈券
	
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	public int getPayMethodUI() {
		return payMethodUI;
	}
	public void setPayMethodUI(int payMethodUI) {
		this.payMethodUI = payMethodUI;
	}
	public String getCarGroup() {
		return carGroup;
	}
	public void setCarGroup(String carGroup) {
		this.carGroup = carGroup;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCarLicenseNum() {
		return carLicenseNum;
	}
	public void setCarLicenseNum(String carLicenseNum) {
		this.carLicenseNum = carLicenseNum;
	}
	public String getTakeTaxiDate() {
		return takeTaxiDate;
	}
	public void setTakeTaxiDate(String takeTaxiDate) {
		this.takeTaxiDate = takeTaxiDate;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getFailedReason() {
		return failedReason;
	}
	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}
	public String getSuccessMsg() {
		return successMsg;
	}
	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}
	public String getHistoryRowID() {
		return historyRowID;
	}
	public void setHistoryRowID(String historyRowID) {
		this.historyRowID = historyRowID;
	}
	public String getHistoryWorkID() {
		return historyWorkID;
	}
	public void setHistoryWorkID(String historyWorkID) {
		this.historyWorkID = historyWorkID;
	}
	public int getCouponAllow() {
		return couponAllow;
	}
	public void setCouponAllow(int couponAllow) {
		this.couponAllow = couponAllow;
	}
	
	/**
	 * Builds a new formatter on every call, so no formatter state is shared between threads. The
	 * pattern gives a four-digit year and a zero-padded month and day separated by slashes, using
	 * the device's default time zone and locale.
	 */
	public static String getDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date());
	}
	
}
