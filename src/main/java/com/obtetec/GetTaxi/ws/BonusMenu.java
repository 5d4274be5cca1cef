/*
 * Copies the fields of a bonus reply from a JSON object into public strings. Each key is read in
 * its own try, so one missing key does not stop the others, and any absent field becomes an empty
 * string.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class BonusMenu {
    public String mWorkId;
    public String mGroup;
    public String mCarGroup;
    public String mCarNo;
    public String mPoints;
    public String mIntro;
    public String mAckButton;
    /**
     * Derived from the show_group string rather than read as a JSON boolean.
     */
    public boolean mShowGroup;

    public BonusMenu(JSONObject json) {
        try {
            mWorkId = json.getString("work_id");
        } catch (Exception e) {
            mWorkId = "";
        }
        try {
            mGroup = json.getString("group");
        } catch (Exception e) {
            mGroup = "";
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
            mPoints = json.getString("points");
        } catch (Exception e) {
            mPoints = "";
        }
        try {
            mIntro = json.getString("intro");
        } catch (Exception e) {
            mIntro = "";
        }
        try {
            mAckButton = json.getString("ack_button");
        } catch (Exception e) {
            mAckButton = "";
        }
        try {
            // show_group counts as true only when it is exactly "1"; "0", "true" or a missing key
            // all give false.
            String s = json.getString("show_group");
            mShowGroup = s.equals("1");
        } catch (Exception e) {
            mShowGroup = false;
        }
    }
}
