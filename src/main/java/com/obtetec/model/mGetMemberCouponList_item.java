/*
 * Holds one row of the member's coupon list: coupon and store display data, exchange points,
 * ticket and order identifiers, and int type and exchange-status fields, all exposed through plain
 * accessors.
 */
package com.obtetec.model;

public class mGetMemberCouponList_item {
	private int couponType; // 優惠券類型
	/**
	 * A primitive int, so it reads 0 until set; this class attaches no meaning to any particular
	 * value.
	 */
	private int couponExchangeStatus; 
	
	private String couponImgURL;
	private String couponID;
	private String storeName;
	private String couponName;
	private String couponExchangePoint;
	/**
	 * Ticket and order identifiers are separate Strings with no link enforced between them.
	 */
	private String ticketID;
	private String ordersID;
	
	public String getTicketID() {
		return ticketID;
	}
	
	public void setTicketID(String ticketID) {
		this.ticketID = ticketID;
	}
	
	public String getOrdersID() {
		return ordersID;
	}
	
	public void setOrdersID(String ordersID) {
		this.ordersID = ordersID;
	}
	
	public String getCouponID() {
		return couponID;
	}
	
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	public String getCouponImgURL() {
		return couponImgURL;
	}
	
	public void setCouponImgURL(String couponImgURL) {
		this.couponImgURL = couponImgURL;
	}
	
	public String getStoreName() {
		return storeName;
	}
	
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public String getCouponName() {
		return couponName;
	}
	
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	
	public String getCouponExchangePoint() {
		return couponExchangePoint;
	}
	
	public void setCouponExchangePoint(String couponExchangePoint) {
		this.couponExchangePoint = couponExchangePoint;
	}
	
	public int getCouponExchangeStatus() {
		return couponExchangeStatus;
	}

	public void setCouponExchangeStatus(int couponExchangeStatus) {
		this.couponExchangeStatus = couponExchangeStatus;
	}
	
	public int getCouponType() {
		return couponType;
	}
	
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
}
