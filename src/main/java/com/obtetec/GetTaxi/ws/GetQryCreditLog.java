/*
 * Reads status, available and pkt_o from a credit-log reply; a missing available defaults to "0"
 * rather than empty, while the other two default to empty.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public class GetQryCreditLog {
    public String status;
    public String available;
    public String pkt_o;

    public GetQryCreditLog(JSONObject jo) {
        try {
            status = jo.getString("status");
        } catch (Exception e) {
            status = "";
        }
        try {
            available = jo.getString("available");
        } catch (Exception e) {
            available = "0";
        }
        try {
            pkt_o = jo.getString("pkt_o");
        } catch (Exception e) {
            pkt_o = "";
        }
    }
}
