/*
 * Runs one web-service call as a task. run builds a WebServiceThread for mUrl + "/" + mUri, posts
 * mParam if one is set, and runs it in the calling thread. The thread reports back through the iws
 * callbacks, which store the status code and body, parse the body, and set mState and an
 * mApiStatus code. run then calls the optional ITaskApi listener, the inherited error or done
 * handler, and finally idle. setUrl and any parameters must be set before run; close drops the
 * thread and the stored data.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;
import com.obtetec.net.WebServiceThread;

import org.json.JSONObject;

public class TaskApi extends TaskItem implements WebServiceThread.IWebService {
    protected String mUrl;                  // base URL of the web service
    protected String mUri;                  // Login
    protected String mParam;                // request JSON data
    protected String mRtn;                  // response String
    protected JSONObject mJo;               // response JSONObject
    protected boolean mErrorDocument;       // true: StatusCode not in [200..299]
    protected int mStatusCode;
    /**
     * Holds the parse exception from iwsEvent, kept apart from transport exceptions.
     */
    protected Exception mJsonStatus;
    protected Exception mTransportStatus;
    protected ITaskApi mITaskApi;
    protected int mTimeoutConnect = 15000;
    protected int mTimeoutRead = 5000;

    private WebServiceThread mWSTh;
    /**
     * Result code: -1 before any call, 0 reply status OK, 1 failure setting up the URL or data, 2
     * status-line or read failure or a non-2xx status, 3 failure while posting, 4 body not
     * parseable as JSON with a status key, 5 reply status other than OK, 6 preset so that run
     * fails without a request.
     */
    protected int mApiStatus;
    private int mWebServiceStatus;

    public TaskApi(String uriStr) {
        mUri = uriStr;
        mParam = null;

        mWSTh = null;
        mApiStatus = -1;
        mWebServiceStatus = -1;
    }

    public TaskApi(String uriStr, String data) {
        mUri = uriStr;
        L.msg("action uri %s%n", mUri);
        mParam = data;

        mWSTh = null;
        mApiStatus = -1;
        mWebServiceStatus = -1;
    }

    public void setUrl(String urlStr) {
        mUrl = urlStr;
    }

    public void setParams(String params) {
        mParam = params;
        L.msg("param %s%n", mParam);
    }

    public void setITaskApi(ITaskApi iTaskApi) {
        mITaskApi = iTaskApi;
    }

    @Override
    public void run() {
        // A status of 6 set beforehand, for example through setApiStatus, makes run report the
        // inherited mException as an error and go idle without any network call.
        if (mApiStatus == 6) {
            if (mITaskApi != null) {
                // Exceptions from the listener are swallowed, so the task's own error handler and
                // idle still run.
                try {
                    mITaskApi.error(this, mException);
                } catch (Exception e) {
                }
            }
            error(this, mException);
            idle();

            return;
        }

        // Reset so that a status code from an earlier run does not carry into this one.
        mStatusCode = -1;
        mState = TaskItem.State.START;
        // A task may be run again, so any previous thread is aborted before a new one is made.
        if (mWSTh != null) {
            mWSTh.abort();// in case it is still running
            mWSTh = null;
        }

        // Start
        mWSTh = new WebServiceThread(null, this, mUrl + "/" + mUri);
        mWSTh.setConnectionTimeout(mTimeoutConnect);
        mWSTh.setReadTimeout(mTimeoutRead);
        if (mParam != null) {
            mWSTh.setJsonData(mParam);
        }
        // The state check below reads what the callbacks set during this call.
        mWSTh.run();

        // 結束
        if (mState != TaskItem.State.DONE) {
            if (mITaskApi != null) {
                try {
                    mITaskApi.error(this, mException);
                } catch (Exception e) {
                }
            }
            error(this, mException);
        } else {
            // Both 0 and 5 count as done. Subclasses handle success and error replies through the
            // two overridable hooks, which do nothing here.
            if (mApiStatus == 0) {
                parseOkResponse();
            } else if (mApiStatus == 5) {
                parseErrResponse();
            }

            if (mITaskApi != null) {
                try {
                    mITaskApi.done(this);
                } catch (Exception e) {
                }
            }
            done(this);
        }
        idle();
    }

//----------------------------------------------------------------------------------------
    @Override
    public void close(TaskItem me) {
        // Aborts a running thread and drops data and the listener. mUri, mApiStatus and
        // mStatusCode are kept.
        mUrl = null;
        if (mWSTh != null) {
            mWSTh.abort();
            mWSTh = null;
        }
        mParam = null;
        mRtn = null;
        mJo = null;
        mJsonStatus = null;
        mTransportStatus = null;
        mITaskApi = null;
    }

