/*
 * Shows the member's coupon usage records as a list inside the shared pay layout. viewActive sets
 * up the title, back button and tab counters, then sends a qry_coupon request with query type "1".
 * The reply comes back through evtIntent, and the handler either binds the records to a
 * CouponAdapter or shows a dialog that pops this screen. The rows differ from PayCouponMgrQuery:
 * each one shows whether the coupon was used and the date it was used.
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
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.ws.TaskApiQryCoupon;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PayCouponMgrRec extends CommonUI {
	private WeakReference<FragmentActivity> mCtx;
	private FragmentActivity activity;
	private IStackHost mStackHost;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private TextView mainTitle; // 大標題
	private Button btnBack; // 回上頁
	private TaxiApp app;
	
	private ArrayList<PayCouponBean> list;
	private ListView coupon_res_list;

	
	public PayCouponMgrRec(FragmentActivity ctx, SharedPreferences pref,IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mStackHost = stack;
		app = (TaxiApp) ctx.getApplicationContext();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		}
	}

	@Override
	public void viewActive(int subId) {
		// The order matters: findView assigns the views and app, and setListener and init rely on
		// them.
		findView();
		setListener();
		init();
	}

	@Override
	public void viewSave() {
		list = null;
		coupon_res_list = null;
		btnBack  = null; // 回上頁
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		
		// app is nulled along with the views; findView fetches it again from the activity before
		// init reads app.webService.
		activity = null;
		app = null;
	}
	@Override
	public void viewClose(){
		list = null;
		coupon_res_list = null;
		btnBack  = null; // 回上頁
		mainTitle = null;
		frameLayout = null;
		child = null;
		layoutInflater = null;
		
		activity = null;
		app = null;
	}
	private void findView() {
		activity = mCtx.get();
		View view = Layoutset.setPayMain(activity);
		activity.setContentView(view);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		mainTitle = (TextView) activity.findViewById(R.id.mainTitle);
		mainTitle.setText("使用記錄查詢");
		
		frameLayout = (FrameLayout) activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
	
		// app is taken again from the activity because viewSave and viewClose set it to null, and
		// doQueryCouponRec needs it right after.
		app = (TaxiApp)activity.getApplicationContext();
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);

	}

	private void init() {
		doQueryCouponRec();
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean bRet = false;
		Bundle bundle = intent.getExtras();
		// A reply is matched only by its qry_coupon command and is handled whatever stopUI is.
		if (bundle != null && bundle.getString("_cmd").equals("qry_coupon")) {
			couponQueryRecHandler(bundle, stopUI);
			bRet = true;
		}
		return bRet;
	}
	private void couponQueryRecHandler(Bundle bundle, boolean stopUI) {
		int apiStatus = bundle.getInt("apiStatus");
		// Only apiStatus 0 counts as success. Any other value gives the network error dialog,
		// whose button pops this screen.
		if (apiStatus == 0) {
			// list is a copy of app.mTmpPayBean.couponBeanList, so remove(0) below leaves the
			// shared list, and its header, as they are.
			list = new ArrayList<PayCouponBean>(app.mTmpPayBean.couponBeanList);
			if(list.size() != 0){
				// Given 4 records the adapter shows records 2 to 4. A single record is kept and
				// shown as the only row.
				if(list.size() > 1) list.remove(0);
				child = layoutInflater.inflate(R.layout.pay_coupon_list, null);
				frameLayout.addView(child);
				coupon_res_list = (ListView) child.findViewById(R.id.coupon_res_list);
				CouponAdapter adapter = new CouponAdapter(mCtx.get(), list);
				coupon_res_list.setAdapter(adapter);
			} else {
				// An empty record list closes the screen through this dialog's button, not
				// straight away.
				JDialog.showDialog(activity, "提示訊息","查無資料!"
						,"完成",null,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						mStackHost.uiPop();
					}}, false,null);
			}
		} else {
			JDialog.showDialog(activity, "提示訊息","網路發生錯誤,請稍後再試!"
					,"完成",null,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					mStackHost.uiPop();
				}}, false,null);
		}

	}
	private void doQueryCouponRec() {
		boolean bResultChk = ((ITmcView) mCtx.get()).evtTmcShowProgressDialog("查詢中","請稍候...");
		if(bResultChk) {
			String params = null;
			try {
				params = TaskApiQryCoupon.paramToJsonString(
						app.webService,"1"); // 0:查詢優惠券 ,1：使用記錄查詢
			} 
			catch(Exception ex) {}
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(params, "request", "qry_coupon"));
		}
	}
	
	//====================================================================
	// class : CouponAdapter
	//====================================================================
	class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PayCouponBean> list;

		public CouponAdapter(Context context,
				ArrayList<PayCouponBean> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewTag viewTag;
			// A new row is inflated and its five text views cached in a ViewTag; recycled rows
			// take them back from getTag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.pay_coupon_rep_adapter, null);
				viewTag = new ViewTag(
						(TextView) convertView
								.findViewById(R.id.companyName),
						(TextView) convertView
								.findViewById(R.id.coupon),
						(TextView) convertView.findViewById(R.id.amt),
						(TextView) convertView.findViewById(R.id.isUsed),
						(TextView) convertView.findViewById(R.id.usedDate));
				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}
			PayCouponBean bean = list.get(position);
			
			viewTag.companyName.setText(bean.getCompanyName());
			viewTag.coupon.setText(bean.getCoupon());
			viewTag.amt.setText(bean.getAmt());
			// Only an isUsed value of "true" (TaskApiQryCoupon's) writes the 已使用 label. For any
			// other value the label is cleared.
			if(bean.getIsUsed().equals("true")){
				viewTag.isUsed.setText("已使用");
			} else {
				viewTag.isUsed.setText("");
			}
			// The used date is shown as the bean holds it, whatever the isUsed value.
			viewTag.usedDate.setText(bean.getUsedDate());
			
			return convertView;
		}

		/**
		 * Holds a row's five views so rebinding a recycled row needs no view lookups.
		 */
		private class ViewTag {
			private TextView companyName, coupon, amt, isUsed, usedDate;

			public ViewTag(TextView companyName, TextView coupon,
					TextView amt, TextView isUsed, TextView usedDate) {
				this.companyName = companyName;
				this.coupon = coupon;
				this.amt = amt;
				this.isUsed = isUsed;
				this.usedDate = usedDate;
			}
		}
	}
}
