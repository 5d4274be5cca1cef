/*
 * Models a trip place built in two ways: from a geocoding or place result through fromGoogle, or
 * field by field by Gson when History reads a stored trip back. The point is kept as two doubles,
 * so getLatLng builds a new LatLng on every call and setLatLng copies the two values in. A place
 * counts as resolved only once its district is set. getDisplayName falls back from the name to the
 * address text.
 */
package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/** A place of a trip: its address text, its point, and the name it goes by. */
public class Address implements Serializable {
	/**
	 * detail starts as "" so it can be shown without a null check; the other strings stay null
	 * until set, and a null district is what isResolved reads as unresolved.
	 */
	private String addressText, name, detail = "", type, district, airport;
	private double latitude, longitude;
	private BookingInfo bookingInfo;
	private Landmark landmark;
	private boolean saved;

	/** What a booking place says of the booking; only booking places carry it. */
	public static class BookingInfo implements Serializable {
		private String carType;

		public String getCarType() {
			return carType;
		}
	}

	/** A special pickup point a place belongs to (an airport's landmark): its code. */
	public static class Landmark implements Serializable {
		private String code;

		public String getCode() {
			return code;
		}
	}

	/**
	 * Copies the two coordinates out of latLng at once, so later changes to the caller's object do
	 * not reach this place.
	 */
	public Address(String addressText, LatLng latLng) {
		this.addressText = addressText;
		latitude = latLng.latitude;
		longitude = latLng.longitude;
	}

	/** A point of a booking's order: its address, point, name, postal code, city and district. */
	public Address(String addressText, LatLng latLng, String name, String postalCode, String city, String district) {
		// Delegates the text and point to the two-argument constructor, then sets name and
		// district; with a non-null district the place counts as resolved at once.
		this(addressText, latLng);
		this.name = name;
		this.district = district;
	}

	/**
	 * A result of Google's geocoding or place APIs: its formatted address less the country, its
	 * point, the establishment or place name, the street number as its detail, its district, and
	 * for an airport its name.
	 */
	public static Address fromGoogle(JSONObject result) {
		// optJSONObject returns null for a missing key, so a result without geometry or location
		// throws NullPointerException on the next call.
		JSONObject at = result.optJSONObject("geometry").optJSONObject("location");
		// The pattern is anchored with ^, so 台灣 is removed only at the very start of the text; an
		// address that does not begin with it is kept whole.
		Address a = new Address(result.optString("formatted_address").replaceFirst("^台灣", ""),
				new LatLng(at.optDouble("lat"), at.optDouble("lng")));
		// The null fallback leaves name null when the result has no name, which is what lets an
		// establishment component fill it below.
		a.name = result.optString("name", null);
		JSONArray parts = result.optJSONArray("address_components");
		// Components are read in order; a later street number or level-3 area overwrites an
		// earlier one, while the establishment name is taken only while name is still null.
		for (int i = 0; parts != null && i < parts.length(); i++) {
			JSONObject part = parts.optJSONObject(i);
			// Types are matched on the array's JSON text with the quotes included, so a type is
			// found only as a whole entry and not as part of a longer one.
			String types = part.optJSONArray("types").toString();
			if (types.contains("\"establishment\"") && a.name == null)
				a.name = part.optString("long_name");
			else if (types.contains("\"street_number\""))
				a.detail = part.optString("long_name");
			else if (types.contains("\"administrative_area_level_3\""))
				a.district = part.optString("long_name");
		}
		JSONArray types = result.optJSONArray("types");
		// Runs after the loop, so the airport gets the final name, which may come from an
		// establishment component, or null when neither source gave a name.
		if (types != null && types.toString().contains("\"airport\""))
			a.airport = a.name;
		return a;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public void setLatLng(LatLng latLng) {
		latitude = latLng.latitude;
		longitude = latLng.longitude;
	}

	public String getAddressText() {
		return addressText;
	}

	/** The name a row shows: the place's name, or its address. */
	public String getDisplayName() {
		// An empty name counts as missing: a name of "" with address text "A" shows "A".
		return name != null && name.length() > 0 ? name : addressText;
	}

	/** Resolved once a geocoder has placed it in its district. */
	public boolean isResolved() {
		return district != null;
	}

	public String getDistrict() {
		return district;
	}

	/** The airport's name when the place is one, else null. */
	public String getAirport() {
		return airport;
	}

	/** Only a booking may start here (not set for the places the geocoders give). */
	public boolean isReserveOnly() {
		return false;
	}

	public boolean isBookingOnly() {
		return false;
	}

	public void setAddressText(String addressText) {
		this.addressText = addressText;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The street number, "" when the address has none. */
	public String getDetail() {
		return detail;
	}

	public String getType() {
		return type;
	}

	public BookingInfo getBookingInfo() {
		return bookingInfo;
	}

	/** The landmark the place belongs to; the geocoders' places belong to none. */
	public Landmark getLandmark() {
		return landmark;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
