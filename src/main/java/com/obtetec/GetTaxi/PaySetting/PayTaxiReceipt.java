/*
 * Shows the payment result screen for whichever bean is set in app.mTmpPayBean, checked in the
 * order card, then signing, then coupon. viewActive must call findView before setListener and
 * init, because both work on the views that findView looks up. The card and signing branches of
 * init fill the receipt fields, and the coupon branch hides them and shows only the coupon success
 * message. Button clicks pop screens off the IStackHost stack, and one of them also pushes the
 * coupon query screen. viewClose drops the bean references this screen copied.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.ITmcView;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.bean.PaySigningBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

public class PayTaxiReceipt extends CommonUI {
	
	/**
	 * Activity and preferences are held weakly, so get() returns null once either has been garbage
	 * collected, and findView and onClick dereference the result without a check.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * Set in the constructor and set again in findView from the activity that is current at
	 * activation.
	 */
	private TaxiApp app;
	//內容物變數
	private PayCardBean cardBean;
	private PaySigningBean signingBean;
	private PayCouponBean couponBean;
	/**
	 * Belongs to the shared pay main layout, not to the inflated child, and is renamed only in the
	 * coupon branch of init.
	 */
	private TextView mainTitle;
	// UI物件
	private Button btnBack;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	/**
	 * Each of these areas is shown or hidden per payment type in init, and the layout's own
	 * visibility is the default for any area that a branch leaves alone.
	 */
	private LinearLayout receipt_titlebar,receipt_title,coupon_activited_title,takeTaxiDate_area,
	carno_area,carLicenseNum_area,fare_area,costid_area,memo_area,payway_area,receipt_text,
	calculate_fare,signingno_area,coupon_msg_area;
	private Button ok,remain_coupon;
	private TextView takeTaxiDate, car_no, carLicenseNum, fare, costid, memo,signing_no,coupon_msg;

	public PayTaxiReceipt(FragmentActivity ctx, SharedPreferences pref,IStackHost stack){
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app=(TaxiApp)ctx.getApplicationContext();
	}	
	
	@Override
	public void onClick(View v) {
		// Click ids reach this switch only after setListener has registered them through the host
		// activity.
		switch(v.getId()){
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.ok:
			// With a coupon bean set, only this screen is popped; otherwise this screen and the
			// one under it are both popped.
			if(app.mTmpPayBean.couponBean!=null)mStackHost.uiPop();
			else{
				mStackHost.uiPop();
				mStackHost.uiPop();
			}
			break;
		case R.id.remain_coupon:
			mStackHost.uiPop();
			mStackHost.uiPop();
			// Pops two screens first so that the coupon query screen replaces them instead of
			// stacking on top of the receipt.
			mStackHost.uiPush(new PayCouponMgrQuery(mCtx.get(), mPrefs.get(), mStackHost));
			break;
		}
	}
	
	@Override
	public void viewActive(int subId) {
		// The order matters: init hides and fills fields that findView assigns, and the listeners
		// refer to ids inside the content view that findView installs.
		findView();
		setListener();
		init();
	}
	
	private void findView() {

		FragmentActivity a=mCtx.get();
		app=(TaxiApp)a.getApplicationContext();
		
		View view = Layoutset.setPayMain(a);
		// Replaces the activity's whole content view on each activation, so view references from
		// an earlier activation no longer point at what is on screen.
		a.setContentView(view);
		mainTitle = (TextView) a.findViewById(R.id.mainTitle);
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		btnBack = (Button) a.findViewById(R.id.btnBack);
		
		layoutInflater = LayoutInflater.from(a);
		// Inflated with no parent and then added to the frame by hand, so the pay_taxi_receipt
		// layout sits inside the pay main layout's frameLayout.
		child = layoutInflater.inflate(R.layout.pay_taxi_receipt, null);
		frameLayout.addView(child);
		
		receipt_titlebar=(LinearLayout)child.findViewById(R.id.receipt_titlebar);
		receipt_title=(LinearLayout)child.findViewById(R.id.receipt_title);
		coupon_activited_title=(LinearLayout)child.findViewById(R.id.coupon_activited_title);
		takeTaxiDate_area=(LinearLayout)child.findViewById(R.id.takeTaxiDate_area);
		takeTaxiDate=(TextView)child.findViewById(R.id.takeTaxiDate);
		carno_area=(LinearLayout)child.findViewById(R.id.carno_area);
		car_no=(TextView)child.findViewById(R.id.car_no);
		carLicenseNum_area=(LinearLayout)child.findViewById(R.id.carLicenseNum_area);
		carLicenseNum=(TextView)child.findViewById(R.id.carLicenseNum);
		fare_area=(LinearLayout)child.findViewById(R.id.fare_area);
		fare=(TextView)child.findViewById(R.id.fare);
		costid_area=(LinearLayout)child.findViewById(R.id.costid_area);
		costid=(TextView)child.findViewById(R.id.costid);
		memo_area=(LinearLayout)child.findViewById(R.id.memo_area);
		memo=(TextView)child.findViewById(R.id.memo);
		payway_area=(LinearLayout)child.findViewById(R.id.payway_area);
		ok=(Button)child.findViewById(R.id.ok);
		remain_coupon=(Button)child.findViewById(R.id.remain_coupon);
		receipt_text=(LinearLayout)child.findViewById(R.id.receipt_text);
		calculate_fare=(LinearLayout)child.findViewById(R.id.calculate_fare);
		signingno_area=(LinearLayout)child.findViewById(R.id.signingno_area);
		signing_no=(TextView)child.findViewById(R.id.signing_no);
		coupon_msg_area=(LinearLayout)child.findViewById(R.id.coupon_msg_area);
		coupon_msg=(TextView)child.findViewById(R.id.coupon_msg);
		
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);

	}

	private void setListener() {
		// Registration goes through the host activity's ITmcView, so the activity has to implement
		// that interface or the cast in setClickListener throws ClassCastException.
		setClickListener(R.id.ok, true);
		setClickListener(R.id.remain_coupon, true);
		setClickListener(R.id.btnBack, true);
	}	

	private void init() {		
		// Card wins over signing, and signing wins over coupon; the last branch needs couponBean
		// to be non-null, or getSuccessMsg throws NullPointerException.
		if(app.mTmpPayBean.cardBean!=null){
			
			// The card branch hides the back button, the fare calculation, the signing number, the
			// coupon areas and the remain_coupon button, leaving ok as the way out.
			cardBean=app.mTmpPayBean.cardBean;
			
			//修改字樣及顯示
			btnBack.setVisibility(View.GONE);
			coupon_activited_title.setVisibility(View.GONE);
			calculate_fare.setVisibility(View.GONE);
			signingno_area.setVisibility(View.GONE);
			coupon_msg_area.setVisibility(View.GONE);
			remain_coupon.setVisibility(View.GONE);
			
			takeTaxiDate.setText(cardBean.getTakeTaxiDate());
			car_no.setText(cardBean.getCarNo());
			carLicenseNum.setText(cardBean.getCarLicenseNum());
			fare.setText(cardBean.getFare());
			costid.setText(cardBean.getCostid());
			memo.setText(cardBean.getMemo());
			
		}
		else if(app.mTmpPayBean.signingBean!=null){
			
			// Unlike the card branch, the signing branch keeps calculate_fare and signingno_area
			// visible and also fills signing_no.
			coupon_activited_title.setVisibility(View.GONE);
			signingBean=app.mTmpPayBean.signingBean;
			
			btnBack.setVisibility(View.GONE);
			coupon_msg_area.setVisibility(View.GONE);
			remain_coupon.setVisibility(View.GONE);
			
			takeTaxiDate.setText(signingBean.getTakeTaxiDate());
			car_no.setText(signingBean.getCarNo());
			carLicenseNum.setText(signingBean.getCarLicenseNum());
			fare.setText(signingBean.getFare());
			costid.setText(signingBean.getCostid());
			memo.setText(signingBean.getMemo());
			signing_no.setText(signingBean.getSignNo());
			
		}
		else{
			
			// The coupon branch hides every receipt area and the ok button, leaving the coupon
			// message, remain_coupon and the back button.
			couponBean=app.mTmpPayBean.couponBean;
			
			receipt_titlebar.setVisibility(View.GONE);
			receipt_title.setVisibility(View.GONE);
			mainTitle.setText("酬賓券開通");
			calculate_fare.setVisibility(View.GONE);
			signingno_area.setVisibility(View.GONE);
			takeTaxiDate_area.setVisibility(View.GONE);
			carno_area.setVisibility(View.GONE);
			carLicenseNum_area.setVisibility(View.GONE);
			fare_area.setVisibility(View.GONE);
			costid_area.setVisibility(View.GONE);
			memo_area.setVisibility(View.GONE);
			receipt_text.setVisibility(View.GONE);
			payway_area.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			
			coupon_msg.setText(couponBean.getSuccessMsg());
			
		}
		
	}

	@Override
	public void viewClose() {
		// Only this screen's copies are cleared; the beans in app.mTmpPayBean stay as they are.
		cardBean=null;
		signingBean=null;
		couponBean=null;
	}	
	
	/**
	 * The onOff flag is passed through unchanged to the activity's evtTmcViewSetClickListener.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		Activity a = mCtx.get();
		((ITmcView)a).evtTmcViewSetClickListener(rscId, onOff);
	}	
	

}
