/*
 * Fetches the dispatch condition lists for an enterprise with the "getcond" request and stores
 * them in whichever login result matches the current group. The request text comes from
 * paramToJsonString and reaches the task through the "jsonParam" Bundle entry. run lets the base
 * class work, and close then drops the WebService reference that the instance parse hooks use. On
 * a successful reply, mCmdOk is replaced, and then the two condition lists, the enterprise flag
 * and the nearby-taxi count are read, with defaults for missing fields. Group "B002" updates
 * mLoginResp002 and clears mLoginResp006; any other group does the reverse.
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

public class TaskApiGetCond extends TaskApi
{
    private WebService mWebSvc;

    public TaskApiGetCond(WebService webSvc, Bundle bundle)
    {
        super("getcond");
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

    public static String paramToJsonString(WebService webSvc, String entId) throws JSONException
    {
        JSONStringer jo = new JSONStringer();
        jo.object()
        .key("group").value(webSvc.mGroup)
        .key("phone").value(webSvc.mPhone)
        .key("uuid").value(webSvc.mUuid)
        .key("devString").value(webSvc.mDevString)
        .key("handle").value(webSvc.mHandle)
        .key("enterprise_id").value(entId)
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
            // If CmdOk cannot be built, the outer catch skips every update below, so the login
            // results keep their old conditions.
            webSvc.mCmdOk = new CmdOk(jo);

            // 缺少時先給空字串
            String isEnt = "";
            try {
                isEnt = jo.getString("is_ent");     // enterprise (1 = 是)
            } catch (Exception ex) {}

            DispatchCondList dl = null;
            DispatchCondList dl1 = null;

            // Each list falls back to an empty one when its array is missing or bad, so a reply
            // without "conditions" clears the old list instead of keeping it.
            try {
                JSONArray ja = jo.getJSONArray("conditions");
                dl = new DispatchCondList(ja);
            } catch (Exception ex) {
                dl = new DispatchCondList(0);   // size=0, 無勾選項目
            }
            try {
                JSONArray ja = jo.getJSONArray("conditions1");
                dl1 = new DispatchCondList(ja);
            } catch (Exception ex) {
                dl1 = new DispatchCondList(0);  // size=0, 無勾選項目
            }

            int taxiNear = 0;
            try {
                // Missing or non-numeric values leave 0. For example, "12" gives 12, while ""
                // fails to parse and gives 0.
                taxiNear = Integer.valueOf(jo.getString("taxi_near"));
            } catch (Exception ex) {}
            L.msg("taxi_near " + taxiNear + "\n");

            // A null mGroup throws here and is logged by the outer catch, leaving both login
            // results unchanged.
            if (webSvc.mGroup.equals("B002")) {
                if (webSvc.mLoginResp002!= null) {
                    if (dl!= null) {
                        webSvc.mLoginResp002.mCond.mList = dl;
                    }
                    if (dl1!= null) {
                        webSvc.mLoginResp002.mCond.mList1 = dl1;
                    }
                    // Only the exact string "1" sets the flag; a missing field leaves isEnt empty
                    // and gives false.
                    webSvc.mLoginResp002.mCond.mIsEnt = isEnt.equals("1");
                    webSvc.mLoginResp002.mTaxiNear = taxiNear;
                }
                // Clearing the other group's login result leaves at most one of the two set after
                // this reply, even when the matching one was null and nothing was updated.
                webSvc.mLoginResp006= null;
            } else {
                if (webSvc.mLoginResp006 != null) {
                    if (dl!= null) {
                        webSvc.mLoginResp006.mCond.mList = dl;
                    }
                    if (dl1!= null) {
                        webSvc.mLoginResp006.mCond.mList1 = dl1;
                    }
                    webSvc.mLoginResp006.mCond.mIsEnt = isEnt.equals("1");
                    webSvc.mLoginResp006.mTaxiNear = taxiNear;
                }
                webSvc.mLoginResp002 = null;
            }
            L.msg("set new cond_list " + jsonString + "\n");
        } catch (Exception ex) {
            L.msg("nfc", ex);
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
