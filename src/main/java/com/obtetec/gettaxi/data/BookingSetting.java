/*
 * Reads a booking form's type and title from JSON once; optString gives "" for a missing key, so
 * neither getter returns null.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

import java.io.Serializable;

/** The settings of one booking form: its form type and title. */
public class BookingSetting implements Serializable {
	private final String formType, title;

	public BookingSetting(JSONObject json) {
		formType = json.optString("form_type");
		title = json.optString("title");
	}

	public String getFormType() {
		return formType;
	}

	public String getTitle() {
		return title;
	}
}
