/*
 * Supplies an ordered list of geocoding address-component type names, taken from the reply's
 * geocode_names array or, when that is absent or unreadable, a default six running from
 * establishment to the first administrative level.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeocodeNames {
    public String[] mName;

    private void initNames() {
        mName = new String[6];
        mName[0] = "establishment";
        mName[1] = "street_number";
        mName[2] = "route";
        mName[3] = "administrative_area_level_3";
        mName[4] = "administrative_area_level_2";
        mName[5] = "administrative_area_level_1";
    }

    public GeocodeNames() {
        initNames();
    }

    public GeocodeNames(JSONObject json) {
        try {
            JSONArray ja = json.getJSONArray("geocode_names");
            int cnt = ja.length();
            // An empty server array yields zero names, not the defaults.
            mName = new String[cnt];
            for (int i = 0; i < cnt; i++)
                mName[i] = ja.getString(i);
        } catch (Exception e) {
            initNames();
        }
    }
}
