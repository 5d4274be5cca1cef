/*
 * Builds a member profile and address array either from a JSON edit reply or from existing
 * objects. The JSON path reads each profile key separately; a missing key leaves that
 * MemberProfile field as its no-argument constructor set it, except referee, which becomes empty.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.Data.MemberProfile;

import org.json.JSONObject;

public final class EditResp {
    public MemberAddr[] mAddrs;
    public MemberProfile mProfile;

    public EditResp(JSONObject json) {
        try {
            mAddrs = DataUtil.getAddresses(json.getJSONArray("addrs"));
        } catch (Exception e) {
            // On a missing or bad addrs array, falls back to five slots that are all null.
            mAddrs = new MemberAddr[5];
        }
        mProfile = new MemberProfile();
        try {
            mProfile.mFmName = json.getString("fm_name");
        } catch (Exception e) {
        }
        try {
            mProfile.mName = json.getString("name");
        } catch (Exception e) {
        }
        try {
            mProfile.mTitle = json.getString("sex");
        } catch (Exception e) {
        }
        try {
            mProfile.mBirthYear = json.getString("year_of_birth");
        } catch (Exception e) {
        }
        try {
            mProfile.mBirthMonth = json.getString("month_of_birth");
        } catch (Exception e) {
        }
        try {
            // True only when group_hunting is exactly "1".
            mProfile.mGroupHunting = json.getString("group_hunting").compareTo(
                    "1") == 0;
        } catch (Exception e) {
        }
        try {
            mProfile.mMail = json.getString("mail");
        } catch (Exception e) {
        }
        try {
            mProfile.mPws = json.getString("password");
        } catch (Exception e) {
        }
        // A non-empty password is stored with a "_-_" prefix, so "abc" becomes "_-_abc"; null or
        // empty stays as it is.
        if (mProfile.mPws != null && mProfile.mPws.length() > 0)
            mProfile.mPws = "_-_" + mProfile.mPws;
        try {
            mProfile.mMemId = json.getString("phone");
        } catch (Exception e) {
        }
        try {
            mProfile.mReferee = json.getString("referee");
        } catch (Exception e) {
            mProfile.mReferee = "";
        }
    }

    /**
     * Builds a new MemberProfile from pf and takes the array returned by MemberAddr.duplicate.
     */
    public EditResp(MemberProfile pf, MemberAddr[] addrs) {
        mProfile = new MemberProfile(pf);
        mAddrs = MemberAddr.duplicate(addrs);
    }
}
