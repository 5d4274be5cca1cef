/*
 * Holds an area list as parallel code and description arrays plus an expiry and prefix and postfix
 * strings, built from JSON and written back by toString. parseJson fills the arrays after init
 * sizes them, and toString writes the same layout, so toString output fed to the String
 * constructor gives back the same entries. The expiry is kept in milliseconds but exchanged in
 * seconds.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.net.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class AreaList {
    public String[] mCode;
    public String[] mDesc;
    public int mCount;
    public long mExpire;
    public String mPostfix;
    public String mPrefix;

    /**
     * Resets every field: sizes both arrays to cnt, sets the expiry to zero and the affixes to
     * empty strings; a count of zero makes both arrays share one empty array.
     */
    private void init(int cnt) {
        mExpire = 0;
        mCount = cnt;
        if (cnt == 0)
            mCode = mDesc = new String[0];
        else {
            mCode = new String[cnt];
            mDesc = new String[cnt];
        }
        mPostfix = "";
        mPrefix = "";
    }

    public AreaList(int cnt) {
        init(cnt);
    }

    @Override
    public String toString() {
        JSONStringer jo = new JSONStringer();
        String s = "";
        try {
            // The expiry is written as whole seconds, so an mExpire of 3600500 becomes "3600".
            jo.object().key("expire").value(String.valueOf(mExpire / 1000)).key("prefix").value(mPrefix)
                    .key("postfix").value(mPostfix).key("area").array();
            for (int i = 0; i < mCount; i++)
                jo.array().value(mCode[i]).value(mDesc[i]).endArray();
            jo.endArray();
            jo.endObject();
            s = jo.toString();
        } catch (Exception e) {
        }
        // Any JSONStringer failure is swallowed, and the empty string is returned.
        return s;
    }

    private void parseJson(JSONObject json) throws JSONException {
        JSONArray ja = json.getJSONArray("area");
        int cnt = ja.length();
        init(cnt);
        // Seconds become milliseconds, so "3600" gives 3600000; a missing or non-numeric value
        // throws to the caller.
        mExpire = Long.valueOf(json.getString("expire")) * 1000;
        L.msg("expire " + mExpire + "\n");
        for (int i = 0; i < cnt; i++) {
            JSONArray ja2 = ja.getJSONArray(i);
            mCode[i] = ja2.getString(0);
            mDesc[i] = ja2.getString(1);
        }
        mCount = cnt;
        try {
            mPrefix = json.getString("prefix");
        } catch (Exception e) {
            mPrefix = "";
        }
        try {
            mPostfix = json.getString("postfix");
        } catch (Exception e) {
            mPostfix = "";
        }
    }

    public AreaList(String v) {
        try {
            parseJson(new JSONObject(v));
        } catch (Exception e) {
            // On any parse failure the object is reset to an empty list, dropping entries filled
            // before the failure.
            init(0);
        }
    }

    public AreaList(JSONObject json) throws JSONException {
        parseJson(json);
    }
}
