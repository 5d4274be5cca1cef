/*
 * Sends a log line with the "log" request. The whole request is built in the constructor from the
 * Bundle's "log" entry, including a fixed "type" of "android" and the device string taken from the
 * WebService's context. The reply is ignored, because all of the parse hooks are empty.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;

import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiLog extends TaskApi
{
    public TaskApiLog(WebService webSvc, Bundle bundle)
    {
        super("log");

        String param = null;
        String logValue = bundle.getString("log");
        if (logValue == null) {
            // A missing log entry is sent as an empty string rather than failing the task.
            logValue = "";
        }

        try {
            JSONStringer jo = new JSONStringer();
            jo.object()
            .key("type").value("android")
            .key("group").value(webSvc.mGroup)
            .key("phone").value(webSvc.mPhone)
            .key("uuid").value(webSvc.mUuid)
            .key("devString").value(webSvc.mCtx.mDevString)
            .key("handle").value(webSvc.mHandle)
            .key("log").value(logValue)
            .endObject();
            param = jo.toString();
        } catch(Exception ex) {
            // The exception is kept and param stays null, so the task is marked with status 6
            // below.
            mException = ex;
        }

        if (param == null) {
            setApiStatus(6);
        } else {
            mParam = param;
        }
    }

    @Override
    public void run()
    {
        super.run();
        close(this);
    }

    @Override
    public void parseOkResponse() {
    }

    @Override
    public void parseErrResponse() {
    }

    public static void parseOkResponse(WebService webSvc, JSONObject jo)
    {
    }

    public static void parseErrResponse(WebService webSvc, JSONObject jo)
    {
    }
}
