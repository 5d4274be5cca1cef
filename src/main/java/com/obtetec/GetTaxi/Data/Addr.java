/*
 * Holds one street address as city and district indexes plus road, section, lane, alley and number
 * parts, with a description, a composed address and coordinate strings. isInvalid() and isEmpty()
 * judge which parts are present, and getAddress() joins the parts into one string that
 * genAddress() also stores in mAddress.
 */
package com.obtetec.GetTaxi.Data;

public class Addr {
    public int mCity;
    public int mDistrict;
    public String mRoad;
    public int mSection;
    public String mLane;
    public int mAlley;
    public String mNumber;
    public String mDescription;
    public String mAddress;
    public String mLongitude;
    public String mLatitude;

    public Addr() { empty(); }
    /**
     * Copies field by field; the strings are shared with org, which is harmless because Java
     * strings are immutable.
     */
    public Addr( Addr org ) {
        mCity = org.mCity;
        mDistrict = org.mDistrict;
        mRoad = org.mRoad;
        mSection = org.mSection;
        mLane = org.mLane;
        mAlley = org.mAlley;
        mNumber = org.mNumber;
        mDescription = org.mDescription;
        mAddress = org.mAddress;
        mLongitude = org.mLongitude;
        mLatitude = org.mLatitude;
    } /* Addr */
    /**
     * Strings become "" rather than null, so the length() checks in isInvalid() and isEmpty()
     * never see null.
     */
    public void empty() {
        mCity = 0;
        mDistrict = 0;
        mRoad = "";
        mSection = 0;
        mLane = mRoad;
        mAlley = 0;
        mNumber = "";
        mDescription = mRoad;
        mLongitude = mRoad;
        mLatitude = mRoad;
        mAddress = mRoad;
    } /* empty */

    /**
     * Example: a city index of 3 and a road, with lane "" and number "", is invalid; setting lane
     * "5" alone makes it valid.
     */
    public boolean isInvalid() {
        if( mCity == 0 || mRoad.length() == 0 ) return true;
        if( mLane.length() == 0 ) {
            if( mNumber.length() == 0 ) return true;
        } /* if */
        return false;
    } /* isInvalid */

    /**
     * Unlike isInvalid(), a description alone keeps a lane-less address from counting as empty.
     */
    public boolean isEmpty() {
        if( mCity == 0 || mRoad.length() == 0 ) return true;
        if( mLane.length() == 0 ) {
            if( mNumber.length() == 0 && mDescription.length() == 0 ) return true;
        } /* if */
        return false;
    } /* isEmpty */

    /**
     * Unparsable or null input stores 0, which getAlley() returns as "", so "abc" reads back as no
     * alley.
     */
    public void setAlley( String alley ) {
        try {
            mAlley = Integer.parseInt( alley );
        } catch( Exception e ) {
            mAlley = 0;
        } /* catch */
    } /* setAlley */

    public void setNumber( String number ) {
        mNumber = number;
    } /* setNumber */

    public String getAlley() {
        return ( mAlley == 0 ) ? "" : Integer.toString( mAlley );
    } /* getAlley */

    public String getNumber() {
        return mNumber;
    } /* getNumber */

    /**
     * mSection must stay within 0..10 to index SEC_NAMES, and index 0 is never read because only
     * sections above 0 are added; a bad city or district index returns "". Example: road R,
     * section 2, lane " 5 ", alley 0 and number "12" yield city, district, R, 二段, 5巷 and 12號 in
     * that order, and mLane is trimmed in place.
     */
    public String getAddress() {
        String addr = "";

        if( mCity == 0 ) return addr;

        try {
            addr = City.mCity[ mCity ].mName + City.mCity[ mCity ].mDistrict[ mDistrict ];
        } catch( Exception e ) {
            return addr;
        } /* catch */
        addr = addr + mRoad;
        if( mSection > 0 )
            addr = addr + SEC_NAMES[ mSection ] + "\u6bb5";		// 段
        mLane = mLane.trim();
        if( mLane.length() > 0 )
            addr = addr + mLane + "\u5df7";											// 巷
        String tmp = getAlley();
        if( tmp.length() > 0 )
            addr = addr + tmp + "\u5f04";											// 弄
        tmp = getNumber();
        if( tmp.length() > 0 )
            addr = addr + tmp + "\u865f";											// 號

        return addr;
    } /* getAddress */

    public String genAddress() {
        mAddress = getAddress();
        return mAddress;
    } /* genAddress */
    public static final String[] SEC_NAMES = { "(無)", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
}
