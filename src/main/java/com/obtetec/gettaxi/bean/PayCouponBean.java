package com.obtetec.gettaxi.bean;

import org.json.JSONArray;

import java.io.Serializable;

/** A coupon of the member's, as the coupon query (qry_coupon) lists it. */
public class PayCouponBean implements Serializable {
	private String couponId, amount, expiry, callFlag, title, actId;
	private boolean used;

	/** A row of qry_coupon's pkt_o: number, amount, used ("1"), used date, -, expiry, call flag, -, company, activity. */
	public PayCouponBean(JSONArray row) {
		couponId = row.optString(0);
		amount = row.optString(1);
		used = "1".equals(row.optString(2));
		expiry = row.optString(5);
		callFlag = row.optString(6);
		title = row.optString(8);
		actId = row.optString(9);
	}

	public String getCouponId() {
		return couponId;
	}

	public String getAmount() {
		return amount;
	}

	public String getTitle() {
		return title;
	}
}
