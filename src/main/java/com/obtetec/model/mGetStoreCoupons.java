/*
 * A store's name and image URL with the coupons it offers, plus status and message. It has the
 * same store header as mGetApplicableStoresInfo, but with coupons instead of branches.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getStoreCoupons.do: one store and its coupons.
 */
public class mGetStoreCoupons {
	private String status;
	private String message;
	private String storeName;
	private String storeImgURL;
	private List<mGetStoreCoupons_item> storeCouponsList;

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

	public List<mGetStoreCoupons_item> getStoreCouponsList() {
		return storeCouponsList;
	}
}
