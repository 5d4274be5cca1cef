/*
 * Shows why a payment or activation failed, taking the message from the shared temporary pay bean.
 * viewActive installs the pay frame layout with the failure layout inside and calls the three
 * TabCount setters. It then registers clicks through the host activity and fills in the reason
 * text. init checks the card bean first, then the signing bean, and falls back to the coupon bean;
 * in that last case it changes the title and hides the cancel and modify buttons.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class PayTaxiFailed extends CommonUI {

	private WeakReference<FragmentActivity> mCtx;
	private IStackHost mStackHost;
	private Button btnBack;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private TextView failed_reason;
	private PayCardBean cardBean;
	private PaySigningBean signingBean;
	private PayCouponBean couponBean;
	private Button cancel_pay;
	private Button modify_data;
	private FragmentActivity a;
	private TextView mainTitle;
	private TaxiApp app;

	public PayTaxiFailed(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stackHost) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mStackHost = stackHost;
		app = (TaxiApp) ctx.getApplicationContext();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.cancel_pay:
			// When a coupon bean is set, one pop is enough; otherwise two pops remove this screen
			// and the one beneath it on the stack.
			if (app.mTmpPayBean.couponBean != null) {
				mStackHost.uiPop();

			} else {
				mStackHost.uiPop();
				mStackHost.uiPop();
			}
			break;
			
		}

	}

	@Override
	public void viewActive( int opt) {
		findView();
		setListener();
		init();
	}

	private void findView() {
		a = mCtx.get();
		View gp = Layoutset.setPayMain(a);
		a.setContentView(gp);
		mainTitle = (TextView) a.findViewById(R.id.mainTitle);
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(a);
		child = layoutInflater.inflate(R.layout.pay_taxi_failed, null);
		frameLayout.addView(child);

		// These lookups go through the activity after the child is attached, so they find views
		// both in the pay frame and in the inflated failure layout.
		btnBack = (Button) a.findViewById(R.id.btnBack);
		failed_reason = (TextView) a.findViewById(R.id.failed_reason);
		cancel_pay = (Button) a.findViewById(R.id.cancel_pay);
		modify_data = (Button) a.findViewById(R.id.modify_data);
		app = (TaxiApp) a.getApplicationContext();
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);
	}

	private void setListener() {
		setClickListener(R.id.cancel_pay, true);
		setClickListener(R.id.btnBack, true);
	}

	/**
	 * Checks run in the order card, signing, coupon, so when several beans are set the first
	 * non-null one wins; the else branch requires couponBean to be set.
	 */
	private void init() {

		if (app.mTmpPayBean.cardBean != null) {

			cardBean = app.mTmpPayBean.cardBean;
			failed_reason.setText(cardBean.getFailedReason());
			btnBack.setVisibility(View.GONE);

		} else if (app.mTmpPayBean.signingBean != null) {

			signingBean = app.mTmpPayBean.signingBean;
			
			failed_reason.setText(signingBean.getFailedReason());
			btnBack.setVisibility(View.GONE);
		} else {
			couponBean = app.mTmpPayBean.couponBean;
			mainTitle.setText("酬賓券開通");
			
			failed_reason.setText(couponBean.getFailedReason());

			cancel_pay.setVisibility(View.GONE);
			modify_data.setVisibility(View.GONE);
		}
	}

	/**
	 * Registration is delegated to the host activity, which must implement ITmcView; onOff is
	 * passed through unchanged.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		Activity ctx = mCtx.get();
		((ITmcView) ctx).evtTmcViewSetClickListener(rscId, onOff);

	}

}
