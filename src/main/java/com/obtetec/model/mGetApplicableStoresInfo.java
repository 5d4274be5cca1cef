/*
 * A store's name and image URL together with its applicable branches, plus the reply's status and
 * message. Every field is read-only and stays null when the reply lacks it.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getApplicableStoresInfo.do. The branch list comes under the key couponCategoryList.
 */
public class mGetApplicableStoresInfo {
	private String status;
	private String message;
	private String storeName;
	private String storeImgURL;
	private List<mGetApplicableStoresInfo_item> couponCategoryList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreImgURL() {
		return storeImgURL;
	}

	public List<mGetApplicableStoresInfo_item> getCouponCategoryList() {
		return couponCategoryList;
	}
}
