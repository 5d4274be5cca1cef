/*
 * Holds one row of a coupon list, combining store data (ID, name, image URL, coupon count, branch
 * distance) with coupon data (ID, name, count, exchange points) and an alwaysTop flag. Every
 * accessor is a plain pass-through.
 */
package com.obtetec.model;

public class mGetCouponList_item {
	private String storeID;
	private String storeName;
	private String storeImgURL;
	/**
	 * Both counts here are Strings, unlike the int couponCount in mGetCouponInfo.
	 */
	private String storeCouponsCount;
	private String couponID;
	private String couponCount;
	private String couponExchangePoint;
	/**
	 * A Boolean wrapper, so it stays null until set, and unboxing getAlwaysTop() into a boolean
	 * before then throws a NullPointerException.
	 */
	private Boolean alwaysTop;
	private String couponName;
	/**
	 * A primitive double that reads 0.0 until setStoreBranchDistance is called.
	 */
	private double storeBranchDistance;
	
	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreImgURL() {
		return storeImgURL;
	}

	public void setStoreImgURL(String storeImgURL) {
		this.storeImgURL = storeImgURL;
	}

	public String getStoreCouponsCount() {
		return storeCouponsCount;
	}

	public void setStoreCouponsCount(String storeCouponsCount) {
		this.storeCouponsCount = storeCouponsCount;
	}

	public Boolean getAlwaysTop() {
		return alwaysTop;
	}
	
	public void setAlwaysTop(Boolean alwaysTop) {
		this.alwaysTop = alwaysTop;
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

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	public String getStoreID() {
		return storeID;
	}
	
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public double getStoreBranchDistance() {
		return storeBranchDistance;
	}

	public void setStoreBranchDistance(double storeBranchDistance) {
		this.storeBranchDistance = storeBranchDistance;
	}
	
}
