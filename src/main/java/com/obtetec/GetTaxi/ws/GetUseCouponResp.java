/*
 * Holds a coupon-use reply. msg_o, retid and retmsg are each read as strings in their own try
 * block, so one missing key leaves only that field empty and the others still load.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetUseCouponResp {
    public String msg_o;
    public String retid;
    public String retmsg;

    public GetUseCouponResp(JSONObject json) {
        try {
            msg_o  = json.getString("msg_o");
        } catch (Exception e) {
            msg_o = "";
        }
        try {
            retid = json.getString("retid");
        } catch (Exception e) {
            retid = "";
        }
        try {
            retmsg = json.getString("retmsg");
        } catch (Exception e) {
            retmsg = "";
        }
    }
}
