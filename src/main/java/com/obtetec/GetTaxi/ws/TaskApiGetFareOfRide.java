/*
 * Requests the fare for a ride on a given car with "getfareofride" and keeps the result in the
 * shared WebService. The caller builds the request with paramToJsonString from the session
 * identity plus the car group and car number, passes it under "jsonParam", and runs the task. run
 * hands off to the base class, and close then releases the WebService. A successful reply is
 * parsed to JSON, given to the inherited JSON handler, and then stored as a new
 * mGetFareOfRideResp.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetFareOfRide extends TaskApi {

    private WebService mWebSvc;

    public TaskApiGetFareOfRide(WebService webSvc, Bundle bundle)
    {
        super("getfareofride");
        mWebSvc = webSvc;

        try {
            mParam = bundle.getString("jsonParam");
        } catch (Exception ex) {
            mParam = null;
        }
        // A Bundle without "jsonParam" sets status 6 and leaves the read timeout untouched.
        if (mParam == null) {
            setApiStatus(6);
        } else {
            mTimeoutRead = 10000;
        }
    }

    public static String paramToJsonString(WebService webSvc, String carGroup, String carNo) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("phone").value(webSvc.mPhone)
        .key("uuid").value(webSvc.mUuid)
        .key("devString").value(webSvc.mDevString)
        .key("handle").value(webSvc.mHandle)
        .key("car_group").value(carGroup)
        .key("car_no").value(carNo)
        .endObject();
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
            // If GetFareOfRideResp throws, the previous fare result stays in place and the error
            // is only logged.
            webSvc.mGetFareOfRideResp = new GetFareOfRideResp(jo);
        } catch (Exception ex) {
            L.msg("param", ex);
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
