/*
 * Maps a dispatch reply onto public fields, reading each key in its own try so that a missing key
 * only sets that field's default.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class DispatchResp {
    public String mWorkId;
    public String mCarGroupName;
    public String mCarGroup;
    public String mCarNo;
    public int mCarDelay;
    public String mCondition;
    public String mInfo;
    public String mExpire;
    public String mPendingCheck;
    public String mParcel;
    public String mPickflag;
    public String mNeedtime;

    public DispatchResp(JSONObject json) {
        try {
            mWorkId = json.getString("work_id");
        } catch (Exception e) {
            mWorkId = "";
        }
        try {
            mCarGroupName = json.getString("car_group_name");
        } catch (Exception e) {
            // A missing group name gives null, not empty; mInfo and mExpire follow the same rule,
            // so callers can tell an absent value from a blank one.
            mCarGroupName = null;
        }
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
            // Read with getInt, so both a number and a numeric string such as "5" work; anything
            // else leaves a delay of 0.
            mCarDelay = json.getInt("car_delay");
        } catch (Exception e) {
            mCarDelay = 0;
        }
        try {
            mCondition = json.getString("cond");
        } catch (Exception e) {
            mCondition = "";
        }
        try {
            mInfo = json.getString("info");
        } catch (Exception e) {
            mInfo = null;
        }
        try {
            mExpire = json.getString("expire");
        } catch (Exception e) {
            mExpire = null;
        }
        try {
            mPendingCheck = json.getString("pending_check");
        } catch (Exception e) {
            // An absent pending_check defaults to "0".
            mPendingCheck = "0";
        }
        try {
            mParcel = json.getString("parcel");
        } catch (Exception e) {
            mParcel = "";
        }
        try {
            mPickflag = json.getString("pick_flag");
        } catch (Exception e) {
            // An absent pick_flag falls back to "F1" rather than empty.
            mPickflag = "F1";
        }
        try {
            mNeedtime = json.getString("need_time");
        } catch (Exception e) {
            mNeedtime = "";
        }
    }

}
