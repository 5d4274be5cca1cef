/*
 * Copies a booking's id, state and time from one list entry's JSON into final fields; each is ""
 * when its key is missing, so callers always get a string.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A booking of the member's, as the booking lists give it: its id, state and time. */
public class BookingState implements Serializable {
	private final String id, state, time;

	public BookingState(JSONObject json) {
		id = json.optString("id");
		state = json.optString("state");
		time = json.optString("time");
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getTime() {
		return time;
	}
}
