/*
 * Wraps a ride-status reply by reading the handle and ride_stat strings from a JSON object, using
 * an empty string for either one that is missing or cannot be read.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetRideStatResp {
    public String handle;
    public String ride_stat;

    public GetRideStatResp(JSONObject json) {
        try {
            handle  = json.getString("handle");
        } catch (Exception e) {
            handle = "";
        }
        try {
            ride_stat  = json.getString("ride_stat");
        } catch (Exception e) {
            ride_stat = "";
        }
    }
}
