/*
 * Adds coupon fields to PayBasicBean, all as strings, including amount, dates and the used flag.
 * PayTaxiReceipt shows the inherited success message from this bean.
 */
package com.obtetec.GetTaxi.bean;

import java.io.Serializable;

public class PayCouponBean extends PayBasicBean implements Serializable{	
	
	private String coupon;//賞贈券代號
	/**
	 * The amount is text here, just like the fare in PayBasicBean.
	 */
	private String amt;//金額
	/**
	 * The end and start dates are stored unparsed, so any comparison between them is up to the
	 * caller.
	 */
	private String edate;//截止日
	private String sdate;//起始日
	private String callflag;
	private String parent;
	private String usedDate;//使用日期
	/**
	 * A String, not a boolean, and it has two accessor pairs that both read and write this one
	 * field.
	 */
	private String isUsed;//是否已使用
	private String actId;//活動ID
	private String mobilePhone;//手機號碼
	/**
	 * A response code that pairs with retmsg, presumably filled from a server reply.
	 */
	private String retid;//回應碼
	private String retmsg;
	private String companyName;
	
	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getRetmsg() {
		return retmsg;
	}
	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}
	public String getRetid() {
		return retid;
	}
	public void setRetid(String retid) {
		this.retid = retid;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getActId() {
		return actId;
	}
	public void setActId(String actId) {
		this.actId = actId;
	}
	/**
	 * Returns the same String as getIsUsed, even though the name looks like a boolean getter.
	 */
	public String isUsed() {
		return isUsed;
	}
	public void setUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getUsedDate() {
		return usedDate;
	}
	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}
	public String getCoupon() {
		return coupon;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getCallflag() {
		return callflag;
	}
	public void setCallflag(String callflag) {
		this.callflag = callflag;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
}
