/*
 * One main category: its id, name and icon URL, with the name and icon shown per row by
 * Adapter_Exchange_Classify. Its subcategory items are Serializable, so the list can be passed on
 * in an Intent.
 */
package com.obtetec.model;

import java.util.List;

/**
 * One main coupon category with its subcategories.
 */
public class mGetCouponCategoryList_item {
	private String categoryID;
	private String categoryName;
	private String categoryItemIMGURL;
	private List<mCouponCategoryList_item> couponSubCategoryList;

	public String getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryItemIMGURL() {
		return categoryItemIMGURL;
	}

	public List<mCouponCategoryList_item> getCouponSubCategoryList() {
		return couponSubCategoryList;
	}
}
