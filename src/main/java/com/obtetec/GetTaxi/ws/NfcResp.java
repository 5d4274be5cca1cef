/*
 * Reads a reply whose addr, memo, x and y are taken as strings, each becoming null when absent.
 * The address and memo are then written to the log through L.msg.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.net.L;

import org.json.JSONObject;

public final class NfcResp {
    public String mId;
    public String mMfid;

    public String mAddr;
    public String mMemo;
    public String mX;
    public String mY;

    public NfcResp(JSONObject jsObj) {
        try {
            mAddr = jsObj.getString("addr");
        } catch (Exception e) {
            mAddr = null;
        }
        try {
            mMemo = jsObj.getString("memo");
        } catch (Exception e) {
            mMemo = null;
        }
        try {
            mX = jsObj.getString("x");
        } catch (Exception e) {
            mX = null;
        }
        try {
            mY = jsObj.getString("y");
        } catch (Exception e) {
            mY = null;
        }

        L.msg("addr " + mAddr + ", memo " + mMemo + "\n");
    }
}
