/*
 * Display copy of a MemberAddr whose code-valued name is turned into a label by
 * DataUtil.getAddrNameByCode(); duplicate() converts a whole array, one entry per element.
 */
package com.obtetec.GetTaxi.Data;

public final class AddrInfo {
    public String mName;
    public String mAddress;
    public String mDescription;

    public AddrInfo( MemberAddr org ) {
        // A null code throws inside the lookup and leaves mName as "".
        try {
            mName = DataUtil.getAddrNameByCode( org.mName );
        } catch( Exception e ) {
            mName = "";
        } /* catch */

        mAddress = org.mAddress;
        mDescription = org.mDescription;
    } /* AddrInfo */
    public void empty() {
        mDescription = "";
        mAddress = "";
        mName = "";
    } /* empty */

    public static AddrInfo[] duplicate( MemberAddr[] org ) {
        AddrInfo[] ai = new AddrInfo[ org.length ];
        for( int i = 0; i < org.length; i++ ) {
            ai[ i ] = new AddrInfo( org[ i ] );
        } /* for */
        return ai;
    } /* duplicate */
} /* AddrInfo */
