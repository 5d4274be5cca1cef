/*
 * Builds a display and configuration record from one JSON object, reading each key in its own try
 * block so that a missing or malformed key only falls back to that field's default.
 * initByJsonArray() turns a JSON array into one Business per element, in order.
 */
package com.obtetec.GetTaxi.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business {
    public String	mTitle;
    public String	mDescription;
    public String	mIconUrl;

    public double	mLatitudeMin;
    public double	mLatitudeMax;
    public double	mLongitudeMin;
    public double	mLongitudeMax;

    public int		mGps;
    public String[]	mDocs;
    public PayMethod[]	mPayMethods;
    public String	mFleetId;
    public String	mBfleed_id;
    public String	mPhone;

    public Business() {
    }

    public Business( JSONObject json ) {
        try {
            mTitle = json.getString( "title" );
        } catch( Exception e ) {
            mTitle = "\u5927\u90fd\u6703";
        }

        try {
            mDescription = json.getString( "desc" );
        } catch( Exception e ) {
            mDescription = "\u4e0a\u8eca\u5730\u8aaa\u660e";
        }

        try {
            mIconUrl = json.getString( "icon_url" );
        } catch( Exception e ) {
            mIconUrl = "http://icons.example:8086/pngs/b_b006.png";
        }

        // The defaults are set before parsing, so a short or partly bad range keeps whatever
        // parsed: ["22.0","x"] gives mLatitudeMin 22.0 and default values for the other three
        // bounds.
        try {
            mLatitudeMin = -90.0;
            mLatitudeMax = 90.0;
            mLongitudeMin = -180.0;
            mLongitudeMax = 180.0;

            JSONArray array = json.getJSONArray( "range" );
            mLatitudeMin = Double.parseDouble( array.getString(0) );
            mLatitudeMax = Double.parseDouble( array.getString(1) );
            mLongitudeMin = Double.parseDouble( array.getString(2) );
            mLongitudeMax = Double.parseDouble( array.getString(3) );
        } catch(Exception e) {
        }

        // A non-numeric or absent "gps" value leaves 0.
        try {
            mGps = Integer.parseInt( json.getString("gps") );
        } catch( Exception e ) {
            mGps = 0;
        }

        // The slots start as "" and fill in order from "doc"; a three-element array fills slots
        // 0-2 and leaves 3-5 empty, while elements past the sixth are ignored.
        try {
            mDocs = new String[6];
            for( int i = 0; i < 6; i++ ) {
                mDocs[ i ] = "";
            }

            JSONArray array = json.getJSONArray( "doc" );
            for( int i = 0; i < 6; i++ ) {
                mDocs[ i ] = array.getString( i );
            }
        } catch( Exception e ) {
        }

        // pay
        try {
            // mPayMethods stays null when "pay" is missing or its parsing throws, so it can be
            // null after construction.
            JSONArray array = json.getJSONArray( "pay" );
            mPayMethods = PayMethod.initByJsonArray( array );
        } catch( Exception e ) {
        }

        try {
            mFleetId = json.getString( "fleet_id" );
        } catch( Exception e ) {
            mFleetId = "B002";
        }

        try {
            mBfleed_id = json.getString( "bfleet_id" );
        } catch( Exception e ) {
            mBfleed_id = "mtaxi";
        }

        try {
            mPhone = json.getString( "phone" );
        } catch( Exception e ) {
            mPhone = "55500";
        }
    }

    /**
     * Throws JSONException when an element is not an object, and the partly built array is
     * discarded.
     */
    static public Business[] initByJsonArray( JSONArray array ) throws JSONException {
        int cnt = array.length();
        Business[] business = new Business[ cnt ];
        for( int i = 0; i < cnt; i++ ) {
            business[ i ] = new Business( array.getJSONObject(i) );
        }
        return business;
    }
}
