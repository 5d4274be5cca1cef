/*
 * Holds the detail data for a coupon the member owns: the coupon and store fields shared with
 * mGetCouponInfo, plus a transport status, a code serial and code type, a separate int count, and
 * a status and message pair. Every accessor stores or returns its field unchanged, with no
 * validation or conversion.
 */
package com.obtetec.model;

public class mGetMemberCouponInfo {
	/**
	 * Shipping state is kept as free text; nothing in this class restricts which values it takes.
	 */
	private String transportStatus;
	/**
	 * The serial and its type are independent Strings; setting one never updates the other.
	 */
	private String codeSN;
	private String codeType;
	private String storeID;
	private String couponID;
	private String couponExchangePoint;
	/**
	 * Unlike mGetCouponInfo, the coupon count is a String here and sits beside the separate int
	 * count field.
	 */
	private String couponCount;
	private String couponClauseInfo;
	private String couponName;
	private String storeName;
	private String nearbyStoreName;
	private String couponExpiration;
	private String couponDescription;
	private String couponSpec;
	private String couponNote;
	private String status;
	private String message;
	private String couponImgURL;
	
	/**
	 * A primitive int that reads 0 until set, so an unset record cannot be told apart from type 0.
	 */
	private int couponType; // 優惠券類型
	/**
	 * Independent of couponCount: the two fields are set and read separately, and nothing keeps
	 * them equal.
	 */
	private int count;

	public String getTransportStatus() {
		return transportStatus;
	}
	
	public void setTransportStatus(String transportStatus) {
		this.transportStatus = transportStatus;
	}
	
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

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	
	public String getCodeSN() {
		return codeSN;
	}

	public void setCodeSN(String codeSN) {
		this.codeSN = codeSN;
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

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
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

	/**
	 * Returns 0 until setCount is called.
	 */
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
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
