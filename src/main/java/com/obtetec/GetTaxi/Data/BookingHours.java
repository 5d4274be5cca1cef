/*
 * Holds one booking-duration choice read from JSON: a display label and a whole number of hours,
 * defaulting to an empty string and 0 when the keys are missing.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookingHours implements Serializable {
    private String display = "";
    private int hours = 0;

    public BookingHours() {
    }

    public String getDisplay() {
        return this.display;
    }

    public int getHours() {
        return this.hours;
    }

    public BookingHours(JSONObject object) {
        this();
        this.display = object.optString("Display");
        this.hours = object.optInt("Hours");
    }
}
