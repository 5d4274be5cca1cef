/*
 * Holds one coupon in a store's coupon list: its ID, image URL, name, exchange points and count.
 * Each value is a String stored and returned unchanged.
 */
package com.obtetec.model;

public class mGetStoreCoupons_item {
	private String couponID;
	private String couponImgURL;
	private String couponName;
	private String couponExchangePoint;
	/**
	 * The count is a String, as in mGetCouponList_item, so it must be parsed before any numeric
	 * comparison.
	 */
	private String couponCount;
	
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

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

}
