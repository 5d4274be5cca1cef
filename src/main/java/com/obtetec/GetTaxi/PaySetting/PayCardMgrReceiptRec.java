/*
 * Requests the user's credit card transaction log and shows it as a list. viewActive builds the
 * pay frame, then init sends a "credit_log" command through TaxiService while a progress dialog
 * shows. The reply arrives later in evtIntent as a Bundle with "_cmd", "apiStatus" and "respStr".
 * On status 0 the rows are taken from app.mTmpPayBean.creditLogBeanList and a list view is added
 * to the frame. An empty list or a failure shows a dialog instead. The view fields are cleared in
 * viewSave and viewClose.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.ITmcView;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.TaxiService;
import com.obtetec.GetTaxi.bean.CreditLogBean;
import com.obtetec.GetTaxi.ws.TaskApiCreditLog;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class PayCardMgrReceiptRec extends CommonUI{

	private IStackHost mStackHost;
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private ListView card_rec_list;
	private Button btnBack;
	private TextView mainTitle;
	private FrameLayout frameLayout;
	private View child;
	private FragmentActivity activity;
	private LayoutInflater layoutInflater;
	private ArrayList<CreditLogBean> list;
	/**
	 * Set in the constructor, reset in findView and viewActive, and nulled in viewSave and
	 * viewClose.
	 */
	private TaxiApp app;
	
	public PayCardMgrReceiptRec(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack){
		mCtx= new WeakReference<FragmentActivity>(ctx);
		mPrefs=new WeakReference<SharedPreferences>(pref);
		mStackHost=stack;
		app= (TaxiApp) ctx.getApplicationContext();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnBack:mStackHost.uiPop();break;
			default:break;
		}
	}

	@Override
	public void viewActive(int nActIdx) {
		// findView must run before setListener and init, which use btnBack, frameLayout and
		// layoutInflater.
		findView();
		setListener();
		init();
		
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext(); 
		
		// The tab counters are refreshed again after the request is sent; findView already did
		// this once.
		TabCount.setIndispatchCnt(activity,app);
        TabCount.setOnCarCnt(activity,app);
        TabCount.setHistoryCnt(activity,app);
    }
		

	@Override
	public void viewSave() {
		list = null;
		card_rec_list = null;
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
		list = null;
		card_rec_list = null;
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
		mainTitle.setText("信用卡管理");
		
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
        
		app = (TaxiApp)activity.getApplicationContext(); 
		
		TabCount.setIndispatchCnt(activity,app);
        TabCount.setOnCarCnt(activity,app);
        TabCount.setHistoryCnt(activity,app);
	}
	
	private void setListener(){
		btnBack.setOnClickListener(this);
	}
	
	private void init(){
		doQueryCardRec();
	}
	
	private void doQueryCardRec() {
		// The host activity must implement ITmcView; the request is only sent when the progress
		// dialog call returns true.
		if (((ITmcView) mCtx.get())
				.evtTmcShowProgressDialog("查詢中", "請稍候...")) {
			String params = null;
			// If building the parameters throws, the exception is ignored and params stays null
			// when the command is packed.
			try {
				params = TaskApiCreditLog
						.paramToJsonString(app.webService);
			} catch (Exception e) {
			}
			// Nothing comes back here; the result is delivered asynchronously through evtIntent.
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(params, "request",
							"credit_log"));
		}
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean background) {
		Bundle bundle = intent.getExtras();
		// Handles and consumes only "credit_log" replies, returning false for any other command.
		if (bundle != null
				&& bundle.getString("_cmd").equals("credit_log")) {
			creditLogQueryRecHandler(bundle, background);
			return true;
		}
		return false;
	}
	
	private void creditLogQueryRecHandler(Bundle bundle, boolean background) {
		int apiStatus = bundle.getInt("apiStatus");
		String respStr = bundle.getString("respStr");
		// A nonzero status shows the "desc" field of the JSON response. An empty desc, unparsable
		// JSON or a missing field falls back to "查無資料!". These dialogs go through showMessage, not
		// showErrMsg, so they do not pop the screen.
		if (apiStatus != 0) {
			String desc;
			try {
				JSONObject resp = new JSONObject(respStr);
				desc = resp.getString("desc");
			} catch (Exception e) {
				JDialog.showMessage(mCtx.get(), "提示事項", "查無資料!");
				return;
			}
			if (desc.length() != 0) {

				JDialog.showMessage(mCtx.get(), "提示事項", desc);
			} else {
				JDialog.showMessage(mCtx.get(), "提示事項", "查無資料!");
			}
		} else if (apiStatus == 0) {
			// 將結果內容拆解之後顯示在list下
			try {
				// The rows are read from shared app state, not parsed from respStr.
				list = app.mTmpPayBean.creditLogBeanList;
				if(list.size() != 0){
					// The list layout is only inflated when there are rows, so the frame stays
					// empty otherwise.
					child = layoutInflater.inflate(R.layout.pay_card_rec_list, null);
					frameLayout.addView(child);
					card_rec_list =(ListView)child.findViewById(R.id.card_rec_list);
					CardReceiptAdapter aAdapter=new CardReceiptAdapter(mCtx.get(), list);
					card_rec_list.setAdapter(aAdapter);
				
				}else{
					
					showErrMsg("查無資料!");
				}
				
			} catch (Exception e) {
				showErrMsg("查無資料!");
			}

		}
	}
	
	/**
	 * The dialog's "完成" button pops this screen off the stack.
	 */
	private void showErrMsg(String str) {
		JDialog.showDialog(activity, "提示訊息", str, "完成", null,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mStackHost.uiPop();
					}
				}, false, null);
	}

	/**
	 * One row per CreditLogBean, with five text fields copied as they are from the bean.
	 */
	class CardReceiptAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<CreditLogBean> list;
		public CardReceiptAdapter(Context mCtx,
				ArrayList<CreditLogBean> list2) {
			this.mInflater = LayoutInflater.from(mCtx);
			list = list2;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewTag viewTag;
			// Looks up the five TextViews once per inflated view and caches them in the tag for
			// recycled rows.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.pay_card_rec_adapter, null);
				viewTag = new ViewTag(
						(TextView) view.findViewById(R.id.tradeDate),
						(TextView) view.findViewById(R.id.carNo),
						(TextView) view.findViewById(R.id.carLicenseNum),
						(TextView) view.findViewById(R.id.tradeState),
						(TextView) view.findViewById(R.id.amt));
				view.setTag(viewTag);
			} else {
				viewTag = (ViewTag) view.getTag();
			}
			CreditLogBean bean = list.get(position);
			viewTag.tradeDate.setText(bean.getTradeDate());
			viewTag.carNo.setText(bean.getCarNo());
			viewTag.carLicenseNum.setText(bean.getCarLicenseNum());
			viewTag.tradeState.setText(bean.getTradeState());
			viewTag.amt.setText(bean.getAmt());
			return view;
		}

		private class ViewTag {
			private TextView tradeDate, carNo, carLicenseNum, tradeState, amt;

			public ViewTag(TextView tradeDate, TextView carNo,
					TextView carLicenseNum, TextView tradeState, TextView amt) {
				this.tradeDate = tradeDate;
				this.carNo = carNo;
				this.carLicenseNum = carLicenseNum;
				this.tradeState = tradeState;
				this.amt = amt;

			}
		}
	}
}
