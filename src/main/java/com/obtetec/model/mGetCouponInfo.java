/*
 * Holds the detail data for a single coupon: its type and count as ints, its store and coupon
 * identifiers, text fields such as name, expiration, description, spec and note, an image URL, and
 * a status and message pair. Every accessor stores or returns its field unchanged, and nothing
 * here validates or links the fields to one another.
 */
package com.obtetec.model;

public class mGetCouponInfo {
	private int couponType; // 優惠券類型
	/**
	 * An int here, while the list and member classes keep their coupon counts as Strings, so
	 * values copied between them need conversion; it reads 0 until set.
	 */
	private int couponCount;
	
	private String couponClauseInfo; // 促銷說明
	private String storeID; // 商家ID
	private String couponID; // 優惠券ID
	private String couponName; // 優惠券名稱
	private String storeName; // 商家名稱
	/**
	 * Points are kept as a String, so the caller must parse them before doing any arithmetic.
	 */
	private String couponExchangePoint; // 兌換點數
	private String nearbyStoreName; // 最近商家名稱
	private String couponExpiration; // 優惠券使用期限
	private String couponDescription; // 優惠券描述
	private String couponSpec;
	private String couponImgURL; // 優惠券圖片URL

	private String couponNote;

	/**
	 * Status and message are only carried alongside the coupon fields; nothing in this class reads
	 * or interprets them.
	 */
	private String status;
	private String message;


	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getCouponImgURL() {
		return couponImgURL;
	}

	public void setCouponImgURL(String couponImgURL) {
		this.couponImgURL = couponImgURL;
	}

	public String getCouponClauseInfo() {
		return couponClauseInfo;
	}

	public void setCouponClauseInfo(String couponClauseInfo) {
		this.couponClauseInfo = couponClauseInfo;
	}

	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public String getCouponID() {
		return couponID;
	}

	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getCouponExchangePoint() {
		return couponExchangePoint;
	}

	public void setCouponExchangePoint(String couponExchangePoint) {
		this.couponExchangePoint = couponExchangePoint;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public int getCouponType() {
		return couponType;
	}
	
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	
	public String getNearbyStoreName() {
		return nearbyStoreName;
	}

	public void setNearbyStoreName(String nearbyStoreName) {
		this.nearbyStoreName = nearbyStoreName;
	}

	public String getCouponExpiration() {
		return couponExpiration;
	}

	public void setCouponExpiration(String couponExpiration) {
		this.couponExpiration = couponExpiration;
	}

	public String getCouponDescription() {
		return couponDescription;
	}

	public void setCouponDescription(String couponDescription) {
		this.couponDescription = couponDescription;
	}

	public String getCouponSpec() {
		return couponSpec;
	}

	public void setCouponSpec(String couponSpec) {
		this.couponSpec = couponSpec;
	}

	public String getCouponNote() {
		return couponNote;
	}

	public void setCouponNote(String couponNote) {
		this.couponNote = couponNote;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
