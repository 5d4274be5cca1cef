/*
 * Asks "getlatestcarno" for the latest car number and stores the answer in mGetLatestCarNoResp of
 * the shared WebService. The request carries only the session identity fields from the WebService,
 * with no extra arguments. The task reads its prepared request text from the "jsonParam" Bundle
 * entry. After run, the close step clears the WebService reference, so the instance parse hooks
 * reach the WebService only while the base run is in progress.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetLatestCarNo extends TaskApi {

    private WebService mWebSvc;

    public TaskApiGetLatestCarNo(WebService webSvc, Bundle bundle)
    {
        super("getlatestcarno");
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

    public static String paramToJsonString(WebService webSvc) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("phone").value(webSvc.mPhone)
        .key("uuid").value(webSvc.mUuid)
        .key("devString").value(webSvc.mDevString)
        .key("handle").value(webSvc.mHandle);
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
            // Reply text that is not valid JSON returns before the inherited handler runs, so
            // nothing in the WebService changes.
            return;
        }

        parseOkResponse(webSvc, jo);
        try {
            // A failure while building the response is only logged, and mGetLatestCarNoResp keeps
            // its earlier value.
            webSvc.mGetLatestCarNoResp = new GetLatestCarNoResp(jo);
        } catch (Exception ex) {
            L.msg("getLatestCarNo", ex);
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
