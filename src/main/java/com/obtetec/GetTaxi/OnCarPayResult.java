/*
 * Shows a payment-result screen for the current dispatch. viewActive builds the layout, wires the
 * buttons, shows a loading dialog, refreshes the tab counts and sends a pay_detail request through
 * TaxiService for the work id in app.mInDispatchBean.tmpWorkid. The reply comes back through
 * evtIntent, which reads app.mInDispatchBean.mPayDetailBean and either shows its message and keeps
 * its phone for dialing, or clears the dispatch fields and pops the screen. viewSave and viewClose
 * drop the view references.
 */
package com.obtetec.GetTaxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.ws.TaskApiPayDetail;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

public class OnCarPayResult extends CommonUI {

	/**
	 * Held weakly so this screen does not keep the activity or preferences reachable; each use
	 * goes through get().
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	// 這個是統一的變數名稱
	private LayoutInflater layoutInflater;
	private FrameLayout frameLayout;
	private FragmentActivity activity;// 這個是統一的變數名稱
	private View child;
	private TextView payResult, mainTitle;
	private TaxiApp app;
	private String phone;
	private Button btnBack;
	private Button next;

	public OnCarPayResult(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		// Back and next leave the screen the same way: showAgain and tmpWorkid are cleared before
		// popping.
		case R.id.next:
			app = ((TaxiApp) mCtx.get().getApplicationContext());
			app.mInDispatchBean.showAgain = false;
			app.mInDispatchBean.tmpWorkid = null;
			mStackHost.uiPop();
			break;
		case R.id.btnDial:
			// The host activity must implement ITmcView, or this cast throws. phone is only set by
			// an OK pay detail reply, so tapping dial before that does nothing.
			ITmcView itv = (ITmcView) mCtx.get();
			if (phone != null) {
				itv.evtTmcDial(phone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上下文完成畫面 加入ViewTree
	 */
	@Override
	public void viewActive(int subId) {
		// Order matters: findView creates the buttons that setListener wires, and init sends the
		// request whose reply fills payResult.
		findView();
		setListener();
		init();
	}

	/**
	 * 尋找元件
	 */
	private void findView() {
		activity = mCtx.get();
		View view = Layoutset.setPayMain(activity);
		activity.setContentView(view);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		mainTitle = (TextView) activity.findViewById(R.id.mainTitle);
		mainTitle.setText("付款結果");
		frameLayout = (FrameLayout) activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		// Inflated without a parent and then added to the frameLayout container from the layout
		// that setPayMain builds.
		child = layoutInflater.inflate(R.layout.on_car_pay_result, null);
		frameLayout.addView(child);

		payResult = (TextView) child.findViewById(R.id.payResult);
		next = (Button) child.findViewById(R.id.next);
		// The dial button gets its listener here, while btnBack and next get theirs in
		// setListener.
		child.findViewById(R.id.btnDial).setOnClickListener(this);

	}

	/**
	 * 安裝事件監聽器
	 */
	private void setListener() {
		btnBack.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	private void init() {
		activity = mCtx.get();
		app = (TaxiApp) mCtx.get().getApplicationContext();

		// The loading dialog stays up until payDetalHandler cancels it when the reply arrives.
		JDialog.showLoading(activity, "請稍等...");

		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		doGetPayResult();
	}

	/**
	 * 跟tx送查詢付款明細
	 */
	private void doGetPayResult() {

		app = ((TaxiApp) mCtx.get().getApplicationContext());
		activity = mCtx.get();
		String paramJson = null;

		// If building the JSON throws, the error is dropped, paramJson stays null and the command
		// is still sent.
		try {
			paramJson = TaskApiPayDetail.paramToJsonString(app.webService,
					app.mInDispatchBean.tmpWorkid);
		} catch (Exception e2) {
		}

		TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService
				.packCommandBundle(paramJson, "request", "pay_detail"));

	}

	/**
	 * 處理付款明細的回應
	 */
	@Override
	public boolean evtIntent(Intent intt, boolean stopUI) {
		boolean has = false;
		Bundle bac;
		// Only the pay_detail reply is handled here; returning false leaves other commands
		// unhandled by this screen.
		if ((bac = intt.getExtras()) != null
				&& bac.getString("_cmd").equals("pay_detail")) {
			payDetalHandler(bac, stopUI);
			has = true;
		}

		return has;
	}

	private void payDetalHandler(Bundle bac, boolean stopUI) {
		int state = bac.getInt("apiStatus");
		String result = bac.getString("respStr");
		app = (TaxiApp) mCtx.get().getApplicationContext();
		activity = mCtx.get();

		JDialog.cancelLoading();

		// A missing bean and a status other than OK both clear the dispatch fields and pop the
		// screen; only OK keeps it open and shows the message.
		if (app.mInDispatchBean.mPayDetailBean != null) {
			if (!app.mInDispatchBean.mPayDetailBean.getStatus().equals("OK")) {
				app.mInDispatchBean.showAgain = false;
				app.mInDispatchBean.tmpWorkid = null;
				mStackHost.uiPop();
			} else {
				payResult.setText(app.mInDispatchBean.mPayDetailBean.getMsg());
				phone = app.mInDispatchBean.mPayDetailBean.getPhone();
			}
		} else {
			app.mInDispatchBean.showAgain = false;
			app.mInDispatchBean.tmpWorkid = null;
			mStackHost.uiPop();
		}
	}

	@Override
	public void viewSave() {
		payResult = null;
		next = null;
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		phone = null;
		activity = null;
		app = null;
	}

	@Override
	public void viewClose() {
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		activity = null;
		payResult = null;
		phone = null;
		next = null;
		app = null;
	}

	/**
	 * Loads every clicked link in the same WebView and returns true to mark the navigation as
	 * handled.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

}
