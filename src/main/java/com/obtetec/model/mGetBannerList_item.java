/*
 * Holds one banner entry: its image URL, a target url, several related identifiers and an int
 * linkType, all stored and returned as given with no checks.
 */
package com.obtetec.model;

public class mGetBannerList_item {
	private String marqueeImgURL;
	private String url;
	private String couponID;
	private String storeID;
	private String categoryID;
	private String subCategoryID;
	private String activeID;
	/**
	 * A primitive int that reads 0 until set; nothing in this class ties its value to which of the
	 * ID or url fields are filled.
	 */
	private int linkType;

	public int getLinkType() {
		return linkType;
	}
	
	public void setLinkType(int linkType) {
		this.linkType = linkType;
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
	
	public String getCategoryID() {
		return categoryID;
	}
	
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	
	public String getSubCategoryID() {
		return subCategoryID;
	}
	
	public void setSubCategoryID(String subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	
	public String getActiveID() {
		return activeID;
	}
	
	public void setActiveID(String activeID) {
		this.activeID = activeID;
	}
	
	public String getMarqueeImgURL() {
		return marqueeImgURL;
	}
	
	public void setMarqueeImgURL(String marqueeImgURL) {
		this.marqueeImgURL = marqueeImgURL;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