//----------------------------------------------------------------------------------------
// Caller as the Implementer of interface WebServiceThread.IWebService
    @Override
    public void iwsEvent(WebServiceThread me, WebServiceThread.State state) {
        // Only the DONE event does work: the stored body must be JSON with a string status key.
        // "OK" gives 0 and any other value gives 5, while a parse failure or missing key gives 4
        // with state ERROR. If this runs after iwsStatusLine, a body that parses replaces the 2
        // set there for a non-2xx status.
        if (state == WebServiceThread.State.STATUS_LINE) {
        } else if (state == WebServiceThread.State.RETURN_DATA) {
        } else if (state == WebServiceThread.State.DONE) {
            String status;
            try {
                mJo = new JSONObject(mRtn);
                status = mJo.getString("status");
                if (status.equals("OK")) {
                    mState = TaskItem.State.DONE;
                    mApiStatus = 0;
                } else {
                    mState = TaskItem.State.DONE;
                    mApiStatus = 5;
                }
            } catch (Exception e) {
                mState = TaskItem.State.ERROR;
                mApiStatus = 4;
                mJsonStatus = e;
            }
        }
    }

    @Override
    public void iwsError(WebServiceThread me, WebServiceThread.State state, Exception err) {
        // Every error sets state ERROR and mException. mApiStatus and mTransportStatus change only
        // for the five listed states, so an error in any other state keeps the previous code.
        if (state == WebServiceThread.State.INIT_URL) {
            mApiStatus = 1;
            mTransportStatus = err;
        } else if (state == WebServiceThread.State.SET_DATA) {
            mApiStatus = 1;
            mTransportStatus = err;
        } else if (state == WebServiceThread.State.POST_DATA) {
            mApiStatus = 3;
            mTransportStatus = err;
        } else if (state == WebServiceThread.State.STATUS_LINE) {
            mApiStatus = 2;
            mTransportStatus = err;
        } else if (state == WebServiceThread.State.RETURN_DATA) {
            mApiStatus = 2;
            mTransportStatus = err;
        }
        mState = TaskItem.State.ERROR;
        mException = err;
        L.msg("iwsError: state %s, %s%n", state, err.toString());
    }

    @Override
    public void iwsStatusLine(WebServiceThread me, int statusCode) {
        L.msg("%s: Status: %d%n", me, statusCode);

        mStatusCode = statusCode;
        // Any code outside 200 to 299, such as 404 or 301, marks an error document.
        mErrorDocument = (mStatusCode<200 || mStatusCode>299);
        if (mErrorDocument) {
            mApiStatus = 2;
        }
    }

    @Override
    public void iwsReader(WebServiceThread me, String rtn) {
        mRtn = rtn;
    }

    public String getUri() {
        return mUri;
    }
//----------------------------------------------------------------------------------------

    public JSONObject getReturnJsonObject() { return mJo; }

    public String getReturnString() { return mRtn; }

    public int getStatusCode() { return mStatusCode; }

    public boolean isErrorDocument() { return mErrorDocument; }

    protected void setApiStatus(int code) {
        // Values outside 0 to 6 are ignored and the current code is kept.
        if (code >= 0 && code <= 6) { // 0 - 6
            mApiStatus = code;
        }
    }

    public Bundle packBundle() {
        Bundle b = new Bundle();
        b.putString("name", mUri);
        b.putInt("apiStatus", mApiStatus);
        // A null body is replaced with "{}" and kept in mRtn, so receivers can always parse
        // respStr as JSON.
        if (mRtn == null) mRtn = "{}";  // for JSON parsing of JSON error
        b.putString("respStr", mRtn);
        // errStr is added only when an exception was recorded.
        if (mException != null) {
            b.putString("errStr", WsUtil.ErrorString(mException));
        }

        return b;
    }

    // determined by apiStatus, this function may do nothing
    // get apiStatus, error string, and other data from webservice object
    public void parseOkResponse() {
        // we do nothing here
    }

    public void parseErrResponse() {
        // we do nothing here
    }

    /*
        static
    */
    public static void parseOkResponse(WebService svc, JSONObject jo) {
        // A missing handle leaves svc.mHandle unchanged, and mLastError becomes 0 either way.
        try { svc.mHandle = jo.getString("handle"); } catch (Exception e) { }
        svc.mLastError = 0;    // init 0 as success
    }

    /**
     * Always sets mLastError to 5. mLastSvcCode gets the code from CmdError, or -1 if building it
     * from the reply throws, in which case mCmdError keeps its old value.
     */
    public static void parseErrResponse(WebService svc, JSONObject jo) {
        try {
            svc.mCmdError = new CmdError(jo);
            svc.mLastError = 5;    // corrective error code
            svc.mLastSvcCode = svc.mCmdError.mCode;
        } catch (Exception e) {
            svc.mLastError = 5;    // corrective error code
            svc.mLastSvcCode = -1;
        }
    }
}
