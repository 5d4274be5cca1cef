/*
 * Parses an order-query reply into string fields plus an integer delay, each with its own fallback
 * when its key is missing. After the work id and dynamic flag are read, they select a prefix that
 * builds the default agent and driver numbers, so those two reads must stay ahead of agent_ph and
 * driver_ph. getCarGroupName prefers the name from the reply and otherwise derives one from the
 * group code through DataUtil.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.GetTaxi.Data.DataUtil;

import org.json.JSONObject;

public final class QueryResp {
    public String mWorkId;
    public String mCarGroup;
    public String mCarGroupName;
    public String mCarNo;
    public String mFlag;
    public String mDynamicFlag;
    public int mCarDelay;
    public String mCreateTime;
    public String mAddress;
    public String mDescription;
    public String mActualTime;
    public String mAgentPh;
    public String mDriverPh;
    public String mCondition;
    public String mPickFlag;
    public String mCepresult;
    public String mLocktime;
    public String mForecasttime;
    public String mDestination;

    public String getCarGroupName() {
        // Null here means the reply had no car_group_name; the group code, possibly empty, is then
        // passed to DataUtil.groupFullName.
        return mCarGroupName != null ? mCarGroupName : DataUtil.groupFullName(mCarGroup);
    }

    public QueryResp(JSONObject jsObj) {
        try {
            mWorkId = jsObj.getString("work_id");
        } catch (Exception e) {
            mWorkId = "";
        }
        try {
            mCarGroupName = jsObj.getString("car_group_name");
        } catch (Exception e) {
            mCarGroupName = null;
        }
        try {
            mCarGroup = jsObj.getString("car_group");
        } catch (Exception e) {
            mCarGroup = "";
        }
        try {
            mCarNo = jsObj.getString("car_no");
        } catch (Exception e) {
            mCarNo = "";
        }
        try {
            mFlag = jsObj.getString("flag");
        } catch (Exception e) {
            // Without a flag, the field defaults to "00" rather than to an empty string.
            mFlag = "00";
        }
        try {
            mDynamicFlag = jsObj.getString("dynamic_flag");
        } catch (Exception e) {
            mDynamicFlag = "";
        }
        try {
            // Read as an int; a missing or non-numeric value gives 0.
            mCarDelay = jsObj.getInt("car_delay");
        } catch (Exception e) {
            mCarDelay = 0;
        }
        try {
            mCreateTime = jsObj.getString("create_time");
        } catch (Exception e) {
            mCreateTime = "";
        }
        try {
            mAddress = jsObj.getString("addr");
        } catch (Exception e) {
            mAddress = "";
        }
        try {
            mDescription = jsObj.getString("memo");
        } catch (Exception e) {
            mDescription = "";
        }
        try {
            mActualTime = jsObj.getString("actual_time");
        } catch (Exception e) {
            // A fixed timestamp is used when actual_time is missing, so the field keeps a
            // date-time format.
            mActualTime = "1900-01-01 00:00:00";
        }

        // call center prefix used for the default phone numbers
        String center;
        // The prefix choice is ordered: an empty work id is checked first, then a dynamic flag of
        // "P", then characters 8 to 11 of the work id. For example, work id "ABCDEFGHB006XYZ" with
        // an empty flag has "B006" there and gives "551788".
        if (mWorkId.length()==0) {
            center = "55178";
        } else if (mDynamicFlag.compareTo("P")==0) {
            center = "551787";
        } else if (mWorkId.substring(8,12).equals("B006")) {
            center = "551788";
        } else {
            center = "55178";
        }

        try {
            mAgentPh = jsObj.getString("agent_ph");
        } catch (Exception e) {
            // Used only when agent_ph is absent: the chosen prefix plus "p9", for example
            // "551788p9".
            mAgentPh = center + "p9";
        }
        try {
            mDriverPh = jsObj.getString("driver_ph");
        } catch (Exception e) {
            // The driver default is built the same way, from the prefix plus "p1".
            mDriverPh = center + "p1";
        }
        try {
            mCondition = jsObj.getString("cond");
        } catch (Exception e) {
            mCondition = "";
        }
        try {
            mPickFlag = jsObj.getString("pick_flag");
        } catch (Exception e) {
            // A missing pick_flag defaults to "F1".
            mPickFlag = "F1";
        }
        try {
            mCepresult = jsObj.getString("cepresult");
        } catch (Exception e) {
            mCepresult = "";
        }
        try {
            mLocktime = jsObj.getString("lock_time");
        } catch (Exception e) {
            mLocktime = "";
        }
        try {
            mForecasttime = jsObj.getString("forecast_time");
        } catch (Exception e) {
            mForecasttime = "";
        }
        try {
            mDestination = jsObj.getString("destination");
        } catch (Exception e) {
            mDestination = "";
        }
    }
}
