/*
 * Holds a fare estimate whose amount, fare text, error message and booking information are fixed
 * at construction and only read back. fare is a primitive int, so it cannot itself mark that no
 * fare exists; errorMessage is the field that carries why there is none.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

/**
 * The fare a booking will cost, fixed before the ride: the amount, its text, or why there is
 * none; and the booking's information as the fare was reckoned for it.
 */
public class PreFare implements Serializable {
	private final int fare;
	private final String fareText, errorMessage, bookInfo;

	public PreFare(int fare, String fareText, String errorMessage, String bookInfo) {
		this.fare = fare;
		this.fareText = fareText;
		this.errorMessage = errorMessage;
		this.bookInfo = bookInfo;
	}

	public int getFare() {
		return fare;
	}

	public String getFareText() {
		return fareText;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getBookInfo() {
		return bookInfo;
	}
}
