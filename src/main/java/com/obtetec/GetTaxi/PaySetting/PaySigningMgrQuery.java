/*
 * Lists signing records and opens the detail screen for the one tapped. viewActive installs the
 * pay frame layout and inflates the query layout into its content area. It then wires the back
 * button, builds the record list and binds it to a ListView through SigingAdapter. Tapping a row
 * stores that record in the application's shared temporary pay bean and pushes
 * PaySigningMgrDetail, which reads the record on activation and clears it on close. The row click
 * handler relies on fields set by findView and init, so it works only after viewActive has run.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PaySigningBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PaySigningMgrQuery extends CommonUI {

	private WeakReference<Activity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Button btnBack;
	private TaxiApp app;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private TextView mainTitle;
	private ListView signing_list;
	private ArrayList<PaySigningBean> list;
	private Activity a;
	
	public PaySigningMgrQuery(Activity ctx, SharedPreferences pref,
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
		// findView must run first, because setListener and init use the views it looks up.
		findView();
		setListener();
		init();
	}

	private void findView() {
		// Kept in a field because the row click handler passes it to the detail screen.
		a = mCtx.get();
		View gp = Layoutset.setPayMain(a);
		a.setContentView(gp);
		btnBack = (Button)  a.findViewById(R.id.btnBack);
		mainTitle = (TextView)  a.findViewById(R.id.mainTitle);
		mainTitle.setText("簽單管理");
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from( a);
		child = layoutInflater.inflate(R.layout.pay_signing_mgr_query, null);
		frameLayout.addView(child);
		signing_list = (ListView) child.findViewById(R.id.signing_list);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);

	}
	private void init() {
		list = new ArrayList<PaySigningBean>();
		PaySigningBean tmpBean = new PaySigningBean();
		tmpBean.setCarLicenseNum("SX-1234");
		tmpBean.setCarNo("LL-1234");
		tmpBean.setTakeTaxiDate("2014/12/12");
		tmpBean.setFare("200");
		tmpBean.setSignNo("SS-12345678");
		tmpBean.setCostid("CC-123456");
		tmpBean.setCompanyName("xxxx公司");
		tmpBean.setCompanyId("CC-1234567");
		// The same bean object is added three times, so the list has three rows with identical
		// values, and a change to one row's bean changes all three.
		list.add(tmpBean);
		list.add(tmpBean);
		list.add(tmpBean);
		SigingAdapter adapter = new SigingAdapter(mCtx.get(), list);
		signing_list.setAdapter(adapter);
		signing_list.setOnItemClickListener(itemClick);

	}

	/**
	 * Adapter over the record list that shows company name, company ID and sign number in each
	 * row; it keeps a reference to the caller's list, not a copy.
	 */
	class SigingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PaySigningBean> list;

		public SigingAdapter(Context context, ArrayList<PaySigningBean> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		/**
		 * Uses the position itself as the row ID, so IDs run from 0 to getCount()-1 and are not
		 * tied to which record is shown.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag holder = null;

			// A null convertView means no recycled row is available, so a new row is inflated and
			// its three TextViews are cached in a ViewTag on the view's tag; recycled rows then
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.pay_signing_mgr_query_adapter, null);
				holder = new ViewTag(
						(TextView) convertView.findViewById(R.id.companyName),
						(TextView) convertView.findViewById(R.id.companyId),
						(TextView) convertView.findViewById(R.id.signNo)
						);
				convertView.setTag(holder);
			} else {
				holder = (ViewTag) convertView.getTag();
			}

			PaySigningBean item = list.get(position);

			holder.companyName.setText(item.getCompanyName());
			holder.companyId.setText(item.getCompanyId());
			
			holder.signNo.setText(item.getSignNo());
			

			return convertView;
		}

		private class ViewTag {
			private TextView companyName;
			private TextView companyId;
			private TextView signNo;
			

			public ViewTag(TextView companyNamex, TextView companyIdx,
					TextView signNox) 
			{
				this.companyName = companyNamex;
				this.companyId = companyIdx;
				this.signNo = signNox;
			
			}
		}
	}
	
	private  android.widget.AdapterView.OnItemClickListener  itemClick = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// position indexes the adapter's list, which is the same object as this field, so it
			// maps straight to the tapped record.
			PaySigningBean item = list.get(position);

			// The detail screen reads this shared slot in its init, so the slot must be set before
			// the push.
			app.mTmpPayBean.signingBean = item;
			PaySigningMgrDetail signingMgrDetail = new PaySigningMgrDetail(a, mPrefs.get(), mStackHost);
			mStackHost.uiPush(signingMgrDetail);
		}
	};
}
