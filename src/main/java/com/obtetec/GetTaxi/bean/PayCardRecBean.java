/*
 * Carries the card-payment side of one ride as plain strings, on top of the fields PayBasicBean
 * already holds: the trade's date, state, amount and card, and the coupon's code, expiry and use.
 * Every field starts null, and its getter and setter only store and return it, with no parsing or
 * checks.
 */
package com.obtetec.GetTaxi.bean;

/**
 * A ride's basic record joined with its card trade record (PayDB CreditCardRec) and, when used, its coupon.
 */
public class PayCardRecBean extends PayBasicBean {

	private String tradeDate;//交易日期
	private String tradeState;//交易狀態
	/**
	 * Kept as text, and nothing here checks that it is a number, so a caller that sums or compares
	 * amounts parses them itself.
	 */
	private String amt;//金額
	private String cardNum;//卡號
	private String coupon;//賞贈券代號
	private String edate;//截止日
	private String isUsed;//是否已使用
	private String usedDate;//使用日期
	private String mobilePhone;//手機號碼

	public String getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getTradeState() {
		return tradeState;
	}
	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCoupon() {
		return coupon;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public String getEdate() {
		return edate;
	}
	public void setEdate(String edate) {
		this.edate = edate;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getUsedDate() {
		return usedDate;
	}
	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
