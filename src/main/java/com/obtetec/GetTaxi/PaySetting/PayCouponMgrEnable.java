/*
 * Shows the coupon activation screen inside the shared pay layout, where the user types a coupon
 * number or scans a QR code, and sends an open_coupon request to TaxiService. viewActive builds
 * the views, wires the click listeners, then fills the fields from shared TaxiApp state: the
 * member phone, a preset couponNum and a stored QRCode. The service's reply comes back through
 * evtIntent, which shows an error dialog or pushes a receipt or failure screen depending on the
 * returned coupon result. viewSave and viewClose drop the view references, and viewClose also
 * clears the preset coupon number kept on the app.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.ITmcView;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.TaxiService;
import com.obtetec.GetTaxi.ws.TaskApiOpenCoupon;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

public class PayCouponMgrEnable extends CommonUI {
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private FragmentActivity activity;
	private IStackHost mStackHost;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private TextView mainTitle; // 大標題
	private TextView mobile_phone; // 會員帳號
	private Button btnBack; // 回上頁
	private TaxiApp app;
	private ImageView scan; // 掃QR條碼
	private ImageView active_coupon; // 啟用優惠券
	private EditText coupon_num; // 優惠券號碼或qr條碼
	public PayCouponMgrEnable(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app = (TaxiApp) ctx.getApplicationContext();
		// init calls length() on QRCode, so it must not be null; clearing it here means init fills
		// coupon_num only with a code stored after this screen was built.
		app.mTmpPayBean.QRCode = "";
	}
	

	//====================================================================
	// @ override
	//====================================================================
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.scan:
			// No result comes back here; init reads app.mTmpPayBean.QRCode, so a code stored there
			// shows in the field when viewActive runs again.
			intent = new Intent(activity, CaptureActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.active_coupon:
			// The && means the format check, and its dialog, run only when the field is not empty,
			// so at most one message shows per click.
			if(checkEmpty(coupon_num,"您尚未輸入酬賓券號或掃描酬賓券QR碼！") && 
			   checkInvalidchar1(coupon_num,"請輸入正確的酬賓券號！")){
				doOpenCoupon(); // 執行啟用優惠券WS services
			}
			break;
		}		
	}


	@Override
	public void viewActive(int subId) {
		// findView must run first, because setListener and init use the views it assigns.
		findView();
		setListener();
		init();
	}
	private void findView() {
		activity = mCtx.get();
		View view = Layoutset.setPayMain(activity);
		activity.setContentView(view);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		mainTitle = (TextView) activity.findViewById(R.id.mainTitle);
		mainTitle.setText("酬賓券開通");
		
		frameLayout = (FrameLayout) activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		child = layoutInflater.inflate(R.layout.pay_coupon_mgr_enable, null);
		frameLayout.addView(child);
		mobile_phone = (TextView) child.findViewById(R.id.mobile_phone);
		scan = (ImageView) child.findViewById(R.id.scan);
		active_coupon = (ImageView) child.findViewById(R.id.active_coupon);
		coupon_num = (EditText) child.findViewById(R.id.coupon_num);
		app = (TaxiApp) activity.getApplicationContext();
		// A preset coupon number fills the field and hides the scan button. init runs afterwards,
		// so a non-empty QRCode overwrites this text.
		if(app.mTmpPageBean.couponNum != null){
			coupon_num.setText(app.mTmpPageBean.couponNum);
			scan.setVisibility(View.INVISIBLE);
		}
		
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		
	}
	private void setListener() {
		btnBack.setOnClickListener(this);
		scan.setOnClickListener(this);
		active_coupon.setOnClickListener(this);
	}
	private void init() {
		mobile_phone.setText(app.phone);
		if(app.mTmpPayBean.QRCode.length() >0){
			coupon_num.setText(app.mTmpPayBean.QRCode);
		}
	}
	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean bRet = false;
		Bundle bundle = intent.getExtras();
		// When stopUI is true the reply is left unhandled and false is returned.
		if (bundle != null && bundle.getString("_cmd").equals("open_coupon") && !stopUI) {
			couponActivateHandler(bundle, stopUI);
			bRet = true;
		}
		return bRet;
	}

	private void couponActivateHandler(Bundle bundle, boolean stopUI) {
		int apiStatus = bundle.getInt("apiStatus");
		// A non-zero apiStatus means the call failed. On success, a retid of "1" in couponBean
		// opens the receipt screen, and any other value opens the failure screen.
		if (apiStatus != 0) {
			JDialog.showMessage(activity, "提示訊息","網路發生錯誤,請稍後再試!");
		} else {
			if(app.mTmpPayBean.couponBean.getRetid().equals("1")){
				mStackHost.uiPush(new PayTaxiReceipt(mCtx.get(), mPrefs.get(), mStackHost));
			} else {
				mStackHost.uiPush(new PayTaxiFailed(mCtx.get(), mPrefs.get(), mStackHost));
			}
		}

	}
	private void doOpenCoupon() {
		// The request is sent only when the progress dialog reports true. If building the JSON
		// throws, params stays null and the command is still sent.
		boolean bResultChk = ((ITmcView) mCtx.get()).evtTmcShowProgressDialog("啟用中","請稍候...");
		if(bResultChk) {
			String params = null;
			try {
				params = TaskApiOpenCoupon.paramToJsonString(
						app.webService,coupon_num.getText().toString().trim());
			}
			catch(Exception ex) {}
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(params, "request", "open_coupon"));
		}
	}
	
	@Override
	public void viewSave(){
		//空間設成null
		layoutInflater = null;
		child = null;
		frameLayout = null;
		mainTitle  = null; // 大標題
		mobile_phone  = null; // 會員帳號
		btnBack  = null; // 回上頁
		scan  = null; // 掃QR條碼
		active_coupon  = null; // 啟用優惠券
		coupon_num  = null; // 優惠券號碼或qr條碼
		activity = null;
	}
	
	@Override
	public void viewClose(){
		activity = mCtx.get();
		app = (TaxiApp) activity.getApplicationContext();
		// Clearing couponNum stops the next activation screen from being prefilled with this
		// coupon.
		app.mTmpPageBean.couponNum = null;
		//空間設成null
		layoutInflater = null;
		child = null;
		frameLayout = null;
		mainTitle  = null; // 大標題
		mobile_phone  = null; // 會員帳號
		btnBack  = null; // 回上頁
		scan  = null; // 掃QR條碼
		active_coupon  = null; // 啟用優惠券
		coupon_num  = null; // 優惠券號碼或qr條碼
		activity = null;
	}
	
	/**
	 * The text is not trimmed here, so "   " passes this check and is then rejected by
	 * checkInvalidchar1, which trims it to "".
	 */
	private boolean checkEmpty(EditText edText, String msg) {
		boolean targetVal = true;
		if (edText.getText().toString().length() == 0) {
			targetVal = false;
			edText.requestFocus();
			JDialog.showMessage(mCtx.get(), "提示訊息",msg);
		}
		return targetVal;
	}
	private boolean checkInvalidchar1(EditText edText, String msg) {
		// 英數及@必須大於5碼以上
		boolean targetVal = true;

		// After trimming, the whole text must be 5 or more letters, digits or '@'. For example
		// "AB12@" passes, "abc1" fails (4 characters) and "AB-123" fails because '-' is not
		// allowed.
		if(!edText.getText().toString().trim().matches("[0-9A-Za-z@]{5,}")) {
			targetVal = false;
			edText.requestFocus();
			JDialog.showMessage(mCtx.get(), "提示訊息",msg);
		}
		return targetVal;
	}
    
}
