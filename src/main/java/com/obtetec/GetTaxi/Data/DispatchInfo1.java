/*
 * Mutable holder for one dispatch request. It has the same fields and set() overloads as
 * DispatchInfo, plus map view state (a zoom level and a Google Maps LatLng point), county and
 * district strings, and setters for the reservation date and method. Picking a saved address by id
 * through set(int) clears the address text and resets the coordinates to "0". Every address-text
 * overload resets mSetId to 0.
 */
package com.obtetec.GetTaxi.Data;

import com.google.android.gms.maps.model.LatLng;

public final class DispatchInfo1 {
    public String	card_encodeNum;
    public String	lane;
    public String	number;
    public String	alley;
    public String	mOrgAddr;
    public String	rode;
    public String	mDesc;
    public String	section;
    public String	mDrvrTxt;
    public String	mEnterpriseId;
    /**
     * Starts as "" here, so unlike mReserveDate in DispatchInfo it is non-null before
     * setReserveDate() runs.
     */
    public String	mReserveDate = "";
    public String	card_no_4;
    public String	card_no_6;
    public String	city;
    public String	mMethod;
    public boolean	mGroupHunting;

    public int		mTip_index = 0;
    /**
     * Starts as "", but set(String) and the seven-argument set() can still store null.
     */
    public String	mDestination = "";
    public int		mBusinessIndex = 0;
    public int		mPayMethodIndex = 0;
    public int		mConditionIndex = 0;
    public int		mCondPos = 0;
    public int		mSetId = 0;
    public String	mAddrEm = "";
    public String	mAddress = "";
    public String	mLatitude = "0";
    public String	mLongitude = "0";
    public boolean	mCbEasyCard = false;
    public String	mCondStr = null;

    public int		mAreaListPos = -1;
    public String	mAreaListCode = null;
    public boolean	mCbAreaList = false;
    public String	mPendingCheck = "1";

    /**
     * These fields have no initializer: DESTYPE and saveZoomLevel start at 0 and savePoint at null
     * until a caller assigns them.
     */
    public int		DESTYPE;
    public float	saveZoomLevel;
    public LatLng	savePoint;
    public String	mCounty = "";
    public String	mDist = "";
    public String	mLocCounty = "";
    public String	mLocDist = "";

    public String	mParcel	 = "";
    public String	mCoupon	 = "";
    public String	mAmt	 = "0";
    public String	mCallflag = "";
    public String	mPayMethod = "";
    public String	mFleetId = "";
    public String	card_type = "";
    public String	card_no = "";
    public String	card_ac = "";
    public String	card_exp = "";
    public String	card_pass = "";

    public DispatchInfo1() {
    }

    public String get_destination() { return null; }
    /**
     * A null mCondStr is returned as "".
     */
    public String get_condition() { return mCondStr == null ? "" : mCondStr; }

    public void set( String city, String rode, String section, String lane, String alley, String number, String des ) {
        this.city = city;
        this.rode = rode;
        this.section = section;
        this.lane = lane;
        this.alley = alley;
        this.number = number;
        mDestination = des;
    }

    public void set( String des ) {
        mDestination = des;
    }

    /**
     * Example: set(4) leaves mSetId 4, mAddress "", mAddrEm "" and both coordinates "0".
     */
    public void set( int set_id ) {
        mSetId = set_id;
        mAddrEm = "";
        mAddress = "";
        mLatitude = "0";
        mLongitude = "0";
    }

    public void set( String address, String addr_em ) {
        mSetId = 0;
        mAddress = address;
        mAddrEm = addr_em;
        mLatitude = "0";
        mLongitude = "0";
    }

    public void set( String address, String addr_em, int tip_index ) {
        mSetId = 0;
        mAddress = address;
        mAddrEm = addr_em;
        mLatitude = "0";
        mLongitude = "0";
        mTip_index = tip_index;
    }

    /**
     * Longitude comes before latitude; the interim "0" values are replaced by the arguments.
     */
    public void set( String address, String addr_em, String longitude, String latitude ) {
        mSetId = 0;
        mAddress = address;
        mAddrEm = addr_em;
        mLatitude = "0";
        mLongitude = "0";
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public void set( String address, String addr_em, String longitude, String latitude, int tip_index ) {
        mSetId = 0;
        mAddress = address;
        mAddrEm = addr_em;
        mLatitude = "0";
        mLongitude = "0";
        mLongitude = longitude;
        mLatitude = latitude;
        mTip_index = tip_index;
    }

    /**
     * The (address, longitude, latitude) form also clears mAddrEm, which the four-string form
     * instead takes as its second argument.
     */
    public void set( String address, String longitude, String latitude ) {
        mSetId = 0;
        mAddress = address;
        mAddrEm = "";
        mLongitude = longitude;
        mLatitude = latitude;
    }

    /**
     * Null becomes "", so mEnterpriseId is non-null after this call.
     */
    public void setEnterpriseId( String entId ) {
        mEnterpriseId = ( entId == null ) ? "" : entId;
    }

    /**
     * Stores the date as given, null included.
     */
    public void setReserveDate( String date ) {
        mReserveDate = date;
    }

    public void setMethod( String method ) {
        mMethod = method;
    }
}
