/*
 * Status and message of a coupon exchange, read-only, with no setters.
 */
package com.obtetec.model;

/**
 * Reply of exchangeCoupon.do.
 */
public class mExchangeCoupon {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
