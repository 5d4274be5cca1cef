/*
 * Holds a coupon subcategory's id and name as read-only values. With no setters, the fields are
 * set only by whatever deserialises the object.
 */
package com.obtetec.model;

import java.io.Serializable;

/**
 * One coupon subcategory. Serializable because a list of them travels in an Intent.
 */
public class mCouponCategoryList_item implements Serializable {
	/**
	 * Fixed so that instances serialised into an Intent still read back after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String subCategoryID;
	private String subCategoryName;

	public String getSubCategoryID() {
		return subCategoryID;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}
}
