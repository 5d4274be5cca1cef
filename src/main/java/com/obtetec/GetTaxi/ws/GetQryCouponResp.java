/*
 * Reads retid, retmsg and pkt_o from a coupon query reply, each defaulting to empty; pkt_o is kept
 * as raw text for callers to parse.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetQryCouponResp {
    public String retid;
    public String retmsg;
    public String pkt_o;

    public GetQryCouponResp(JSONObject jo) {
        try {
            retid = jo.getString("retid");
        } catch (Exception e) {
            retid = "";
        }
        try {
            retmsg = jo.getString("retmsg");
        } catch (Exception e) {
            retmsg = "";
        }
        try {
            pkt_o = jo.getString("pkt_o");
        } catch (Exception e) {
            pkt_o = "";
        }
    }
}
