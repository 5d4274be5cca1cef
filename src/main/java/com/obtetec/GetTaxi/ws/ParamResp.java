/*
 * Collects the texts used for sharing and recommendation from a parameter reply. Each key is read
 * separately. The mail, SMS and recommendation-code fields fall back to null and the
 * recommendation title to an empty string. The three fb_ fields fall back to built-in defaults, so
 * they are never null.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class ParamResp {
    public String mFBSubject;
    public String mFBBody;
    public String mFBLink;
    public String mMailBody;
    public String mMailMimeType;
    public String mMailSubject;
    public String mMailTitle;
    public String mSmsBody;
    public String mRecommCode;
    public String mRecommTitle;

    public ParamResp(JSONObject jsObj) {
        try {
            mRecommTitle = jsObj.getString("recomm_title");
        } catch (Exception e) {
            mRecommTitle = "";
        }
        try {
            mMailBody = jsObj.getString("mail_body");
        } catch (Exception e) {
            mMailBody = null;
        }
        try {
            mMailMimeType = jsObj.getString("mail_mime_type");
        } catch (Exception e) {
            mMailMimeType = null;
        }
        try {
            mMailSubject = jsObj.getString("mail_subject");
        } catch (Exception e) {
            mMailSubject = null;
        }
        try {
            mMailTitle = jsObj.getString("mail_title");
        } catch (Exception e) {
            mMailTitle = null;
        }
        try {
            mSmsBody = jsObj.getString("sms_body");
        } catch (Exception e) {
            mSmsBody = null;
        }
        try {
            mRecommCode = jsObj.getString("recomm_code");
        } catch (Exception e) {
            mRecommCode = null;
        }
        try {
            mFBSubject = jsObj.getString("fb_subject");
        } catch (Exception e) {
            // The built-in subject and body are fixed Chinese texts, used whenever the reply omits
            // them.
            mFBSubject = "下載示範叫車APP，可獲得20元酬賓券。";
        }
        try {
            mFBBody = jsObj.getString("fb_body");
        } catch (Exception e) {
            mFBBody = "APP註冊後請輸入酬賓券號碼：";
        }
        try {
            mFBLink = jsObj.getString("fb_link");
        } catch (Exception e) {
            // The default link contains the token @@COUPON_NO@@, which is left in place here;
            // nothing in this class substitutes a value for it.
            mFBLink = "http://ad.example/link/PayCouponMgrEnable/@@COUPON_NO@@";
        }
    }
}
