/*
 * Reads points and intro text from a JSON reply, using an empty string for either field when it is
 * missing or unreadable.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class Bonus {
    public String mPoints;
    public String mIntro;

    public Bonus(JSONObject json) {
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
    }
}
