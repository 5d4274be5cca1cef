/*
 * Coupon management menu: three underlined text entries each push a different coupon screen
 * (enable new coupon, remaining coupons, usage record) onto mStackHost, and back pops. viewActive
 * inflates pay_coupon_mgr into the shared pay frame, routes all four clicks to onClick, then init
 * checks app.mTmpPageBean.target. When the target is set, it reads a PayDB page record and may
 * jump straight to the enable screen.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

//付款管理 註冊優惠券選單
public class PayCouponMgr extends CommonUI{

	private WeakReference<FragmentActivity> mCtx; 
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * Assigned in findView and passed to each pushed screen in onClick, so the menu entries only
	 * work after viewActive.
	 */
	private FragmentActivity activity;
	private LayoutInflater layoutInflater;
	private FrameLayout frameLayout;
	private View child;
	private TextView mainTitle;
	
	private TextView coupon_active;
	private TextView coupon_rest;
	private TextView coupon_used;
	
	private Button btnBack;
	
	
	private TaxiApp app;
	
	public PayCouponMgr(FragmentActivity ctx, SharedPreferences pref,IStackHost stack)
	{
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);	
		// app is not set here; init assigns it before using it.
		mStackHost = stack;
	}
	
	
	
	@Override
	public void onClick(View view) {

		switch (view.getId())
		{
			case R.id.btnBack:			//戻る
				mStackHost.uiPop();
				break;
			case R.id.coupon_active:	//啟用新優惠券
				mStackHost.uiPush(new PayCouponMgrEnable( activity, mPrefs.get(), mStackHost ));
				break;	
			case R.id.coupon_rest:		//查詢剩餘優惠券
				mStackHost.uiPush(new PayCouponMgrQuery( activity, mPrefs.get(), mStackHost ));
				break;
			case R.id.coupon_used:		//查詢優惠券使用記錄
				mStackHost.uiPush(new PayCouponMgrRec( activity, mPrefs.get(), mStackHost ));
				break;
		}
		
	}
	

	
	@Override
	public void viewActive(int nActIdx) {
		findView();
		setListener();
		init();
		
		activity = mCtx.get();
		// Reassigned after init; the value is the same application object init already stored.
		app = (TaxiApp)activity.getApplicationContext(); 
        
        TabCount.setIndispatchCnt(activity,app);
        TabCount.setOnCarCnt(activity,app);
        TabCount.setHistoryCnt(activity,app);
    	
		
	}

	@Override
	public void viewSave() {
		coupon_active = null;		//啟用新優惠券
		coupon_rest = null;			//查詢剩餘優惠券
		coupon_used = null;			//查詢優惠券使用記錄
		
		btnBack = null;
		
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		
		activity = null;
		app = null;
	}

	@Override
	public void viewClose() {
		coupon_active = null;		//啟用新優惠券
		coupon_rest = null;			//查詢剩餘優惠券
		coupon_used = null;			//查詢優惠券使用記錄
		
		btnBack = null;
		
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		
		activity = null;
		app = null;
		
	}

	
	
	private void findView(){
		activity = mCtx.get();
		View thisView = Layoutset.setPayMain(activity);
		activity.setContentView(thisView);
		
		 
		btnBack = (Button)activity.findViewById(R.id.btnBack);
		mainTitle = (TextView)activity.findViewById(R.id.mainTitle);
		mainTitle.setText("酬賓券管理");
		
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);

		child = layoutInflater.inflate(R.layout.pay_coupon_mgr, null);
		frameLayout.addView(child);
		
		coupon_active = (TextView)child.findViewById(R.id.coupon_active);
		coupon_rest = (TextView)child.findViewById(R.id.coupon_rest);
		coupon_used = (TextView)child.findViewById(R.id.coupon_used);
		
		// Re-sets each entry's layout text underlined and recoloured.
		setUnderLineString(coupon_active, coupon_active.getText().toString());
		setUnderLineString(coupon_rest, coupon_rest.getText().toString());
		setUnderLineString(coupon_used, coupon_used.getText().toString());
		
	}

	private void setListener(){
		btnBack.setOnClickListener(this);
		
		coupon_active.setOnClickListener(this);
		coupon_rest.setOnClickListener(this);
		coupon_used.setOnClickListener(this);
		
	}

	
	private void init(){
		app = (TaxiApp)mCtx.get().getApplicationContext();
		
		//接收上頁的target
    	if(app.mTmpPageBean.target != null){
			PayDB DB = new PayDB(activity);
    		DB.open();
    		
    		PageMgrBean bean = DB.getPage(app.mTmpPageBean.target);
           	DB.close();
           	
           	changePage(bean.getPage3(),bean.getPage4());
        }
		
	}
	
	private void changePage(String page3, String page4){
		
		// The target is cleared only when page4 is null; when page4 holds a value, the target
		// stays set even though this screen may push the enable screen.
		if(page4 == null )
			app.mTmpPageBean.target = null;
		
		// Any other page3 value leaves the user on this menu.
		if( "PayCouponMgrEnable".equals(page3) ){
			mStackHost.uiPush(new PayCouponMgrEnable(mCtx.get(), mPrefs.get(), mStackHost));
		}
	}
	
	
	private static void setUnderLineString(TextView tv, String str) {  
		SpannableString content = new SpannableString(str);  
		content.setSpan(new UnderlineSpan(), 0, content.length(),0);  
		
		
		// A fully opaque ARGB value; unlike the helper in PayCardMgrQuery, this one returns
		// nothing.
		tv.setTextColor(0xff2b27ff);// set the color
		
		tv.setText(content);  

	}
	
}
