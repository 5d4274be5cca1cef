/*
 * Reads retid, retmsg and pkt_o from a JSON reply into strings, the same layout as
 * GetQryCouponResp, defaulting each missing key to empty.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetQueryCouponResp {
    public String retid;
    public String retmsg;
    public String pkt_o;
    public GetQueryCouponResp(JSONObject jo){
        try{
            retid = jo.getString("retid");
        }catch(Exception e){
            retid="";
        }
        try {
            retmsg = jo.getString("retmsg");
        }catch(Exception e){
            retmsg="";
        }
        try {
            pkt_o = jo.getString("pkt_o");
        }catch(Exception e){
            pkt_o="";
        }
    }
}
