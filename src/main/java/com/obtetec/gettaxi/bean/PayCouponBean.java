/*
 * Parses one coupon row of qry_coupon by position, and carries flags that the caller sets to say
 * whether the coupon may be used on this call. The three booleans start true, so a coupon counts
 * as usable until a setter clears one, and disableMessage explains a cleared flag. The receive key
 * and the dynamic flags always read as empty.
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * A coupon of the member's, as the coupon query (qry_coupon) lists it: its id, title, amount and
 * flag (the letter of the calls it may pay), and whether it may be used for this call: in its
 * region (else why not), on a busy business, for the flags the call allows.
 */
public class PayCouponBean implements Serializable {
	/**
	 * Only flag has no initial value, so a bean made with the no-argument constructor returns null
	 * from getFlag and getCallFlag.
	 */
	private String couponId = "", title = "", amount = "", flag, description = "", disableMessage = "", actId = "";
	private boolean busyAllowed = true, regionEnabled = true, flagEnabled = true;

	public PayCouponBean() {
	}

	/** A row of qry_coupon's pkt_o: number, amount, used ("1"), used date, -, expiry, call flag, -, company, activity. */
	public PayCouponBean(JSONArray row) {
		// optString gives "" for a missing position; columns 2 to 5 and column 7 are not kept.
		couponId = row.optString(0);
		amount = row.optString(1);
		flag = row.optString(6);
		title = row.optString(8);
		actId = row.optString(9);
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	/**
	 * Reads the same field as getCouponId.
	 */
	public String getId() {
		return couponId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public String getFlag() {
		return flag;
	}

	public String getCallFlag() {
		return flag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isBusyAllowed() {
		return busyAllowed;
	}

	public void setBusyAllowed(boolean allowed) {
		busyAllowed = allowed;
	}

	public boolean isRegionEnabled() {
		return regionEnabled;
	}

	public void setRegionEnabled(boolean enabled) {
		regionEnabled = enabled;
	}

	public boolean isFlagEnabled() {
		return flagEnabled;
	}

	public void setFlagEnabled(boolean enabled) {
		flagEnabled = enabled;
	}

	public String getDisableMessage() {
		return disableMessage;
	}

	public void setDisableMessage(String message) {
		disableMessage = message;
	}

	/** The receive key, dynamic flags and zone of a coupon of the later version's service; this service's have none. */
	public String getReceiveKey() {
		return "";
	}

	public String getDynamicFlag() {
		return "";
	}

	public String getDynamicFlagFlag() {
		return "";
	}

	/** The activity the coupon belongs to, its zone. */
	public String getZoneId() {
		// Returns the activity id taken from column 9.
		return actId;
	}
}
