/*
 * Resizes inflated screens to the device by multiplying fixed base sizes by a scale factor stored
 * as the float "rateX" in the private "UserData" preferences. Each screen builder inflates one
 * layout with no parent and looks up its header, back button and other controls by id. It passes
 * them with base sizes to the small setters at the top, which write truncated products into each
 * view's existing layout params. Many builders then switch the whole tree to a software layer on
 * API 11 and later, and every builder returns the new tree for the caller to attach. If "rateX"
 * has not been stored yet, the rate falls back to 1 and the base numbers are written unscaled as
 * pixel sizes.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

/**
 * Stateless holder of static helpers; every method works only on the views it is given or
 * inflates, so calls can come in any order as long as each runs on the UI thread that owns those
 * views.
 */
public class Layoutset {

	public static final String TAG = "Layoutset";

	/**
	 * Sets the top margin to dp times rate, truncated toward zero by the int cast, so 10 with rate
	 * 1.55 gives 15.5 and becomes 15.
	 */
	public static void setTopMargin(View view, int dp, float rate) {
		// The view's params must be a MarginLayoutParams, which depends on the parent the view
		// sits in; otherwise this cast throws ClassCastException.
		MarginLayoutParams para1 = (MarginLayoutParams)view.getLayoutParams();
		// Only the params object is changed and requestLayout is not called, so a view that is
		// already laid out may not move until something else triggers a layout pass.
		para1.topMargin = (int) (dp*rate);
	}	

	/**
	 * Same rule as setTopMargin but for the left margin: the parent's params must extend
	 * MarginLayoutParams, and the value is the truncated product written as pixels.
	 */
	public static void setLeftMargin(View view, int dp, float rate) {
		MarginLayoutParams para1 = (MarginLayoutParams)view.getLayoutParams();
		para1.leftMargin = (int) (dp*rate);
	}	

	/**
	 * Writes the truncated product of dp and rate into the view's height in pixels, e.g. 88 with
	 * rate 1.5 gives 132.
	 */
	public static void setViewHeight(View view, int dp, float rate) {
		LayoutParams para1 = view.getLayoutParams();
		// A product that truncates to -1 or -2 would be read as MATCH_PARENT or WRAP_CONTENT. A
		// rate of 0 gives height 0, and a NaN rate also casts to 0.
		para1.height = (int) (dp*rate);
	}
	
	/**
	 * Width and height get their own rates, but every caller here passes the same rate twice,
	 * which keeps the base aspect ratio: 130 by 88 at rate 2 becomes 260 by 176.
	 */
	public static void setViewWidthHeight(View view, int wdp, float wrate, int hdp, float hrate) {
		LayoutParams para1 = view.getLayoutParams();
		para1.width = (int) (wdp*wrate);
		para1.height = (int) (hdp*hrate);
	}	

	/**
	 * Width counterpart of setViewHeight, with the same truncation and the same -1 and -2
	 * meanings.
	 */
	public static void setViewWidth(View view, int dp, float rate) {
		LayoutParams para1 = view.getLayoutParams();
		para1.width = (int) (dp*rate);
	}

	/**
	 * Copies the measured height of one view into another's params. This is a one-time snapshot:
	 * later changes to ref_view are not tracked.
	 */
	public static void syncViewHeight(View ref_view, View target_view) {
		LayoutParams para1 = target_view.getLayoutParams();

		// getHeight is 0 until ref_view has been laid out, so calling this earlier sets the target
		// height to 0; call it from a layout or post callback.
		para1.height = ref_view.getHeight();

	}

	/*************************************************************
	 * 登入  
	/*************************************************************/	
	public static View Login(Activity mActivity) {
		// Sign-in screen: inflates login_reg1, scales only the header bar to 88 times the rate,
		// and switches the tree to a software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		// Inflating with a null parent drops the root's own layout_ attributes from the XML, since
		// no parent exists to build its params. Children keep their params, which is why only
		// child views are resized.
		View view = mActivity.getLayoutInflater().inflate(R.layout.login_reg1, null);
		// getFloat returns 1 when the key is absent, so a first run before the rate is saved shows
		// 88-pixel headers.
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		// main_title must exist in login_reg1; otherwise findViewById returns null and
		// setViewHeight throws NullPointerException.
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		
		// setLayerType exists only from API 11, so the guard keeps older devices from failing on a
		// missing method. A software layer makes the view tree draw without hardware acceleration.
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The returned tree has no parent; the caller must attach it, and the resized params take
		// effect on its first layout.
		return view;
	}

