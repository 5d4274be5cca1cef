/*
 * Copies seven string fields of a coupon reply (a result id and message plus fields suffixed _o)
 * from a JSON object. Each key is read on its own, so a missing one only empties that field.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetOpenCouponResp {
    public String retid;
    public String retmsg;
    public String msg_o;
    public String amt_o;
    public String sdate_o;
    public String edate_o;
    public String com_o;

    public GetOpenCouponResp(JSONObject jo) {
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
            msg_o = jo.getString("msg_o");
        } catch (Exception e) {
            msg_o = "";
        }
        try {
            amt_o = jo.getString("amt_o");
        } catch (Exception e) {
            amt_o = "";
        }
        try {
            sdate_o = jo.getString("sdate_o");
        } catch (Exception e) {
            sdate_o = "";
        }
        // Dates stay as the server's strings; nothing here parses or checks sdate_o or edate_o.
        try {
            edate_o = jo.getString("edate_o");
        } catch (Exception e) {
            edate_o = "";
        }
        try {
            com_o = jo.getString("com_o");
        } catch (Exception e) {
            com_o = "";
        }
    }
}
