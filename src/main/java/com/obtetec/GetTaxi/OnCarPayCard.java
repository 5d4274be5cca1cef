/*
 * Shows the details of a card payment made in the car, then requests and shows a row of image
 * banners. viewActive builds the layout with Layoutset and fills the text views from
 * app.mInDispatchBean.mPayCardRecBean. It then updates the tab counters, sizes the pager and calls
 * doGetPayResultVp to send the banner request through TaxiService. evtIntent hands only
 * "queryvehicleoutnew" commands to vpRespHandler, which reads status from app.webService and
 * banner entries from app.mTmpPageBean rather than from the bundle. The activity and preferences
 * are held through weak references, and view fields are cleared in viewSave and viewClose.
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

public class OnCarPayCard extends CommonUI {

	/**
	 * Weak references keep this screen object from holding the activity or preferences alive; each
	 * method that uses mCtx calls get() and expects the activity to still exist.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	/**
	 * Stack of screens that owns this one; the back button pops this screen off it.
	 */
	private IStackHost mStackHost;
	
	private FragmentActivity activity;
	private TaxiApp app;
	private Button btnBack;
	private TextView group_no;
	private TextView coupon_no;
	private TextView group_name;
	private TextView card_no;
	private TextView payMethod;
	
	public OnCarPayCard(FragmentActivity ctx, SharedPreferences pref, IStackHost stack){
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	/**
	 * Only the back button is handled; clicks from any other view do nothing.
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
	 * Order matters: setContentView must run before the findViewById lookups, and the banner
	 * request is sent only after the layout and pager exist. subId is not used.
	 */
	@Override
	public void viewActive(int subId) {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		activity = (FragmentActivity) mCtx.get();
		View view = Layoutset.setOnCarPayMethodCard(activity);
		activity.setContentView(view);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		group_name = (TextView) activity.findViewById(R.id.group_name);
		payMethod = (TextView) activity.findViewById(R.id.payMethod);
		group_no = (TextView) activity.findViewById(R.id.group_no);
		card_no = (TextView) activity.findViewById(R.id.card_no);
		coupon_no = (TextView) activity.findViewById(R.id.coupon_no);
		
		
		group_name.setText(app.mInDispatchBean.mPayCardRecBean.getBusiness());
		group_no.setText(app.mInDispatchBean.mPayCardRecBean.getCarNo());
		String num = app.mInDispatchBean.mPayCardRecBean.getCardNum();
		// The coupon row is shown only when getCouponAllow() returns 1; any other value hides it
		// with GONE, so it takes no space.
		if (app.mInDispatchBean.mPayCardRecBean.getCouponAllow()==1) {
			coupon_no.setText("酬賓券:" + app.mInDispatchBean.mPayCardRecBean.getCoupon());
		}else
			coupon_no.setVisibility(View.GONE);
		payMethod.setText(app.mInDispatchBean.mPayCardRecBean.getPayMethod());
		// Keeps the last four characters of the card number, so the number needs at least four
		// characters; "1234567890123456" gives "3456", shown after the masked groups.
		num = app.mInDispatchBean.mPayCardRecBean.getCardNum().substring(num.length()-4);
		card_no.setText("卡號:●●●●-●●●●-●●●●-" + num);
		setListener();
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		
		ViewPager home_pager = (ViewPager) activity.findViewById(R.id.home_pager);
	    DisplayMetrics dm = new DisplayMetrics();  
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Pager height is 63% of the screen width, truncated to an int; a screen 1080 pixels wide
	    // gives 680.
	    int heigh=(int)(dm.widthPixels*0.63);
	    
	    LayoutParams lp = home_pager.getLayoutParams();
	    lp.height=heigh;
		doGetPayResultVp();
	}

	private void doGetPayResultVp() {
		app = (TaxiApp) mCtx.get().getApplicationContext();
	    activity = (FragmentActivity) mCtx.get();

	    // With no application or web service, no request is sent, so no banners appear.
	    if (app == null || app.webService == null)
	      return;
		TaxiService.actionCommandVpPayResult(activity);
		
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean success = false;

		Bundle b = intent.getExtras();
		// Any non-null extras must carry a "_cmd" string. Returns true only for
		// "queryvehicleoutnew" and leaves other commands to other handlers.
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

	    // Error 5 with service code 199 shows the server's own description. Error 5 with any other
	    // code, or any other nonzero error, shows the fixed notice. Only error 0 reaches the
	    // banner branch.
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
				// The three arrays are replaced with new ones sized to the banner list, so index i
				// in each describes the same banner; an empty list gives empty arrays.
				app.imgUrls = new String[app.mTmpPageBean.mPayResultVpList.size()];
				app.linkType = new String[app.mTmpPageBean.mPayResultVpList.size()];
				app.linkUrls = new String[app.mTmpPageBean.mPayResultVpList.size()];

	    		for (int i = 0; i < app.mTmpPageBean.mPayResultVpList.size(); i++) {
					PayResultVpBean RCVpb = app.mTmpPageBean.mPayResultVpList.get(i);
					app.imgUrls[i] = RCVpb.getImg();
					String Type = RCVpb.getType(); 
					app.linkType[i] = Type; 
					String w = RCVpb.getOpenWindows();
					// Type "4" treats getAlink() as a package name: if the lookup succeeds that
					// name is stored, and if it throws, getAstore() is stored instead. Type "3"
					// stores openWindows, "@" and the link, so "a" and "b" give "a@b". Other types
					// store the link unchanged.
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
	 * Drops view and context references but keeps mCtx, mPrefs and mStackHost, so viewActive can
	 * rebuild everything.
	 */
	@Override
	public void viewSave() {
		btnBack = null;
		coupon_no =null;
		payMethod = null;
		group_name = null;
		group_no = null;
		card_no = null;
		activity = null;
		app = null;
	}

	@Override
	public void viewClose() {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		// app is fetched again because viewSave may have set it to null; closing clears the coupon
		// bean on the shared dispatch bean.
		app.mInDispatchBean.mPayCouponBean = null;
		btnBack = null;
		coupon_no =null;
		payMethod = null;
		group_name = null;
		group_no = null;
		card_no = null;
		activity = null;
		app = null;
	}

}
