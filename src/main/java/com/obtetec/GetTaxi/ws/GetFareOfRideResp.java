/*
 * Reads the car group, car number and fare of a ride from a JSON reply as strings, each becoming
 * empty when missing; the fare is not parsed as a number.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class GetFareOfRideResp {
    public String mCarGroup;
    public String mCarNo;
    public String mFare;

    public GetFareOfRideResp(JSONObject json) {
        try {
            mCarGroup = json.getString("car_group");
        } catch (Exception e) {
            mCarGroup = "";
        }
        try {
            mCarNo = json.getString("car_no");
        } catch (Exception e) {
            mCarNo = "";
        }
        try {
            mFare = json.getString("fare");
        } catch (Exception e) {
            mFare = "";
        }
    }
}
