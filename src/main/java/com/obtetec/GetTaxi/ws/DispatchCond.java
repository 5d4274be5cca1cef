/*
 * Parses dispatch conditions into an enterprise flag, a title and two condition lists, each with
 * its own fallback so that a bad or absent section never throws out of the constructor.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DispatchCond {
    public DispatchCondList mList;
    public DispatchCondList mList1;
    public String mTitle;
    public Boolean mIsEnt;

    public DispatchCond(JSONObject json) {
        try {
            // mTitle briefly holds is_ent so the flag can be derived before the title overwrites
            // it; the order of these steps must stay.
            mTitle = json.getString("is_ent");
        } catch (Exception e) {
            mTitle = "";
        }
        mIsEnt = mTitle.equals("1");
        try {
            mTitle = json.getString("cond_title");
        } catch (Exception e) {
            mTitle = "叫車條件";
        }
        try {
            // A malformed row throws inside DispatchCondList, and the whole list is then replaced
            // by an empty one.
            JSONArray ja = json.getJSONArray("conditions");
            mList = new DispatchCondList(ja);
        } catch (Exception e) {
            mList = new DispatchCondList(0);
        }
        try {
            JSONArray ja = json.getJSONArray("conditions1");
            mList1 = new DispatchCondList(ja);
        } catch (Exception e) {
            mList1 = new DispatchCondList(0);
        }
    }
}
