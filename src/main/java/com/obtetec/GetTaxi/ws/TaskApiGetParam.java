/*
 * Fetches parameters with the "param" request and keeps them in mParamResp of the shared
 * WebService. paramToJsonString sends the session identity and, when one is given, an extra
 * "param" value. The result travels to the task through the Bundle's "jsonParam" entry. As in the
 * other request tasks here, run lets the base class do its work and then close drops the
 * WebService reference.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetParam extends TaskApi {

    private WebService mWebSvc;

    public TaskApiGetParam(WebService webSvc, Bundle bundle)
    {
        super("param");
        mWebSvc = webSvc;

        try {
            mParam = bundle.getString("jsonParam");
        } catch (Exception ex) {
            mParam = null;
        }
        if (mParam == null) {
            setApiStatus(6);
        } else {
            mTimeoutRead = 10000;
        }
    }

    public static String paramToJsonString(WebService webSvc, String add_param) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("phone").value(webSvc.mPhone)
        .key("uuid").value(webSvc.mUuid)
        .key("devString").value(webSvc.mDevString)
        .key("handle").value(webSvc.mHandle);
        // Passing null leaves out the "param" key entirely instead of sending it with an empty
        // value.
        if (add_param != null) {
            jo.key("param").value(add_param);
        }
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
            // A constructor failure is only logged, and mParamResp then keeps whatever value it
            // held before.
            webSvc.mParamResp = new ParamResp(jo);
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
