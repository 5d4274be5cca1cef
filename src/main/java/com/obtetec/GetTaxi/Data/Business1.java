/*
 * Parses one JSON object into a record of title, description, icon URL, a latitude and longitude
 * bounding range, a GPS integer, six document strings, payment methods, two fleet ids and a phone
 * string. Every key is read in a separate try block, so one bad key only reverts that field to its
 * default. initByJsonArray() maps a JSON array to instances in element order.
 */
package com.obtetec.GetTaxi.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business1 {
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

    public Business1() {
    }

    public Business1( JSONObject json ) {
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

        // Range entries are read in the order minimum latitude, maximum latitude, minimum
        // longitude, maximum longitude; parsing stops at the first missing or non-numeric entry,
        // leaving the remaining bounds at the full-globe defaults.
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

        // A non-numeric or absent "gps" gives 0.
        try {
            mGps = Integer.parseInt( json.getString("gps") );
        } catch( Exception e ) {
            mGps = 0;
        }

        // Exactly six slots exist; fewer "doc" entries leave the tail as "", and extra entries are
        // ignored.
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
            // Left null if "pay" is absent or PayMethod parsing fails.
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
     * Any non-object element raises JSONException, and no array is returned.
     */
    static public Business1[] initByJsonArray( JSONArray array ) throws JSONException {
        int cnt = array.length();
        Business1[] business = new Business1[ cnt ];
        for( int i = 0; i < cnt; i++ ) {
            business[ i ] = new Business1( array.getJSONObject(i) );
        }
        return business;
    }
}
