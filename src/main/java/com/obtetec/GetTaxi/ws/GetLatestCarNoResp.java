/*
 * Reads car_group and car_no from a JSON reply into strings, each empty when its key is missing or
 * unreadable.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class GetLatestCarNoResp {
    public String mCarGroup;
    public String mCarNo;

    public GetLatestCarNoResp(JSONObject json) {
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
    }

}