	/*************************************************************
	 * OTP驗證  
	/*************************************************************/	
	public static View Login2(Activity mActivity) {
		// Same steps as Login applied to login_reg2: header bar 88 times the rate, then a software
		// layer on API 11 and later.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.login_reg2, null);
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}

	/*************************************************************
	 * 註冊 
	/*************************************************************/	
	public static View Login3(Activity mActivity) {
		// Same steps as Login applied to login_reg3, with the same requirement that main_title
		// exists in that layout.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.login_reg3, null);
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);

		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}

	/*************************************************************
	 * WebView
	/*************************************************************/	
	public static View LoginWV(Activity mActivity) {
		// Web view screen: sizes the header, the back button and the title text, but leaves the
		// layer type at its default, so hardware acceleration stays as the window sets it.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.login_wv, null);
 
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		// Back button becomes 130 by 88 times the rate; at rate 1.5 that is 195 by 132.
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		return view;

	}
	
	/*************************************************************
	 * GoogleMap - form
	/*************************************************************/	
	public static View GmapLoc(Activity mActivity) {

		// Map form screen: besides the standard header, it sizes btnRely to 130 by 75 and
		// btn_sub_dispatch to 130 by 66. No software layer is applied here.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.gmaploc, null);
 
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnRely), 130, rate, 75, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		// Truncation can shave a pixel from each axis: at rate 0.75 this button is 97.5 by 49.5
		// before the cast and 97 by 49 after.
		setViewWidthHeight(view.findViewById(R.id.btn_sub_dispatch), 130, rate, 66, rate);
		return view;

	}


	/*************************************************************
	 * GoogleMap - form
	/*************************************************************/	
	public static View DispatchUserLoc(Activity mActivity) {

		// Standard header plus a title_taxi_add row 88 high with a 110 by 86 icon, then a software
		// layer on API 11 and later.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_user_loc, null);
 
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		setViewHeight(view.findViewById(R.id.title_taxi_add), 88, rate);
		// The icon is not square, and both axes use one rate, so the ratio holds: rate 2 gives 220
		// by 172.
		setViewWidthHeight(view.findViewById(R.id.title_taxi_add_icon), 110, rate, 86, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}	

	/*************************************************************
	 * GoogleMap - form
	/*************************************************************/	
	public static View Locator(Activity mActivity) {

		// Applies the same ids and sizes as DispatchUserLoc to the locator layout; changing one
		// method's numbers does not change the other's.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.locator, null);
 
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		setViewHeight(view.findViewById(R.id.title_taxi_add), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.title_taxi_add_icon), 110, rate, 86, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}	

	/*************************************************************
	 * GoogleMap - form 
	/*************************************************************/	
	public static View DispatchHist(Activity mActivity) {

		// Standard header plus the title_taxi_record row 88 high and its 110 by 86 icon, then a
		// software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_hist, null);
 
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		setViewHeight(view.findViewById(R.id.title_taxi_record), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.title_taxi_record_icon), 110, rate, 86, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}	

	/*************************************************************
	 * GoogleMap - form 
	/*************************************************************/	
	public static View DispatchEntry(Activity mActivity) {

		// Standard header, the title_taxi_keyadd row and icon, and two action buttons, then a
		// software layer on API 11 and later.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_entry, null);
 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		setViewHeight(view.findViewById(R.id.title_taxi_keyadd), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.title_taxi_keyadd_icon), 110, rateX, 86, rateX);
		
		// Only the heights of btnClear and btnDispatch are set; their widths stay as
		// dispatch_entry declares them.
		setViewHeight(view.findViewById(R.id.btnClear), 88, rateX);
		setViewHeight(view.findViewById(R.id.btnDispatch), 88, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}	

	/*************************************************************
	 * GoogleMap - form 
	/*************************************************************/	
	public static View DispatchLocator(Activity mActivity) {

		// Applies the same ids and sizes as DispatchEntry to dispatch_locator, so both layouts
		// must define all seven ids.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_locator, null);
 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		setViewHeight(view.findViewById(R.id.title_taxi_keyadd), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.title_taxi_keyadd_icon), 110, rateX, 86, rateX);
		
		setViewHeight(view.findViewById(R.id.btnClear), 88, rateX);
		setViewHeight(view.findViewById(R.id.btnDispatch), 88, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}
	
	/*************************************************************
	 * RideLoc:  
	/*************************************************************/	
	public static View DispatchRideLoc(Activity mActivity) {

		// Standard header plus btnClear and btnDispatch at 88 high, then a software layer; there
		// is no title row here.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_ride_loc, null); 

		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		setViewHeight(view.findViewById(R.id.btnClear), 88, rateX);
		setViewHeight(view.findViewById(R.id.btnDispatch), 88, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}
	
	/**
	 * Same ids, sizes and layer step as DispatchRideLoc, applied to dispatch_destination.
	 */
	public static View DispatchDestination(Activity mActivity) {

		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_destination, null); 

		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		setViewHeight(view.findViewById(R.id.btnClear), 88, rateX);
		setViewHeight(view.findViewById(R.id.btnDispatch), 88, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}
	
	/**
	 * Confirmation screen: sizes the header, btn_reserve at 130 by 66 and two full-height 66
	 * buttons, with no layer change.
	 */
	public static View ConfirmWithAddrEm(Activity mActivity) {

		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.confirm_with_addr_em, null); 

		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		// This layout's title id is tvTitle_, with a trailing underscore, not tvTitle; renaming it
		// in the XML breaks this lookup.
		setViewHeight(view.findViewById(R.id.tvTitle_), 88, rateX);
		
		setViewWidthHeight(view.findViewById(R.id.btn_reserve), 130, rateX, 66, rateX);
		setViewHeight(view.findViewById(R.id.btnConfirmWithAddrEm), 66, rateX);
		setViewHeight(view.findViewById(R.id.btnCallTaxi), 66, rateX);

		return view;

	}	
	
	/*************************************************************
	 * Dispatch
	/*************************************************************/	
	public static View InDispatch(Activity mActivity) {

		// Dispatch progress screen: standard header plus btnReload at 101 by 60 times the rate;
		// layer type is left untouched.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.in_dispatch, null);
 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnReload), 101, rateX, 60, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		return view;
		
	}
	
	/*************************************************************
	 * Dispatch
	/*************************************************************/	
	public static View OnCarMenu(Activity mActivity) {
	
		// Same ids and sizes as InDispatch on on_car_menu, including the 101 by 60 reload button.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.on_car_menu, null);
	 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnReload), 101, rateX, 60, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		return view;
		
	}	

	/*************************************************************
	 * MemberSetting: 主版   
	/*************************************************************/	
	public static View MemberSetting(Activity mActivity) {

		// Settings main page: standard header plus four square icons of 120 times the rate, then a
		// software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting, null);

		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);
		
		setViewWidthHeight(view.findViewById(R.id.set_icon_add), 120, rateX, 120, rateX);
		setViewWidthHeight(view.findViewById(R.id.set_icon_local), 120, rateX, 120, rateX);
		setViewWidthHeight(view.findViewById(R.id.set_icon_userinfo), 120, rateX, 120, rateX);
		setViewWidthHeight(view.findViewById(R.id.set_icon_phone), 120, rateX, 120, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}		

	/*************************************************************
	 * 設定功能選單    
	/*************************************************************/	
	public static View SettingMenu(Activity mActivity) {

		// Settings menu has no header sizing. It sets two 120 squares and three 200 squares, e.g.
		// 150 and 250 pixels at rate 1.25.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_menu, null);

		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewWidthHeight(view.findViewById(R.id.setting_member_img), 120, rateX, 120, rateX);
		setViewWidthHeight(view.findViewById(R.id.setting_fblike_img), 120, rateX, 120, rateX);
		
		setViewWidthHeight(view.findViewById(R.id.btnDialLayout), 200, rateX, 200, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnCustomerService), 200, rateX, 200, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBackGoodiesImg), 200, rateX, 200, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}		

	/*************************************************************
	 * Others: 其他功能選單   
	/*************************************************************/	
	public static View OthersMenu(Activity mActivity) {

		// Other-features menu, also without header sizing: two 120 squares and nine 175 squares,
		// then a software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.others_menu, null);
		
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewWidthHeight(view.findViewById(R.id.setting_member_img), 120, rateX, 120, rateX);
		setViewWidthHeight(view.findViewById(R.id.setting_fblike_img), 120, rateX, 120, rateX);
		
		setViewWidthHeight(view.findViewById(R.id.btnGoodiesImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnMilesBounsImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnCardImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnCouponImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnSigningImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnQRScanImg), 175, rateX, 175, rateX);
		// empty3 gets the same 175 square as its neighbours, so it must exist in others_menu like
		// every other id here.
		setViewWidthHeight(view.findViewById(R.id.empty3), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnHomeDeliveryImg), 175, rateX, 175, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnPurchaseDirectlyImg), 175, rateX, 175, rateX);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	}		

	/*************************************************************
	 * setting_user_center_list:   
	/*************************************************************/	
	public static View SettingUserCenterList(Activity mActivity) {

		// Header-only screen: main_title, btnBack and tvTitle, with no layer change.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_center_list, null);
 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);

		return view;

	}		

	/*************************************************************
	 * 新增環島中心位置  
	/*************************************************************/	
	public static View SettingUserLocEntry(Activity mActivity) {

		// Header-only screen on setting_user_local_add; all three header ids must be present
		// there.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_local_add, null);
 
		float rateX=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rateX);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rateX, 88, rateX);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rateX);

		return view;

	}	

	/*************************************************************
	 * 環島中心列表      
	/*************************************************************/	
	public static View SettingUserLocList(Activity mActivity) {

		// Standard header plus btnEdit sized exactly like the back button, 130 by 88 times the
		// rate.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_local_list, null);

		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnEdit), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);

		return view;

	}					

	/*************************************************************
	 * 歷史撥號列表      
	/*************************************************************/	
	public static View SettingUserLocListRecList(Activity mActivity) {

		// Header-only screen on setting_user_local_history_list, with no layer change.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_local_history_list, null);

		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);

		return view;

	}	

	/*************************************************************
	 * 歷史撥號_呼叫記錄  
	/*************************************************************/	
	public static View SettingUserLocListRec(Activity mActivity) {

		// Inflates setting_user_local_history_edit, the same layout and sizes as
		// SettingUserLocListRecEdit; each call still returns a separate new tree.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_local_history_edit, null);

		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);

		return view;

	}	

	/*************************************************************
	 * 歷史撥號_編輯呼叫記錄    
	/*************************************************************/	
	public static View SettingUserLocListRecEdit(Activity mActivity) {

		// Same layout and header sizing as SettingUserLocListRec, so any resize change needs
		// making in both methods to keep them alike.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_user_local_history_edit, null);

		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);

		return view;

	}	

	/*************************************************************
	 * 會員資料      
	/*************************************************************/	
	public static View SettingMemberProfile(Activity mActivity) {

		// Profile screen: standard header plus btnUpdateProfile at 88 high, then a software layer
		// on API 11 and later.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);

		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_member_profile, null);

		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		setViewHeight(view.findViewById(R.id.btnUpdateProfile), 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;

	}	

	/*************************************************************
	 * 新增緊急地址   
	/*************************************************************/	
	public static View SettingMemberAddr(Activity mActivity) {
	
		// Address screen: three buttons 68 high and a square delete button of 60, e.g. 102 and 90
		// at rate 1.5, then a software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.setting_member_addr, null);
	
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);

		setViewHeight(view.findViewById(R.id.btnClear), 68, rate);
		setViewHeight(view.findViewById(R.id.btnNext), 68, rate);
		setViewHeight(view.findViewById(R.id.btnUpdate), 68, rate);
		setViewWidthHeight(view.findViewById(R.id.btnDelete), 60, rate, 60, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return view;
	
	}			

	/*************************************************************
	 * pay_main 
	/*************************************************************/	
	public static View setPayMain(Activity mActivity) {
	
		// Payment main screen looks up its header as mainTitle, not main_title. Only the header
		// and back button are sized before the software layer is applied.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.pay_main, null);
	
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.mainTitle), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);

		if (Build.VERSION.SDK_INT >= 11)
		      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}		

	/*************************************************************
	 * pay_card_main 
	/*************************************************************/	
	public static View setPayCardMain(Activity mActivity) {
	
		// Like setPayMain, plus a square btnDelete of 88 times the rate.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.pay_card_main, null);
	
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.mainTitle), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnDelete), 88, rate, 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	
		return view;
	
	}	

	/*************************************************************
	 * comment_main 
	/*************************************************************/	
	public static View setCommentMain(Activity mActivity) {
	
		// Comment screen: same header ids and sizes as setPayMain, mainTitle and btnBack, then a
		// software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.comment_main, null);
	
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.mainTitle), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);

		if (Build.VERSION.SDK_INT >= 11)
		      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}		

	/*************************************************************
	 * gmap_frame:  
	/*************************************************************/	
	public static View setGmapMain(Activity mActivity) {
	
		// Map frame: no header, five square buttons of 100 times the rate, e.g. 120 each at rate
		// 1.2, and no layer change.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		
		View view = mActivity.getLayoutInflater().inflate(R.layout.gmap_frame, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		
		setViewWidthHeight(view.findViewById(R.id.common_address), 100, rate, 100, rate);
		setViewWidthHeight(view.findViewById(R.id.record), 100, rate, 100, rate);
		setViewWidthHeight(view.findViewById(R.id.input_address), 100, rate, 100, rate);
		setViewWidthHeight(view.findViewById(R.id.btnLocatorImg), 100, rate, 100, rate);
		setViewWidthHeight(view.findViewById(R.id.more), 100, rate, 100, rate);
		
		return view;
	
	}			

	/*************************************************************
	 * gmap_cond_car:  
	/*************************************************************/	
	public static View setGmapCondCar(Activity mActivity) {
	
		// Header-only sizing on gmap_cond_car: main_title, btnBack and tvTitle.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.gmap_cond_car, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		return view;
	
	}		

	/*************************************************************
	 * on_car_pay_result:  
	/*************************************************************/	
	public static View setOnCarPayResult(Activity mActivity) {
	
		// Inflates the payment result screen and applies only the software layer step; none of its
		// views are resized.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.on_car_pay_result, null);
		
		mPrefs.getFloat("rateX", (float) 1); 
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}		

	/*************************************************************
	 * on_car_pay_coupon:  
	/*************************************************************/	
	public static View setOnCarPayMethodCoupon(Activity mActivity) {
	
		// Coupon payment screen: sizes main_title and btnBack only, then a software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.on_car_pay_coupon, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}	

	/*************************************************************
	 * on_car_pay_card:  
	/*************************************************************/	
	public static View setOnCarPayMethodCard(Activity mActivity) {
	
		// Card payment screen: same two header sizes and layer step as the coupon screen.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.on_car_pay_card, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}	

	/*************************************************************
	 * on_car_pay_easy_card:  
	/*************************************************************/	
	public static View setOnCarPayMethodEasyCard(Activity mActivity) {
	
		// Same two header sizes and layer step as the card payment screen, on
		// on_car_pay_easy_card.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.on_car_pay_easy_card, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}	

	/*************************************************************
	 * progress_dialog:  
	/*************************************************************/	
	public static View setJDialog(Activity mActivity) {
	
		// Progress dialog content: sizes CircleProgressBar to a square of 80 times the rate, 72 at
		// rate 0.9, then a software layer.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.progress_dialog, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewWidthHeight(view.findViewById(R.id.CircleProgressBar), 80, rate, 80, rate);
		
		if (Build.VERSION.SDK_INT >= 11)
	      view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		return view;
	
	}	
	
	/*************************************************************
	 * reserve_dest_entry:  
	/*************************************************************/	
	public static View setDispatchResDestEntry(Activity mActivity) {
	
		// Header-only sizing on dispatch_reserve_dest_entry, with no layer change.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_reserve_dest_entry, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		return view;
	
	}		

	/*************************************************************
	 * reserve_dest_addr:  
	/*************************************************************/	
	public static View setDispatchResDestAddr(Activity mActivity) {
	
		// Header-only sizing on dispatch_reserve_dest_addr, matching the other reserve screens.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_reserve_dest_addr, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		return view;
	
	}

	/*************************************************************
	 * reserve_dest_loc:  
	/*************************************************************/	
	public static View setDispatchResDestLoc(Activity mActivity) {
	
		// Header-only sizing on dispatch_reserve_dest_loc, matching the other reserve screens.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.dispatch_reserve_dest_loc, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewHeight(view.findViewById(R.id.tvTitle), 88, rate);
		
		return view;
	
	}

	/*************************************************************
	 * confirm_with_addr_em_reserve:  
	/*************************************************************/	
	public static View ConfirmWithAddrEmReserve(Activity mActivity) {
	
		// Like ConfirmWithAddrEm, but sizes btn_instantly at 130 by 66 in place of btn_reserve,
		// and also uses tvTitle_; no layer change.
		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	
		View view = mActivity.getLayoutInflater().inflate(R.layout.confirm_with_addr_em_reserve, null);
		
		float rate=mPrefs.getFloat("rateX", (float) 1); 
		setViewHeight(view.findViewById(R.id.main_title), 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btnBack), 130, rate, 88, rate);
		setViewWidthHeight(view.findViewById(R.id.btn_instantly), 130, rate, 66, rate);
		setViewHeight(view.findViewById(R.id.tvTitle_), 88, rate);
		setViewHeight(view.findViewById(R.id.btnConfirmWithAddrEm), 66, rate);
		setViewHeight(view.findViewById(R.id.btnCallTaxi), 66, rate);
		
		return view;
	
	}	

}
