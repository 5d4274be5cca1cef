/*
 * Parses a car-position reply into microdegree coordinates, a polling interval and an arrival
 * value, then stamps the time at which the next poll is due.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.net.L;

import org.json.JSONObject;

public final class GetCar2Resp {
    public long mNextTime;
    public String mGpsTime;
    public String mMaxTime;
    public int mCarX;
    public int mCarY;
    public int mDur;
    public int mArrivalTime;

    public GetCar2Resp(JSONObject json) {
        try {
            mGpsTime = json.getString("gps_time");
        } catch (Exception e) {
            mGpsTime = "";
        }
        try {
            // Decimal degrees are scaled by one million and truncated, so "121.5" gives 121500000;
            // missing or bad input gives 0.
            mCarX = (int) (Float.valueOf(json.getString("carx")) * 1E06);
        } catch (Exception e) {
            mCarX = 0;
        }
        try {
            mCarY = (int) (Float.valueOf(json.getString("cary")) * 1E06);
        } catch (Exception e) {
            mCarY = 0;
        }
        try {
            mDur = Integer.valueOf(json.getString("dur"));
        } catch (Exception e) {
            mDur = 20;
        }
        try {
            mMaxTime = json.getString("max_time");
        } catch (Exception e) {
            mMaxTime = null;
        }
        // Must follow the dur parse: with the default of 20, the next poll falls 20000 ms after
        // construction.
        mNextTime = System.currentTimeMillis() + mDur * 1000;
        try {
            mArrivalTime = Integer.valueOf(json.getString("arrival_time"));
        } catch (Exception e) {
            mArrivalTime = 0;
        }
        L.msg("GetCar2Resp: carx " + mCarX + ", cary " + mCarY + "\n");
    }
}
