/*
 * Mutable holder for state passed between payment steps: the scanned card, chosen card, coupons,
 * ride data and identifiers sit in public fields with no checks.
 */
package com.obtetec.GetTaxi.bean;

import io.card.payment.CreditCard;

import java.util.ArrayList;

public class TmpPayBean {
    public CreditCard scanResult;
    public String productId;
    public String target;
    public String cardType;
    /**
     * Starts as an empty string rather than null.
     */
    public String QRCode = "";
    public String shopId;
    public String salesId;
    public PayCardBean cardBean;
    public RideStatBean rideStatBean;
    public ArrayList<RideStatBean> rideStatlist;
    public ArrayList<CreditLogBean> creditLogBeanList;
    public PayBasicBean baiscBean;
    public ArrayList<PayCouponBean> couponBeanList;
    public PayCouponBean couponBean;
    public PaySigningBean signingBean;
    public String _id;
    public boolean isNetChecked = false;
}
