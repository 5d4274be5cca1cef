/*
 * Lists the signed-in member's coupons and opens a detail screen for the one tapped. Every time
 * the activity comes to the foreground it clears a shared tag in the Global application object and
 * requests the coupon list again for the account stored in the "UserData" preferences. A
 * successful response replaces Info and rebuilds the list adapter. Tapping a row copies that
 * coupon's IDs, type and exchange status into extras for Activity_MyCoupon_Coupon.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.mbc.adapter.Adapter_MyCoupon_item;
import com.obtetec.model.mGetMemberCouponList;
import com.obtetec.model.mGetMemberCouponList_item;

public class Activity_MyCoupon extends Activity {

	private Activity mActivity;

	// layout
	private View viewMyCoupon;
	private Button btnBack;
	private ListView listMyCoupon;

	// WebServer 參數
	private mGetMemberCouponList Info;
	/**
	 * Replaced with a new adapter on each successful load and not reused across loads.
	 */
	private Adapter_MyCoupon_item MyCoupon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		this.viewMyCoupon = Layoutset.viewMycoupon(mActivity);
		this.setContentView(viewMyCoupon);
		findViews();
		setSystemServices();
		setLinstener();
	}

	private void init() {
		this.mActivity = this;

	}

	@Override
	protected void onStart() {
		queryDataBase();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();
		((Global) mActivity.getApplicationContext()).mTag = 0;
		// Loading happens in onResume rather than onCreate, so changes made on the detail screen
		// appear when the user comes back.
		initData();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		restoreObject();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	private void findViews() {
		btnBack = (Button) this.viewMyCoupon.findViewById(R.id.mycoupon_button_back);
		listMyCoupon = (ListView) this.viewMyCoupon.findViewById(R.id.mycoupon_lsitview);

	}

	private void initData() {

		// Progress
		Progress.run(mActivity, "讀取中..");

		SharedPreferences mPrefs = getSharedPreferences("UserData", Activity.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("account", mPrefs.getString("account_account", ""));

		TwitterRestClient.get(API.getMemberCouponList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				Log.d("wgs", result + " = getMemberCouponList.do");
				if (result != null) {
					mGetMemberCouponList parsed = TwitterRestClient.fromJson(result, mGetMemberCouponList.class);

					// Info is assigned only on success. A failed reload leaves the previous list
					// and adapter in place and shows the server message or a fixed text in a
					// dialog.
					if (parsed != null && parsed.getStatus() != null && parsed.getStatus().equals("Success")) {
						Info = parsed;
						Progress.stop();
						setAdapter();
					} else {
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, parsed != null ? parsed.getMessage() : "讀取錯誤", "確定", pButtonlistener).show();
					}
				} else {
					Progress.stop();
					Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				Progress.stop();
				Toast.makeText(Activity_MyCoupon.this, "讀取失敗", Toast.LENGTH_LONG).show();
			}

		});
	}

	private void queryDataBase() {

	}

	private void setAdapter() {
		// Info is non-null here because this runs only after a successful parse.
		MyCoupon = new Adapter_MyCoupon_item(mActivity, Info.getSearchMemberCouponList());
		listMyCoupon.setAdapter(MyCoupon);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 回上一頁
			case R.id.mycoupon_button_back:
				finish();
				break;

			}
		}
	};

	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			Bundle mBundle = new Bundle();
			Intent mIntent = new Intent();

			mBundle.putString("couponID", Info.getSearchMemberCouponList().get(position).getCouponID());//優惠劵ID
			mBundle.putString("ordersID", Info.getSearchMemberCouponList().get(position).getOrdersID());//兌換券訂單編號
			mBundle.putString("ticketID", Info.getSearchMemberCouponList().get(position).getTicketID());//兌換券流水號
			mBundle.putInt("CouponType", Info.getSearchMemberCouponList().get(position).getCouponType());
			// The exchange status is passed under the key "ShowBoolean", and the detail activity
			// must read it under that same name.
			mBundle.putInt("ShowBoolean", Info.getSearchMemberCouponList().get(position).getCouponExchangeStatus());

			mIntent.putExtras(mBundle);
			mIntent.setClass(Activity_MyCoupon.this, Activity_MyCoupon_Coupon.class);
			Activity_MyCoupon.this.startActivity(mIntent);
		}

	};

	private void setSystemServices() {

	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		listMyCoupon.setOnItemClickListener(itemlistener);
	}

	private void renderUI() {

	}

	private void saveData() {

	}

	private void releaseObject() {

	}

	private void restoreObject() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
