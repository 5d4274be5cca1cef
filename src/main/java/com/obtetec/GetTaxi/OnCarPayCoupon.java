/*
 * Shows the details of a coupon payment made in the car, then requests and shows image banners.
 * viewActive builds the layout and fills four text views from app.mInDispatchBean.mPayCouponBean,
 * which must be set before the screen opens. It then updates tab counts, sizes the pager and calls
 * doGetPayResultVp. evtIntent passes the reply to vpRespHandler, which turns the app.webService
 * status and app.mTmpPageBean.mPayResultVpList into parallel arrays for the ITmcView activity.
 * viewClose clears mPayCouponBean, so opening this screen again needs a fresh bean.
 */
package com.obtetec.GetTaxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obtetec.GetTaxi.bean.PayResultVpBean;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

public class OnCarPayCoupon extends CommonUI {

	/**
	 * Weak references to the activity and preferences; every use of mCtx assumes get() still
	 * returns the activity.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	
	private FragmentActivity activity;
	private TaxiApp app;
	private Button btnBack;
	private TextView pay_method;
	private TextView group_no;
	private TextView coupon_no;
	private TextView group_name;
	
	public OnCarPayCoupon(FragmentActivity ctx, SharedPreferences pref, IStackHost stack){
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	/**
	 * Back pops this screen from the host stack; other view ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		}

	}

	/**
	 * The content view must be set before the lookups, and the banner request is the last step.
	 * subId is unused.
	 */
	@Override
	public void viewActive(int subId) {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		activity = (FragmentActivity) mCtx.get();
		View view = Layoutset.setOnCarPayMethodCoupon(activity);
		activity.setContentView(view);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		pay_method = (TextView) activity.findViewById(R.id.pay_method);
		group_name = (TextView) activity.findViewById(R.id.group_name);
		group_no = (TextView) activity.findViewById(R.id.group_no);
		coupon_no = (TextView) activity.findViewById(R.id.coupon_no);
		
		pay_method.setText(app.mInDispatchBean.mPayCouponBean.getPayMethod());
		group_name.setText(app.mInDispatchBean.mPayCouponBean.getBusiness());
		group_no.setText(app.mInDispatchBean.mPayCouponBean.getCarNo());
		// The coupon line is always shown here, with the coupon value appended to a fixed label.
		coupon_no.setText("酬賓券:" + app.mInDispatchBean.mPayCouponBean.getCoupon());

		setListener();
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		
		ViewPager home_pager = (ViewPager) activity.findViewById(R.id.home_pager);
	    DisplayMetrics dm = new DisplayMetrics();  
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Pager height is width × 0.63, truncated; 720 pixels of width gives 453.
	    int heigh=(int)(dm.widthPixels*0.63);
	    LayoutParams lp = home_pager.getLayoutParams();
	    lp.height=heigh;
		doGetPayResultVp();
	}

	private void doGetPayResultVp() {
		app = (TaxiApp) mCtx.get().getApplicationContext();
	    activity = (FragmentActivity) mCtx.get();

	    // No request is sent if the application or web service is missing.
	    if (app == null || app.webService == null)
	      return;
		TaxiService.actionCommandVpPayResult(activity);
		
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean success = false;

		Bundle b = intent.getExtras();
		// Extras that are present must include "_cmd"; only "queryvehicleoutnew" is consumed and
		// reported as handled.
		if(b != null && b.getString("_cmd").equals("queryvehicleoutnew")){
			vpRespHandler(b, stopUI);
			success = true;
		}
		
		return success;
	}
	
	private void vpRespHandler(Bundle b, boolean stopUI)
	{
		app = (TaxiApp) mCtx.get().getApplicationContext();
		activity = (FragmentActivity) mCtx.get();

	    // Error 5 shows the server description only when the service code is 199, otherwise the
	    // fixed notice. Other nonzero errors show the fixed notice, and error 0 builds banners.
	    if (app.webService.mLastError == 5)
	    {
	        String v = "暫時無法提供服務, 請稍候再試";
  	        if (app.webService.mLastSvcCode == 199)
	          v = app.webService.mCmdError.mDescription;
	        JDialog.showMessage(activity, "提示訊息", v);
	    }
	    else if (app.webService.mLastError != 0)
	    {
	      JDialog.showMessage(activity, "提示訊息", "暫時無法提供服務, 請稍候再試");
	    }
	    else {
	    	/*-- 顯示vp廣告 --*/
	    	ITmcView itv = (ITmcView) mCtx.get();
	    	if (itv != null) {
				// Fresh arrays the size of the banner list replace the application's previous
				// ones; entries at the same index belong together.
				app.imgUrls = new String[app.mTmpPageBean.mPayResultVpList.size()];
				app.linkType = new String[app.mTmpPageBean.mPayResultVpList.size()];
				app.linkUrls = new String[app.mTmpPageBean.mPayResultVpList.size()];

	    		for (int i = 0; i < app.mTmpPageBean.mPayResultVpList.size(); i++) {
					PayResultVpBean RCVpb = app.mTmpPageBean.mPayResultVpList.get(i);
					app.imgUrls[i] = RCVpb.getImg();
					String Type = RCVpb.getType(); 
					app.linkType[i] = Type; 
					String w = RCVpb.getOpenWindows();
					// Type "4" stores the package name from getAlink() if the package manager
					// finds it, otherwise getAstore(). Type "3" joins openWindows and the link
					// with "@". Any other type stores the link as is.
					if (Type.equals("4")) {
						try {
							activity.getPackageManager().getPackageInfo(
									RCVpb.getAlink(), PackageManager.GET_ACTIVITIES);
							app.linkUrls[i] = RCVpb.getAlink();
							
						} catch (Exception e) {
							app.linkUrls[i] = RCVpb.getAstore();
						}	
					}else if (Type.equals("3")) 
						app.linkUrls[i]  = w + "@" + RCVpb.getLink();
					else 
						app.linkUrls[i] = RCVpb.getLink();
					
				}
	    		itv.evtTmcViewPager(true, app.imgUrls, app.linkType, app.linkUrls);
	    	}
	    	
	    }
	}	

	/*--- 設置監聽器 ---*/
	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	/**
	 * Clears view and context references; the weak references and stack host stay for the next
	 * viewActive.
	 */
	@Override
	public void viewSave() {
		btnBack = null;
		group_name = null;
		group_no = null;
		coupon_no = null;
		activity = null;
		app = null;
	}

	@Override
	public void viewClose() {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		// The application is fetched again because viewSave may have nulled app; the coupon bean
		// is then removed from the shared dispatch bean.
		app.mInDispatchBean.mPayCouponBean = null;
		btnBack = null;
		group_name = null;
		group_no = null;
		coupon_no = null;
		activity = null;
		app = null;
	}

}
