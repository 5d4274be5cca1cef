/*
 * Asks the "ciz" service for the rider's position and the cars around a given address, and stores
 * the result in the shared WebService. paramToJsonString builds the request from the session
 * identity, the address and the coordinates, with fixed values for group_hunting, condition and
 * set_id. The caller passes that text in the "jsonParam" Bundle entry. After the base class
 * handles the reply, parseOkResponse replaces mPersonPos and then rebuilds mTaxiPos from the
 * "cars" array.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetCondCar extends TaskApi
{
    private WebService mWebSvc;

    public TaskApiGetCondCar(WebService webSvc, Bundle bundle)
    {
        super("ciz");
        mWebSvc = webSvc;

        try {
            mParam = bundle.getString("jsonParam");
        } catch (Exception ex) {
            mParam = null;
        }
        if (mParam == null) {
            setApiStatus(6);
        } else {
            mTimeoutRead = 20000;
        }
    }

    public static String paramToJsonString(
        WebService webSvc,
        String addr, String lng, String lat, String enterprise_id) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        // Coordinates go out as a two-element array, with longitude first and latitude second.
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("uuid").value(webSvc.mUuid)
        .key("group_hunting").value("1")
        .key("phone").value(webSvc.mPhone)
        .key("handle").value(webSvc.mHandle)
        .key("condition").value("normal")
        .key("enterprise_id").value(enterprise_id)
        .key("set_id").value("0")
        .key("addr").value(addr)

        .key("coor").array()
        .value(lng)
        .value(lat)
        .endArray()
        ;
        jo.endObject();
        return jo.toString();
    }

    @Override
    public void run()
    {
        super.run();
        close(this);
    }

    @Override
    public void close(TaskItem taskItem) {
        mWebSvc = null;
        super.close(taskItem);
    }

    @Override
    public void parseOkResponse() {
        parseOkResponse(mWebSvc, mRtn);
    }

    @Override
    public void parseErrResponse() {
        parseErrResponse(mWebSvc, mRtn);
    }

    public static void parseOkResponse(WebService webSvc, String jsonString)
    {
        JSONObject jo;

        try {
            jo = new JSONObject(jsonString);
        } catch (Exception ex) {
            return;
        }

        parseOkResponse(webSvc, jo);

        try {
            webSvc.mPersonPos = new PersonPos(jo);

            // If "cars" is missing, mPersonPos has already been replaced but mTaxiPos keeps its
            // earlier array.
            JSONArray ja = jo.getJSONArray("cars");
            int cnt = ja.length();
            // The new array is published before it is filled, so a bad entry stops the loop and
            // leaves nulls after it. With three cars and a failure on the second, mTaxiPos holds
            // one TaxiPos followed by two nulls.
            webSvc.mTaxiPos = new TaxiPos[cnt];
            for (int i = 0; i < cnt; i++) {
                webSvc.mTaxiPos[i] = new TaxiPos(ja.getJSONObject(i));
            }
        } catch (Exception ex) {
            L.msg("ciz", ex);
        }
    }

    public static void parseErrResponse(WebService webSvc, String jsonString)
    {
        JSONObject jo;

        try {
            jo = new JSONObject(jsonString);
        } catch (Exception ex) {
            return;
        }
        parseErrResponse(webSvc, jo);
    }
}
