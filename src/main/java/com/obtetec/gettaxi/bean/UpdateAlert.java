/*
 * Builds an alert from JSON: its message, and one button per entry of the buttons array, each with
 * a title and a URL, kept in array order.
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The service's alert to the member (to update the app, say): a message and buttons, each with the URL it opens. */
public class UpdateAlert implements Serializable {
	private final String message;
	private final ArrayList<AlertButtonList> buttons = new ArrayList<AlertButtonList>();

	public static class AlertButtonList implements Serializable {
		private final String title, url;

		AlertButtonList(JSONObject json) {
			title = json.optString("title");
			url = json.optString("url");
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}

	public UpdateAlert(JSONObject json) {
		// optString turns a missing message into an empty string.
		message = json.optString("message");
		JSONArray b = json.optJSONArray("buttons");
		// A missing buttons array gives an alert with no buttons.
		for (int i = 0; b != null && i < b.length(); i++)
			buttons.add(new AlertButtonList(b.optJSONObject(i)));
	}

	public String getMessage() {
		return message;
	}

	public List<AlertButtonList> getButtons() {
		// Returns the held list itself, not a copy.
		return buttons;
	}
}
