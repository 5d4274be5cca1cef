/*
 * Turns the login reply JSON into public fields that the app reads directly. Each key is read in
 * its own try block, so a missing or badly typed key only gives that field its fallback (null,
 * empty, zero or a fixed default) and never stops the rest from loading. Nested parts are handed
 * to DataUtil, Business, Business1 and DispatchCond. The blocks list is unpacked into four
 * parallel int arrays. A second constructor copies an existing reply field by field.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.Business1;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.MemberAddr;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginResp {
    public MemberAddr[] mAddrs;
    public boolean mPendingDispatch;
    public DispatchCond mCond;
    public String mInfo;
    public String mIsMember;
    public String mUrl;
    public String mUrlTitle;
    public int mAd;
    public String mAdUrl;
    public Business[] mBusiness;
    public Business1[] mBusiness1;
    /** The later version's businesses and settings (key business_info); null when absent. */
    public JSONObject mBusinessInfo;
    public int[] mLong1;
    public int[] mLong2;
    public int[] mLati1;
    public int[] mLati2;
    public int mTaxiNear;
    public String mPhone;
    public String mPhoneEnc;
    public String mPhoneMasked;
    public String mWelcomeTitle;
    public String mNewsticker;
    public String mMbcUrl;
    public String mMbcInfoUrl;

    /**
     * Copies references, not contents: the arrays, mCond and mBusinessInfo are shared with the
     * source object, so changing an element through one shows in the other. mPendingDispatch is
     * not carried over and always starts false.
     */
    public LoginResp(LoginResp me) {
        mAddrs = me.mAddrs;
        mPendingDispatch = false;
        mInfo = me.mInfo;
        mUrl = me.mUrl;
        mUrlTitle = me.mUrlTitle;
        mAd = me.mAd;
        mAdUrl = me.mAdUrl;
        mIsMember = me.mIsMember;
        mCond = me.mCond;
        mBusiness = me.mBusiness;
        mBusiness1 = me.mBusiness1;
        mBusinessInfo = me.mBusinessInfo;
        mLong1 = me.mLong1;
        mLong2 = me.mLong2;
        mLati1 = me.mLati1;
        mLati2 = me.mLati2;
        mTaxiNear = me.mTaxiNear;
        mPhone = me.mPhone;
        mPhoneEnc = me.mPhoneEnc;
        mPhoneMasked = me.mPhoneMasked;
        mWelcomeTitle = me.mWelcomeTitle;
        mNewsticker = me.mNewsticker;
        mMbcUrl = me.mMbcUrl;
        mMbcInfoUrl = me.mMbcInfoUrl;
    }

    public LoginResp(JSONObject jsObj) {
        mPendingDispatch = false;
        try {
            mAddrs = DataUtil.getAddresses(jsObj.getJSONArray("addrs"));
        } catch (Exception e) {
            // The fallback is a five-slot array whose elements are all null, so callers get a
            // non-null array but must null-check each entry.
            mAddrs = new MemberAddr[5];
        }
        try {
            // Only the exact string "1" counts as true; "0", "true" or any other text gives false.
            mPendingDispatch = jsObj.getString("pending_dispatch").equals("1");
        } catch (Exception e) {
            mPendingDispatch = false;
        }
        try {
            mInfo = jsObj.getString("info");
        } catch (Exception e) {
            mInfo = null;
        }
        try {
            mUrl = jsObj.getString("url");
        } catch (Exception e) {
            mUrl = null;
        }
        try {
            mUrlTitle = jsObj.getString("url_title");
        } catch (Exception e) {
            mUrlTitle = null;
        }
        try {
            // The ad value arrives as a string, and non-numeric text throws and gives 0. A value
            // of 1 is mapped to 80, while every other number is kept as sent: "1" becomes 80, and
            // "120" stays 120.
            mAd = Integer.valueOf(jsObj.getString("ad"));
            if (mAd == 1) {
                mAd = 80;
            }
        } catch (Exception e) {
            mAd = 0;
        }
        try {
            mAdUrl = jsObj.getString("ad_url");
        } catch (Exception e) {
            // Without ad_url, the address is built from WsUtil.mTaxiUrl with "/ad" appended.
            mAdUrl = WsUtil.mTaxiUrl + "/ad";
        }
        try {
            mIsMember = jsObj.getString("is_member");
        } catch (Exception e) {
            mIsMember = "1";
        }
        // DispatchCond reads its own keys from the same whole reply object, not from a nested one.
        mCond = new DispatchCond(jsObj);
        try {
            mBusiness = Business.initByJsonArray(jsObj.getJSONArray("business"));
        } catch (Exception e) {
            mBusiness = new Business[0];
        }
        try {
            mBusiness1 = Business1.initByJsonArray(jsObj.getJSONArray("business1"));
        } catch (Exception e) {
            mBusiness1 = new Business1[0];
        }
        mBusinessInfo = jsObj.optJSONObject("business_info");
        try {
            // Each entry of blocks is a four-number array read in the order mLong1, mLati1,
            // mLong2, mLati2, so index i across the four arrays describes one block. For example,
            // [a, b, c, d] gives mLong1[i]=a, mLati1[i]=b, mLong2[i]=c and mLati2[i]=d.
            JSONArray ja = jsObj.getJSONArray("blocks");
            int cnt = ja.length();
            mLong1 = new int[cnt];
            mLong2 = new int[cnt];
            mLati1 = new int[cnt];
            mLati2 = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                JSONArray ja2 = ja.getJSONArray(i);
                mLong1[i] = ja2.getInt(0);
                mLati1[i] = ja2.getInt(1);
                mLong2[i] = ja2.getInt(2);
                mLati2[i] = ja2.getInt(3);
            }
        } catch (Exception e) {
            // Any bad entry discards the whole list, so partial results are never kept. All four
            // fields then point to one shared empty array.
            mLong1 = mLong2 = mLati1 = mLati2 = new int[0];
        }
        try {
            // taxi_near must be a numeric string, or the field becomes 0.
            mTaxiNear = Integer.valueOf(jsObj.getString("taxi_near"));
        } catch (Exception e) {
            mTaxiNear = 0;
        }
        try {
            mPhone = jsObj.getString("phone");
        } catch (Exception e) {
            mPhone = "";
        }
        try {
            mPhoneEnc = jsObj.getString("phone_enc");
        } catch (Exception e) {
            mPhoneEnc = "";
        }
        try {
            mPhoneMasked = jsObj.getString("phone_masked");
        } catch (Exception e) {
            mPhoneMasked = "";
        }
        try {
            mWelcomeTitle = jsObj.getString("welcome_title");
        } catch (Exception e) {
            // Unlike the other text fields, a missing welcome title falls back to a fixed greeting
            // rather than to empty or null.
            mWelcomeTitle = "親愛的用戶";
        }
        try {
            mNewsticker = jsObj.getString("newsticker");
        } catch (Exception e) {
            mNewsticker = "";
        }
        try {
            mMbcUrl = jsObj.getString("mbc_url");
        } catch (Exception e) {
            mMbcUrl = null;
        }
        try {
            mMbcInfoUrl = jsObj.getString("mbc_info_url");
        } catch (Exception e) {
            mMbcInfoUrl = null;
        }
    }
}
