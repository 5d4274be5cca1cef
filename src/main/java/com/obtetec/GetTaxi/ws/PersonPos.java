/*
 * Holds position and display settings from a reply: two coordinates, two deltas, a duration, three
 * switches set by the string "1", and up to three legend strings. The constructor fills every
 * field with per-key fallbacks. update later refreshes only the two coordinates from a new reply
 * and stores them on a different scale.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonPos {
    public int mDur;
    public float mAddrX;
    public float mAddrY;
    public float mDeltaX;
    public float mDeltaY;
    public boolean mFreezeZone;
    public boolean mTapOnCar;
    public boolean mFreezeOnRefresh;
    public String[] mLegend;

    public PersonPos(JSONObject jsObj) {
        try {
            mAddrX = Float.valueOf(jsObj.getString("addrx"));
        } catch (Exception e) {
            mAddrX = 0.0f;
        }
        try {
            mAddrY = Float.valueOf(jsObj.getString("addry"));
        } catch (Exception e) {
            mAddrY = 0.0f;
        }
        try {
            // A missing or non-numeric dur falls back to 20, the only non-zero default in this
            // class.
            mDur = Integer.valueOf(jsObj.getString("dur"));
        } catch (Exception e) {
            mDur = 20;
        }
        try {
            mDeltaX = Float.valueOf(jsObj.getString("deltax"));
        } catch (Exception e) {
            mDeltaX = 0.0f;
        }
        try {
            mDeltaY = Float.valueOf(jsObj.getString("deltay"));
        } catch (Exception e) {
            mDeltaY = 0.0f;
        }
        try {
            // Only the string "1" turns a switch on, and any other value or a missing key leaves
            // it off.
            mFreezeZone = jsObj.getString("freeze_zone").equals("1");
        } catch (Exception e) {
            mFreezeZone = false;
        }
        try {
            mTapOnCar = jsObj.getString("tap_on_car").equals("1");
        } catch (Exception e) {
            mTapOnCar = false;
        }
        try {
            mFreezeOnRefresh = jsObj.getString("freeze_on_refresh").equals("1");
        } catch (Exception e) {
            mFreezeOnRefresh = false;
        }
        try {
            JSONArray ja = jsObj.getJSONArray("legend");
            int cnt = ja.length();
            // The array has the reply's length, but only indices 0 to 2 are filled, so in a
            // five-entry legend slots 3 and 4 stay null. For shorter lists, the read of a missing
            // index throws inside its own try and the cnt check skips the write, so a one-entry
            // list gives a one-slot array.
            mLegend = new String[cnt];

            try {
                mLegend[0] = ja.getString(0);
            } catch (Exception ex) {
                if (cnt > 0) mLegend[0] = null;
            }
            try {
                mLegend[1] = ja.getString(1);
            } catch (Exception ex) {
                if (cnt > 1) mLegend[1] = null;
            }
            try {
                mLegend[2] = ja.getString(2);
            } catch (Exception ex) {
                if (cnt > 2) mLegend[2] = null;
            }
        } catch (Exception e) {
            // Reached when legend is missing or is not an array.
            mLegend = new String[0];
        }
    }

    /**
     * Unlike the constructor, update multiplies by one million and truncates to an integer before
     * storing into the float fields. For example, "25.0475" becomes about 25047500. A failed read
     * sets the field to 0 rather than keeping the old value.
     */
    public void update(JSONObject jsObj) {
        try {
            mAddrX = (int) (Float.valueOf(jsObj.getString("addrx")).floatValue()*1E6);
        } catch (Exception e) {
            mAddrX = 0.0f;
        }
        try {
            mAddrY = (int) (Float.valueOf(jsObj.getString("addry")).floatValue()*1E6);
        } catch (Exception e) {
            mAddrY = 0.0f;
        }
    }
}
