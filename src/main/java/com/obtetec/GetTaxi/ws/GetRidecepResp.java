/*
 * Reads the ride_cep string from a JSON reply and falls back to an empty string when it cannot be
 * read.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetRidecepResp {
    public String ride_cep;

    public GetRidecepResp(JSONObject json) {
        try {
            ride_cep = json.getString("ride_cep");
        } catch (Exception e) {
            ride_cep = "";
        }
    }
}
