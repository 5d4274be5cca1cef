/*
 * Parses the reply that assigns a car into identifiers, car group and number, a pickup position in
 * microdegrees and two time strings, logging the position once done.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.net.L;

import org.json.JSONObject;

public final class GetCarResp {

    public String mWorkId;
    public String mMid;
    public String mCarGroupName;
    public String mCarGroup;
    public String mCarNo;
    public int mAddrX;
    public int mAddrY;
    public String mActualTime;
    public String mMaxTime;

    public GetCarResp(JSONObject json) {
        try {
            mWorkId = json.getString("work_id");
        } catch (Exception e) {
            mWorkId = "";
        }
        try {
            mMid = json.getString("mid");
        } catch (Exception e) {
            mMid = "";
        }
        try {
            mCarGroupName = json.getString("car_group_name");
        } catch (Exception e) {
            mCarGroupName = null;
        }
        try {
            // car_group is expanded through DataUtil.groupFullName before it is stored; if the key
            // is missing or that call throws, the field is empty.
            mCarGroup = DataUtil
                    .groupFullName(json.getString("car_group"));
        } catch (Exception e) {
            mCarGroup = "";
        }
        try {
            mCarNo = json.getString("car_no");
        } catch (Exception e) {
            mCarNo = "";
        }
        try {
            // Same scaling as the car position: "25.04" becomes 25040000 after multiplying by 1E06
            // and truncating.
            mAddrX = (int) (Float.valueOf(json.getString("addrx")) * 1E06);
        } catch (Exception e) {
            mAddrX = 0;
        }
        try {
            mAddrY = (int) (Float.valueOf(json.getString("addry")) * 1E06);
        } catch (Exception e) {
            mAddrY = 0;
        }
        try {

            mActualTime = json.getString("actualTime");
        } catch (Exception e) {
            mActualTime = "";
        }
        try {

            // Unlike the other fields, a missing maxTime defaults to "0"; the two time keys here
            // are camelCase, not snake_case.
            mMaxTime = json.getString("maxTime");
        } catch (Exception e) {
            mMaxTime = "0";
        }
        L.msg("GetCarResp: addrx " + mAddrX + ", addry " + mAddrY + "\n");
    }

}
