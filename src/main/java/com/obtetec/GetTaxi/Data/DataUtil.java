/*
 * Static helpers that map short codes to positions and display strings through parallel arrays,
 * copy address JSON into MemberAddr objects, and turn group codes into display names. Unknown
 * codes fall back to position 0 or come back unchanged.
 */
package com.obtetec.GetTaxi.Data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtil {
    // Title
    public static int getTitleCodePos( String code ) {
        for( int i = 0; i < TITLE_CODES.length; i++ ) {
            if( code.equals( TITLE_CODES[ i ] ) ) return i;
        } /* for */
        return 0;
    } /* getTitleCodePos */

    // Address Name
    public static int getAddrCodePos( String code ) {
        for( int i = 0; i < ADDR_NAME_CODES.length; i++ ) {
            if( code.equals( ADDR_NAME_CODES[ i ] ) ) return i;
        } /* for */
        return 0;
    } /* getAddrCodePos */

    /**
     * Example: "3" sits at position 3, so ADDR_NAME_STRS[3] is returned; an unknown code returns
     * the first entry, "".
     */
    public static String getAddrNameByCode( String code) {
        return ADDR_NAME_STRS[ getAddrCodePos( code ) ];
    } /* getAddrNameByCode */

    // address
    static public MemberAddr getAddress( MemberAddr ma, JSONObject jo ) {
        try {
            ma.mName = jo.getString( "type" );
            ma.mAddress = jo.getString( "addr" );
            ma.mDescription = jo.getString( "memo" );
            JSONArray coor = jo.getJSONArray( "coor" );
            ma.mLongitude = coor.getString( 0 );
            ma.mLatitude = coor.getString( 1 );
        } catch( Exception e ) {
        }
        return ma;
    } /* getAddress */

    /**
     * Always returns five entries: JSON elements beyond five are ignored, and absent or non-object
     * elements leave a fresh default MemberAddr.
     */
    static public MemberAddr[] getAddresses( JSONArray ja ) {
        MemberAddr[] addrs = new MemberAddr[ 5 ];
        for( int i = 0; i < addrs.length; i++ ) {
            addrs[ i ] = new MemberAddr();
        } /* for */

        int cnt = ja.length();
        for( int i = 0; i < addrs.length; i++ ) {
            if( i >= cnt ) break;

            try {
                addrs[ i ] = DataUtil.getAddress( addrs[ i ], ja.getJSONObject( i ) );
            } catch( Exception e ) {
            } /* catch */
        } /* for */
        return addrs;
    } /* getAddresses */

    // Business
    static public final String groupFullName( String groupName, String group ) {
        // An explicit groupName wins; only a null one falls back to mapping the code.
        return ( groupName == null ) ? groupFullName( group ) : groupName;
    } /* groupFullName */

    static public final String groupFullName( String group ) {
        // compareTo() == 0 matches like equals(); codes other than the two listed come back
        // unchanged.
        if( group.compareTo( "B002" ) == 0 )      group = "大都會衛星";
        else if( group.compareTo( "B006" ) == 0 ) group = "優良衛星";
        return group;
    } /* groupFullName */

    static public final String groupName( String group ) {
        if( group.equals( "B002" ) )     group = "大都會";
        else if( group.equals( "B006" ) ) group = "優良";
        return group;
    } /* groupName */

    public static final String[] TITLE_CODES = { "M", "F", "O" };
    public static final String[] TITLE_NAMES = { "先生", "小姐", "寶號" };

    /**
     * Parallel with ADDR_NAME_STRS: both hold ten entries that share positions.
     */
    public static final String[] ADDR_NAME_CODES =  { "", "1", "2", "3", "4", "5", "6", "7", "8", "x" };
    public static final String[] ADDR_NAME_STRS =  { "", "住家1", "住家2", "公司1", "公司2", "學校", "父母家", "娘家", "夫家", "其他" };
} /* DataUtil */
