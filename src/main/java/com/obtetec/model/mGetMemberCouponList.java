/*
 * Status, message and the member's own coupons, held under searchMemberCouponList. All are
 * read-only, and the list stays null when nothing fills it.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getMemberCouponList.do.
 */
public class mGetMemberCouponList {
	private String status;
	private String message;
	private List<mGetMemberCouponList_item> searchMemberCouponList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<mGetMemberCouponList_item> getSearchMemberCouponList() {
		return searchMemberCouponList;
	}
}
