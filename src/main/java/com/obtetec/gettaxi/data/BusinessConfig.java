/*
 * Parses the business_info object once, in the constructor, into the business list and a few
 * booking and region settings; after that every access is read-only. A null info is replaced by an
 * empty object, so each field still gets its empty or false value: no businesses, multi car off,
 * bookings open and an empty message. The region flag messages keep the key order of the JSON
 * iterator in a LinkedHashMap.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The later version's businesses and settings, as the login reply gives them under business_info:
 * list (the businesses, see Business), multi_car ("1": several calls at a time), booking_blocked
 * ("1": no bookings) with booking_message, region_flags (by coupon flag, why it can't be used
 * here). A login without it has no businesses.
 */
public class BusinessConfig {
	private final ArrayList<Business> businessList = new ArrayList<Business>();
	private final MultiCarSetting multiCarSetting;
	private final boolean bookingBlocked;
	private final String bookingMessage;
	private final LinkedHashMap<String, String> regionFlagMessages = new LinkedHashMap<String, String>();

	public static class MultiCarSetting {
		private final boolean enabled;

		MultiCarSetting(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	public BusinessConfig(JSONObject info) {
		if (info == null)
			info = new JSONObject();
		JSONArray list = info.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++)
			businessList.add(new Business(list.optJSONObject(i)));
		multiCarSetting = new MultiCarSetting("1".equals(info.optString("multi_car")));
		bookingBlocked = "1".equals(info.optString("booking_blocked"));
		bookingMessage = info.optString("booking_message");
		JSONObject flags = info.optJSONObject("region_flags");
		// The iterator is null when region_flags is missing, and the loop condition checks that
		// before calling hasNext.
		for (Iterator<String> i = flags == null ? null : flags.keys(); i != null && i.hasNext();) {
			String flag = i.next();
			regionFlagMessages.put(flag, flags.optString(flag));
		}
	}

	public ArrayList<Business> getBusinessList() {
		return businessList;
	}

	public Business getBusiness(int index) {
		// The index must lie within the list; get throws IndexOutOfBoundsException otherwise, even
		// for index 0 on an empty list.
		return businessList.get(index);
	}

	public LinkedHashMap<String, String> getRegionFlagMessages() {
		return regionFlagMessages;
	}

	public MultiCarSetting getMultiCarSetting() {
		return multiCarSetting;
	}

	public boolean isBookingBlocked() {
		return bookingBlocked;
	}

	public String getBookingMessage() {
		return bookingMessage;
	}
}
