/*
 * Holds one fixed map position and the relative request paths of the server's member, coupon,
 * point and session endpoints. Each getter returns a constant path ending in ".do". Screens pass
 * that path to TwitterRestClient, as Activity_Exchange does with getCouponList together with lat
 * and lng.
 */
package com.obtetec.application;

public class API {
	
	/**
	 * Sent as text, not numbers, in the "lat" and "lng" parameters of the coupon-list request.
	 * Because they are public and not final, any code can change them, and every later request
	 * would use the new values.
	 */
	public static String	lat = "25.043480", lng = "121.513210";

	public static String getBanner(){
		return "getBannerList.do";
	}
	public static String getClauseInfo(){
		return "getClauseInfo.do";
	}
	public static String insertMember(){//註冊
		return "insertMember.do";
	}
	
	public static String getMemberPassword(){
		return "getMemberPassword.do";
	}
	
	public static String memberLogin(){
		return "memberLogin.do";
	}
	
	public static String getCouponList(){//兌換總庫_兌換
		return "getCouponList.do";
	}
	
	public static String getStoreCoupons(){
		return "getStoreCoupons.do";
	}
	public static String getCouponInfo(){
		return "getCouponInfo.do";
	}
	public static String getMemberCouponInfo(){//我的兌換券_我的兌換券
		return "getMemberCouponInfo.do";
	}
	public static String getMemberCouponList(){//我的兌換券
		return "getMemberCouponList.do";
	}
	
	public static String getApplicableStoresInfo(){//兌換總庫_適用商店
		return "getApplicableStoresInfo.do";
	}
	
	public static String getCouponCategoryList(){//兌換總庫_兌換分類
		return "getCouponCategoryList.do";
	}
	
	public static String getMemberPointInfo(){
		return "getMemberPointInfo.do";
	}
	
	public static String getPointHistory(){
		return "getPointHistory.do";
	}
	
	public static String exchangeCoupon(){
		return "exchangeCoupon.do";
	}
	
	/**
	 * The method name starts "getmember" in lowercase, but the path it returns is
	 * "getMemberInfo.do" with a capital M.
	 */
	public static String getmemberInfo(){
		return "getMemberInfo.do";
	}
	
	public static String updateMemberInfo(){
		return "updateMemberInfo.do";
	}
	public static String isMemberSessionAlive(){
		return "isMemberSessionAlive.do";
	}
	
	
	
}
