/*
 * Mutable holder for main-page state: coupon text, banner and list data, map settings and flags,
 * all kept in public fields that readers take exactly as the last writer left them.
 */
package com.obtetec.GetTaxi.bean;

import java.util.ArrayList;

public class TmpPageBean {
    public String couponNum;
    public ArrayList<VerticalCommercialBean> mVerticalCommercialList;
    public ArrayList<MainPageBean> mMainPageList;
    public ArrayList<MainPageBean> mBannerList;

    /**
     * Kept as the text "false", not a boolean, so callers compare strings.
     */
    public String updateInfo = "false";
    public boolean isSendLog = true;
    public String chgDateTime;
    public String target;

    public ArrayList<PayResultVpBean> mPayResultVpList;
    public double longitude_span;
    public int mMapGpsDistance;

    public int EditUserCenterIdx;

    public ArrayList<InDispatchVpBean> mInDispatchVpList;
    public boolean mainPageInit = true;

}
