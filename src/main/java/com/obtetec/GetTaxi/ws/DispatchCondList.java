/*
 * Turns a JSON array of condition rows into parallel arrays indexed by row, with one slot per row
 * for code, description, wait, detail, card-disable text and flag. Each row is itself an array
 * read by position: positions 0 and 1 are required, the later ones are optional, and position 4 is
 * not read.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONArray;
import org.json.JSONException;

public final class DispatchCondList {
    public String[] mCode;
    public String[] mDesc;
    public String[] mWait;
    public String[] mDetail;
    public int mCount;
    public boolean[] mDisableEasycard;
    public String[] mDisableEasycardText;

    public int[] mFlag;

    private void init(int cnt) {
        mCount = cnt;
        if (cnt == 0) {
            mDisableEasycardText = mDetail = mWait = mDesc = mCode = new String[0];
            mDisableEasycard = new boolean[0];
        } else {
            mCode = new String[cnt];
            mDesc = new String[cnt];
            mWait = new String[cnt];
            mDetail = new String[cnt];
            mDisableEasycard = new boolean[cnt];
            mDisableEasycardText = new String[cnt];
            mFlag = new int[cnt];
        }
    }

    public DispatchCondList(int cnt) {
        init(cnt);
    }

    /**
     * A row lacking position 0 or 1 throws JSONException out of the constructor.
     */
    public DispatchCondList(JSONArray ja) throws JSONException {
        int cnt = ja.length();
        init(cnt);
        for (int i = 0; i < cnt; i++) {
            JSONArray ja2 = ja.getJSONArray(i);
            mCode[i] = ja2.getString(0);
            mDesc[i] = ja2.getString(1);
            try {
                mWait[i] = ja2.getString(2);
            } catch (Exception e) {
                mWait[i] = "";
            }
            try {
                mDetail[i] = ja2.getString(3);
            } catch (Exception e) {
                mDetail[i] = "";
            }
            try {
                // Position 5 holds the text that also decides the disable flag below.
                mDisableEasycardText[i] = ja2.getString(5);
            } catch (Exception e) {
                mDisableEasycardText[i] = "";
            }
            // Derived rather than read: a row whose position 5 is "no card" gets true, while an
            // absent position gives "" and false.
            mDisableEasycard[i] = (mDisableEasycardText[i].length() > 0);

            try {
                // The flag arrives as a string, so "3" gives 3, while a missing or non-numeric
                // value gives 0.
                mFlag[i] = Integer.valueOf(ja2.getString(6));
            } catch (Exception e) {
                mFlag[i] = 0;
            }

        }
    }

}
