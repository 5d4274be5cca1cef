/*
 * Reads a survey from the survey object of a reply; id, type, title, text and the button label
 * list are all required. Unlike the other replies, a missing or mistyped key gets no default. The
 * exception reaches the caller, so a constructed object always has every field set.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.net.L;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyResp {
    public String mId;
    public String mType;
    public String mTitle;
    public String mText;
    public String[] mButtons;

    public SurveyResp(JSONObject jsObj) throws Exception {
        try {
            L.msg("SurveyResp enter\n");
            JSONObject jo = jsObj.getJSONObject("survey");
            mId = jo.getString("id");
            mType = jo.getString("type");
            mTitle = jo.getString("title");
            mText = jo.getString("text");
            JSONArray ja = jo.getJSONArray("button");
            int cnt = ja.length();
            mButtons = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                mButtons[i] = ja.getString(i);
            }
            // Logged only when every field was read.
            L.msg("SurveyResp quit\n");
        } catch (Exception e) {
            throw e;
        }
    }
}
