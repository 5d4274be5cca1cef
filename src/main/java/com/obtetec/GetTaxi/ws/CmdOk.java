/*
 * Extracts the info text, URL and URL title from a command reply; a missing field is left null
 * rather than empty, so callers must test for null.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class CmdOk {
    public String mInfo;
    public String mUrl;
    public String mUrlTitle;

    public CmdOk(JSONObject json) {
        try {
            mInfo = json.getString("info");
        } catch (Exception e) {
            mInfo = null;
        }
        try {
            mUrl = json.getString("url");
        } catch (Exception e) {
            mUrl = null;
        }
        try {
            mUrlTitle = json.getString("url_title");
        } catch (Exception e) {
            mUrlTitle = null;
        }
    }
}
