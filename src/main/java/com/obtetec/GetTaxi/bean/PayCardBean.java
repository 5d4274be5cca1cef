/*
 * Adds card payment fields to PayBasicBean, all stored as strings. getExpiredState works out from
 * the MMyy expiry text whether the card's last valid month has already passed.
 */
package com.obtetec.GetTaxi.bean;

import java.io.Serializable;

public class PayCardBean extends PayBasicBean implements Serializable{

	/**
	 * Pins the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String cardType;//刷卡類別
	private String cardNum;//卡號
	private String cardLimitDate;//到期日
	private String cardAuthNum;//授權號碼
	private String costid;//刷卡號碼
	private String action;//賣單類別
	private String encodeNum; //賣單加密後號碼
	
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardLimitDate() {
		return cardLimitDate;
	}
	public void setCardLimitDate(String cardLimitDate) {
		this.cardLimitDate = cardLimitDate;
	}
	public String getCardAuthNum() {
		return cardAuthNum;
	}
	public void setCardAuthNum(String cardAuthNum) {
		this.cardAuthNum = cardAuthNum;
	}
	public String getCostid() {
		return costid;
	}
	public void setCostid(String costid) {
		this.costid = costid;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getEncodeNum() {
		return encodeNum;
	}
	public void setEncodeNum(String encodeNum) {
		this.encodeNum = encodeNum;
	}
	


	/** 1 once the card's last month (cardLimitDate, MMyy) is over, else 0. */
	public int getExpiredState() {
		// Null or any length other than four counts as not expired (0), so a malformed date never
		// marks a card as expired.
		if (cardLimitDate == null || cardLimitDate.length() != 4)
			return 0;
		// Turns MMyy into yyMM so that string comparison orders by year first: "1225" becomes
		// "2512". Expiry text equal to the current month gives 0, so a card stays valid through
		// its final month; two-digit years only compare correctly within one century.
		String yymm = cardLimitDate.substring(2) + cardLimitDate.substring(0, 2);
		return yymm.compareTo(new java.text.SimpleDateFormat("yyMM").format(new java.util.Date())) < 0 ? 1 : 0;
	}
}
