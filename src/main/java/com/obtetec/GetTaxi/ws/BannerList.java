/*
 * Sizes three parallel arrays (image URL, link type and user data) to one count; entries stay null
 * until callers fill them, and a count of zero makes all three share one empty array.
 */
package com.obtetec.GetTaxi.ws;

public final class BannerList {
    public int mCount;
    public String[] mImgUrl;
    public String[] mLinkType;
    public String[] mUserData;

    private void init(int cnt) {
        mCount = cnt;
        if (cnt == 0)
            mLinkType = mImgUrl = mUserData = new String[0];
        else {
            mImgUrl = new String[cnt];
            mLinkType = new String[cnt];
            mUserData = new String[cnt];
        }
    }

    public BannerList(int cnt) {
        init(cnt);
    }
}
