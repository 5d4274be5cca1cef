/*
 * Status, message and the list of coupons in the reply, all read-only with no setters.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getCouponList.do.
 */
public class mGetCouponList {
	private String status;
	private String message;
	private List<mGetCouponList_item> couponsList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<mGetCouponList_item> getCouponsList() {
		return couponsList;
	}
}
