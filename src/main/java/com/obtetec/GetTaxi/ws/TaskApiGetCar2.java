/*
 * Sends the "getcar2" request and folds its reply into the shared WebService. A caller first
 * builds the request text with paramToJsonString, passes it in the Bundle under "jsonParam", and
 * then runs the task. run lets the base class work, and close then drops the WebService reference
 * that the instance parse hooks use. The static parse methods take the raw reply text, parse it as
 * JSON and pass it on, so they can also be called without a task instance. A successful reply
 * replaces mGetCar2Resp and copies its max time back into mGetCarResp, which paramToJsonString
 * reads on the next request.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiGetCar2 extends TaskApi
{
    private WebService mWebSvc;

    public TaskApiGetCar2(WebService webSvc, Bundle bundle)
    {
        super("getcar2");
        mWebSvc = webSvc;

        try {
            // A missing key gives null and a null bundle throws; both cases end in the status-6
            // branch below.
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

    public static String paramToJsonString(WebService webSvc, String mid) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("phone").value(webSvc.mPhone)
        .key("uuid").value(webSvc.mUuid)
        .key("devString").value(webSvc.mDevString)
        .key("handle").value(webSvc.mHandle)
        .key("mid").value(mid);
        // actual_time and max_time are sent only when an earlier getcar result exists and holds
        // them; otherwise the request carries just the identity fields and mid.
        if (webSvc.mGetCarResp!= null) {
            if (webSvc.mGetCarResp.mActualTime != null) {
                jo.key("actual_time").value(webSvc.mGetCarResp.mActualTime);
            }
            if (webSvc.mGetCarResp.mMaxTime != null) {
                jo.key("max_time").value(webSvc.mGetCarResp.mMaxTime);
            }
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
            // Reply text that is not valid JSON returns silently, leaving every WebService field
            // as it was.
            return;
        }

        parseOkResponse(webSvc, jo);
        try {
            webSvc.mGetCar2Resp = new GetCar2Resp(jo);
            // Copying max time back means the next paramToJsonString call sends the server's newer
            // value. If mGetCarResp is null, the value stays only in mGetCar2Resp.
            if ((webSvc.mGetCar2Resp.mMaxTime != null) &&
                (webSvc.mGetCarResp != null))
            {
                webSvc.mGetCarResp.mMaxTime = webSvc.mGetCar2Resp.mMaxTime;
            }
        } catch (Exception ex) {
            L.msg("getcar2", ex);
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
