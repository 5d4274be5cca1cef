package com.obtetec.gettaxi.data;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/** A place of a trip: its address text, its point, and the name it goes by. */
public class Address implements Serializable {
	private String addressText, name, detail = "", type;
	private final double latitude, longitude;
	private BookingInfo bookingInfo;
	private boolean saved;

	/** What a booking place says of the booking; only booking places carry it. */
	public static class BookingInfo implements Serializable {
		private String carType;

		public String getCarType() {
			return carType;
		}
	}

	public Address(String addressText, LatLng latLng) {
		this.addressText = addressText;
		latitude = latLng.latitude;
		longitude = latLng.longitude;
	}

	/**
	 * A result of Google's geocoding or place APIs: its formatted address less the country, its
	 * point, the establishment or place name, and the street number as its detail.
	 */
	public static Address fromGoogle(JSONObject result) {
		JSONObject at = result.optJSONObject("geometry").optJSONObject("location");
		Address a = new Address(result.optString("formatted_address").replaceFirst("^台灣", ""),
				new LatLng(at.optDouble("lat"), at.optDouble("lng")));
		a.name = result.optString("name", null);
		JSONArray parts = result.optJSONArray("address_components");
		for (int i = 0; parts != null && i < parts.length(); i++) {
			JSONObject part = parts.optJSONObject(i);
			String types = part.optJSONArray("types").toString();
			if (types.contains("\"establishment\"") && a.name == null)
				a.name = part.optString("long_name");
			else if (types.contains("\"street_number\""))
				a.detail = part.optString("long_name");
		}
		return a;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public String getAddressText() {
		return addressText;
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

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
