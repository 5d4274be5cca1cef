/*
 * Parses partner route entries from JSON into immutable objects holding a route id, name, and
 * on-car and off-car addresses. fromJsonArray converts a whole array, skipping each element that
 * fails to parse and passing its exception to ErrorReporter.report. The result can therefore hold
 * fewer routes than the array, kept in the original order.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;

public class BookingPartnerRoute implements Serializable {
    private final String id;
    private final String name;
    private final String offAddr;
    private final String onAddr;

    /**
     * RouteId and RouteName are required and throw JSONException when missing; both addresses
     * default to an empty string.
     */
    public BookingPartnerRoute(JSONObject object) throws JSONException {
        this.id = object.getString("RouteId");
        this.name = object.getString("RouteName");
        this.onAddr = object.optString("OnCarAddress");
        this.offAddr = object.optString("OffCarAddress");
    }

    public static ArrayList<BookingPartnerRoute> fromJsonArray(JSONArray array) {
        ArrayList<BookingPartnerRoute> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            try {
                BookingPartnerRoute bookingPartnerRoute = new BookingPartnerRoute(array.getJSONObject(i));
                list.add(bookingPartnerRoute);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }
        return list;
    }

    public String getName() {
        return this.name;
    }

    public String getOffAddr() {
        return this.offAddr;
    }

    public String getOnAddr() {
        return this.onAddr;
    }

    /**
     * The only member that exposes the private id.
     */
    @Override
    public String toString() {
        return "BookingPartnerRoute{id='" + this.id + "', name='" + this.name + "', onAddr='" + this.onAddr + "', offAddr='" + this.offAddr + "'}";
    }
}
