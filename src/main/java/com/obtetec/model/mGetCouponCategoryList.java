/*
 * Status, message and the main coupon categories, each with its subcategories, which is the kind
 * of list Adapter_Exchange_Classify shows.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getCouponCategoryList.do. count is the number of entries in couponCategoryList.
 */
public class mGetCouponCategoryList {
	private String status;
	private String message;
	/**
	 * An int, so a missing count reads 0, while a missing list reads null.
	 */
	private int count;
	private List<mGetCouponCategoryList_item> couponCategoryList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public int getCount() {
		return count;
	}

	public List<mGetCouponCategoryList_item> getCouponCategoryList() {
		return couponCategoryList;
	}
}
