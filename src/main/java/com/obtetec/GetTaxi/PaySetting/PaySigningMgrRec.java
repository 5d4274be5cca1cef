/*
 * Shows a list of signing records, with the date, car number, licence number, fare, sign number
 * and cost ID in each row. viewActive installs the pay frame layout and inflates the record layout
 * into its content area. It then wires the back button to pop this screen, builds the list and
 * binds it to a ListView through SigingAdapter. Rows have no click handling, and the screen reads
 * nothing from the shared pay bean.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PaySigningBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PaySigningMgrRec extends CommonUI {

	private WeakReference<Activity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Button btnBack;
	private TaxiApp app;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private TextView mainTitle;
	private ListView signing_rec_list;
	private Activity a;

	public PaySigningMgrRec(Activity ctx, SharedPreferences pref,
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
		// findView must come first, because setListener and init use the views it stores.
		findView();
		setListener();
		init();
	}

	private void findView() {
		a = mCtx.get();
		View gp = Layoutset.setPayMain(a);
		a.setContentView(gp);
		btnBack = (Button)  a.findViewById(R.id.btnBack);
		mainTitle = (TextView)  a.findViewById(R.id.mainTitle);
		mainTitle.setText("簽單管理");
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from( a);
		child = layoutInflater.inflate(R.layout.pay_signing_mgr_rec, null);
		frameLayout.addView(child);
		signing_rec_list = (ListView) child.findViewById(R.id.signing_rec_list);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);

	}
	private void init() {
		// The list is local, so after init returns only the adapter holds it.
		ArrayList<PaySigningBean> list = new ArrayList<PaySigningBean>();;
		PaySigningBean tmpBean = new PaySigningBean();
		tmpBean.setCarLicenseNum("SX-1234");
		tmpBean.setCarNo("LL-1234");
		tmpBean.setTakeTaxiDate("2014/12/12");
		tmpBean.setFare("200");
		tmpBean.setSignNo("SS-12345678");
		tmpBean.setCostid("CC-123456");


		// One bean added three times gives three rows with identical values. Company name and ID
		// are left unset because these rows do not show them.
		list.add(tmpBean);
		list.add(tmpBean);
		list.add(tmpBean);
		
		SigingAdapter adapter = new SigingAdapter(mCtx.get(), list);
		signing_rec_list.setAdapter(adapter);

	}

	/**
	 * Adapter that maps each record to a row of six text fields; it keeps a reference to the given
	 * list, not a copy.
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
		 * Returns the position as the ID, so IDs run from 0 to getCount()-1 with no link to the
		 * record.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag holder = null;

			// With no recycled row, a new one is inflated and its six TextViews are stored in a
			// ViewTag as the view's tag; recycled rows fetch that tag instead of searching the
			// view tree again. The cast to ViewTag on reuse holds only while every row comes from
			// this layout.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.pay_signing_mgr_rec_adatper, null);
				holder = new ViewTag(
						(TextView) convertView.findViewById(R.id.takeTaxiDate),
						(TextView) convertView.findViewById(R.id.carno),
						(TextView) convertView.findViewById(R.id.carLicenseNum),
						(TextView) convertView.findViewById(R.id.fare),
						(TextView) convertView.findViewById(R.id.signNo),
						(TextView) convertView.findViewById(R.id.costid)
						);
				convertView.setTag(holder);
			} else {
				holder = (ViewTag) convertView.getTag();
			}

			PaySigningBean item = list.get(position);

			
			holder.takeTaxiDate.setText(item.getTakeTaxiDate());
			holder.carno.setText(item.getCarNo());
			holder.carLicenseNum.setText(item.getCarLicenseNum());
			
			holder.fare.setText(item.getFare());
			holder.signNo.setText(item.getSignNo());
			holder.costid.setText(item.getCostid());

			return convertView;
		}

		/**
		 * Holds the row's text views in the order the constructor takes them: date, car number,
		 * licence number, fare, sign number, cost ID.
		 */
		private class ViewTag {
			private TextView takeTaxiDate;
			private TextView carno;
			private TextView carLicenseNum;
			private TextView fare;
			private TextView signNo;
			private TextView costid;

			public ViewTag(TextView takeTaxiDatex, TextView carnox, 
					TextView carLicenseNumx, TextView farex, TextView signNox, TextView costidx) 
			{
				this.takeTaxiDate = takeTaxiDatex;
				this.carno = carnox;
				this.carLicenseNum = carLicenseNumx;
				this.fare = farex;
				this.signNo = signNox;
				this.costid = costidx;
			}
		}
	}
	
	


}
