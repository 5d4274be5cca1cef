/*
 * Lists redeemable coupons near a fixed position. The list is fetched again on every resume and
 * shown in a ListView through Adapter_Exchange. Each fetch shows a progress indicator and sends
 * API.lat and API.lng to getCouponList. On success the parsed response is kept in Info, which both
 * setAdapter and the row-click handler read. A failed status or a network error shows a dialog,
 * and dismissing it closes the screen. The search and category buttons open their own screens, and
 * a row opens either one coupon or a store's coupons.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.mbc.adapter.Adapter_Exchange;
import com.obtetec.model.mGetCouponList;
import com.obtetec.model.mGetCouponList_item;

public class Activity_Exchange extends Activity {

	private Activity				mActivity;
	private Button					btnBack, btnClass, btnSearch;
	// 清單
	private Adapter_Exchange		adapterExchange;
	// view
	private View					viewExchange;
	private ListView				listExchange;
	/**
	 * Info is null until the first successful parse. setAdapter and row clicks dereference it, so
	 * they rely on a load having finished.
	 */
	private mGetCouponList 			Info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		viewExchange = Layoutset.viewExchange(mActivity);
		setContentView(viewExchange);
		findViews();
		setSystemServices();
		setLinstener();

	}

	private void init() {
		mActivity = this;
	}

	@Override
	protected void onStart() {
		queryDataBase();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();
		// The data loads here rather than in onCreate, so the list is requested again each time
		// the screen comes back into view, for example after returning from a coupon screen.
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
		// Views are looked up through the inflated root, which is also the content view.
		btnBack = (Button) viewExchange.findViewById(R.id.exchange_button_back);
		btnClass = (Button) viewExchange.findViewById(R.id.exchange_button_classicon);
		btnSearch = (Button) viewExchange.findViewById(R.id.exchange_button_searchicon);
		listExchange = (ListView)viewExchange.findViewById(R.id.exchange_list);
	}

	private void initData() {
		// The progress indicator must be stopped on every response path below. Each branch calls
		// Progress.stop before it shows a dialog or the list.
		Progress.run(mActivity, "讀取中..");

		RequestParams params = new RequestParams();
		params.put("lat", API.lat);
		params.put("lng", API.lng);
		
		TwitterRestClient.get(API.getCouponList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					Info = TwitterRestClient.fromJson(result, mGetCouponList.class);
					// Only an exact "Success" status counts as success. A null Info from a failed
					// parse also falls through to the error branch.
					if (Info != null && Info.getStatus() != null
							&& Info.getStatus().equals("Success")) {
						Progress.stop();
						// An empty successful list shows "無資料" and keeps the screen open. The
						// adapter is still rebuilt, so any earlier list is cleared from the screen.
						if (Info.getCouponsList().size() == 0) {
							setAdapter();
							DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							};
							CreateDialog.getAlertSingleButtonDialog(mActivity,
									null, "無資料", "確定",
									pButtonlistener).show();
						} else {
							setAdapter();
						}
					} else {
						// The message shown is the server's own message when the response parsed.
						// Otherwise it is "讀取失敗". Pressing the button finishes the activity.
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mActivity.finish();
							}							
						};
						CreateDialog
								.getAlertSingleButtonDialog(mActivity,
										null, Info != null ? Info
												.getMessage() : "讀取失敗", "確定",
										pButtonlistener).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// A network or HTTP failure takes the same path as a failed status, but always
				// shows "伺服器讀取錯誤".
				Progress.stop();
				DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						mActivity.finish();
					}					
				};
				CreateDialog.getAlertSingleButtonDialog(mActivity,
						null, "伺服器讀取錯誤", "確定",
						pButtonlistener).show();
			}
		});
	}

	private void queryDataBase() {
		
	}

	private void setAdapter() {
		
		// A new adapter is built from the current Info on every load, so the list always matches
		// the latest response.
		adapterExchange = new Adapter_Exchange(mActivity, Info.getCouponsList());
		listExchange.setAdapter(adapterExchange);
	}

	private void setSystemServices() {
	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		btnClass.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
		listExchange.setOnItemClickListener(itemlistener);
	}

	private void renderUI() {
	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	private void restoreObject() {
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exchange_button_back:
				Activity_Exchange.this.finish();
				break;
			case R.id.exchange_button_searchicon:
				Intent intentSearch = new Intent(Activity_Exchange.this,
						Activity_Exchange_Search.class);
				startActivity(intentSearch);
				break;
			case R.id.exchange_button_classicon:
				Intent intentClass = new Intent(Activity_Exchange.this,
						Activity_Exchange_Classify.class);
				startActivity(intentClass);
				break;
			}
		}
	};
	
	/**
	 * Row positions line up with Info.getCouponsList(), because the adapter was built from that
	 * same list.
	 */
	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle bundle = new Bundle();
			// 得到intent
			Intent mIntent = new Intent();
			// A store that offers exactly one coupon ("1"), or a row with a null coupon count,
			// opens that coupon directly by couponID. Any other count, for example "3", opens the
			// store's coupon screen by storeID.
			if (Info.getCouponsList().get(position).getStoreCouponsCount().equals("1") || Info.getCouponsList().get(position).getCouponCount() == null) {
				bundle.putString("couponID", Info.getCouponsList().get(position).getCouponID());
				mIntent.putExtras(bundle);
				mIntent.setClass(mActivity, Activity_Exchange_Each_WantCoupon.class);
				startActivity(mIntent);
			} else {
				bundle.putString("storeID", Info.getCouponsList().get(position).getStoreID());
				mIntent.putExtras(bundle);
				mIntent.setClass(mActivity, Activity_Exchange_Each.class);
				startActivity(mIntent);
			}
		}
		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
