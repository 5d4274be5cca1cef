/*
 * Shows the details of one signing record that an earlier screen left in the application's shared
 * temporary pay bean. viewActive builds the pay frame layout and fills its content area with the
 * detail layout. It then wires the back button and copies four fields of the bean into text views.
 * The back button pops this screen from the stack host, and viewClose clears the shared
 * signingBean so the slot is empty once the screen closes. The bean must be set before viewActive
 * runs, because init reads it without a null check.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.obtetec.GetTaxi.bean.PaySigningBean;

import java.lang.ref.WeakReference;

public class PaySigningMgrDetail extends CommonUI {

	private WeakReference<Activity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Button btnBack;
	private TaxiApp app;
	private LayoutInflater layoutInflater;
	private View child;
	private TextView mainTitle;
	private FrameLayout frameLayout;
	private PaySigningBean signingBean;
	private TextView companyName;
	private TextView companyId;
	private TextView signNo;
	private TextView costid;
	private Activity a;

	public PaySigningMgrDetail(Activity ctx, SharedPreferences pref,
			IStackHost stackHost) {
		mCtx = new WeakReference<Activity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stackHost;
		app = (TaxiApp) ctx.getApplicationContext();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		}

	}

	@Override
	public void viewActive( int opt) {
		// Order matters: findView creates the views that setListener and init write to.
		findView();
		setListener();
		init();
	}

	private void findView() {
		// Assumes the weakly held Activity is still alive, since get() returns null once it has
		// been collected.
		a = mCtx.get();
		View gp = Layoutset.setPayMain(a);
		a.setContentView(gp);
		btnBack = (Button)  a.findViewById(R.id.btnBack);
		mainTitle = (TextView)  a.findViewById(R.id.mainTitle);
		mainTitle.setText("簽單管理");
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from( a);
		child = layoutInflater.inflate(R.layout.pay_signing_mgr_detail, null);
		frameLayout.addView(child);
		
		companyName = (TextView) child.findViewById(R.id.companyName);
		companyId = (TextView) child.findViewById(R.id.companyId);
		signNo = (TextView) child.findViewById(R.id.signNo);
		costid = (TextView) child.findViewById(R.id.costid);
		
	}

	private void setListener() {
		btnBack.setOnClickListener(this);

	}
	
	private void init() {
		signingBean = app.mTmpPayBean.signingBean;
		companyName.setText(signingBean.getCompanyName());
		companyId.setText(signingBean.getCompanyId());
		signNo.setText(signingBean.getSignNo());
		costid.setText(signingBean.getCostid());
	}

	@Override
	public void viewClose() {
		app.mTmpPayBean.signingBean = null;

	}

}
