/*
 * Parses one JSON object into an order option: code, title, description text, dispatch text,
 * coupon flag, integer base and currency, a fleet string and an activity id. Each key is read
 * separately with its own fallback, and initByJsonArray() builds one Condition per array element.
 */
package com.obtetec.GetTaxi.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Condition {
    public String	mCode;
    public String	mTitle;
    public String	mDescription;
    public String	mInDispatch;
    public boolean	mCouponAllowed;
    public int		mBase;
    public int		mCurrency;
    public String	mDataFleet;
    public String	mActId;

    public Condition() {
    }

    public Condition( JSONObject json ) {
        try {
            mCode = json.getString( "code" );
        } catch( Exception e ) {
            mCode = "normal";
        }
        try {
            mTitle = json.getString( "title" );
        } catch( Exception e ) {
            mTitle = "\u4e00\u822c\u53eb\u8eca";
        }
        try {
            mDescription = json.getString( "desc" );
        } catch( Exception e ) {
            mDescription = "\u91cc\u7a0b\u7d05\u5229\u4e0a\u8eca\u900130\u9ede\uff0c\u6bcf5\u516c\u91cc\u518d\u900110\u9ede";
        }
        try {
            // The fallback dispatch text is several concatenated literals that contain newlines.
            mInDispatch = json.getString( "in_dispatch" );
        } catch( Exception e ) {
            mInDispatch = "\u91cc\u7a0b\u7d05\u5229\u9650\u624b\u6a5f\u64a555500\u6216APP\u5927\u90fd\u6703\u53eb\u8eca\uff0c" +
                    "\u4e0a\u8eca\u900130\u9ede\uff0c\u6bcf5\u516c\u91cc\u518d\u900110\u9ede\uff0c\u6d3b\u52d5\u5167\u5bb9\u4ee5" +
                    "\u5b98\u7db2\u70ba\u6e96\n\u7167\u8868\u6536\u8cbb\u4e0d\u6253\u6298\u627e\u8eca\uff0c\u611f\u8b1d\u60a8" +
                    "\u7167\u9867\u53f8\u6a5f\n";
        }
        try {
            // Only the exact string "1" enables coupons; "true", "0" or a missing key all give
            // false.
            mCouponAllowed = json.getString( "coupon_allowed" ).equals( "1" );
        } catch( Exception e ) {
            mCouponAllowed = false;
        }
        try {
            // Parsed from a string, so "12.5" or a missing key falls back to 0, and currency below
            // does the same.
            mBase = Integer.parseInt( json.getString("base") );
        } catch( Exception e ) {
            mBase = 0;
        }
        try {
            mCurrency = Integer.parseInt( json.getString("currency") );
        } catch( Exception e ) {
            mCurrency = 0;
        }
        try {
            // A missing key falls back to the key name itself.
            mDataFleet = json.getString( "data_fleet" );
        } catch( Exception e ) {
            mDataFleet = "data_fleet";
        }
        try {
            // A missing act_id becomes "" rather than null, so it can be compared without a null
            // check.
            mActId = json.getString( "act_id" );
        } catch( Exception e ) {
            mActId = "";
        }
    }

    /**
     * A non-object element makes this method throw JSONException.
     */
    static public Condition[] initByJsonArray( JSONArray array ) throws JSONException {
        int cnt = array.length();
        Condition[] cond = new Condition[ cnt ];
        for( int i = 0; i < cnt; i++ ) {
            cond[ i ] = new Condition( array.getJSONObject(i) );
        }
        return cond;
    }
}
