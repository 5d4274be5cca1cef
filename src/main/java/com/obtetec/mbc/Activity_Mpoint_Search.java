/*
 * Shows the signed-in member's current and soon-to-expire points, and lets them page back through
 * point history month by month. The account stored under "account_account" in the "UserData"
 * preferences is the key for both web calls: one at creation fills the summary text views, and one
 * after each month is picked fills the history list. Two buttons switch between the summary panel
 * and the history panel. The month picker is a popup list built on first use from six "yyyy-MM"
 * labels. Picking a month stores it in mData, which the history request sends as "queryMonth".
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.adapter.Adapter_mpointsearch_history;
import com.obtetec.model.mGetMemberPointInfo;
import com.obtetec.model.mGetPointHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Activity_Mpoint_Search extends Activity {

	/**
	 * Set in init() before anything else runs, because the layout builder and every callback and
	 * dialog use it as their context.
	 */
	private Activity mActivity;

	// layout
	private View viewMpointSearch;
	private Button btnBack, btnNow, btnHistory;
	private RelativeLayout layoutNowContext, layoutAboutContext;
	private ListView listHistory, listView;
	private MyDataAdapter adapterData;
	private TextView tvNumber, tvBefoNumber, tvBefore, tvName, tvData;
	private List<String> names;

	// PopupWindow
	private PopupWindow pop;
	// WebServer 參數
	private mGetMemberPointInfo PointInfo;
	private mGetPointHistory HistoryInfo;
	/**
	 * Tells setAdapter whether the history adapter already exists, so later loads refresh the same
	 * adapter instead of creating a new one.
	 */
	private boolean isAdapterSet = false;

	// 指定回傳年月點數
	private String mData;
	/**
	 * mData holds the month label last chosen in the popup and is sent as "queryMonth". mYear and
	 * mMonth hold the current year and the 1-based current month used to build the labels.
	 */
	private int mYear, mMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The view is built in code by Layoutset rather than inflated from XML, so findViews must
		// search this view and not the activity's content.
		this.viewMpointSearch = Layoutset.viewMpointSearch(mActivity);
		this.setContentView(viewMpointSearch);
		// Views must be found before initData, because its response callback writes straight into
		// tvNumber, tvBefoNumber, tvName and tvBefore.
		findViews();
		initData();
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
		btnBack = (Button) this.viewMpointSearch.findViewById(R.id.mpointsearch_button_back);
		btnNow = (Button) this.viewMpointSearch.findViewById(R.id.mpointsearch_button_nowpoint);
		btnHistory = (Button) this.viewMpointSearch.findViewById(R.id.mpointsearch_button_history);
		layoutNowContext = (RelativeLayout) this.viewMpointSearch.findViewById(R.id.mpointsearch_layout_nowcontext);
		layoutAboutContext = (RelativeLayout) this.viewMpointSearch.findViewById(R.id.mpointsearch_layout_aboutcontext);
		listHistory = (ListView) this.viewMpointSearch.findViewById(R.id.mpointsearch_listview);
		tvNumber = (TextView) this.viewMpointSearch.findViewById(R.id.mpointsearch_textview_nowcontext_number);
		tvBefoNumber = (TextView) this.viewMpointSearch.findViewById(R.id.mpointsearch_textview_beforecontext_number);
		tvName = (TextView) this.viewMpointSearch.findViewById(R.id.mpointsearch_textview_name);
		tvData = (TextView) this.viewMpointSearch.findViewById(R.id.mpointsearch_textview_aboutcontext_data);
		tvBefore = (TextView) this.viewMpointSearch.findViewById(R.id.mpointsearch_textview_beforecontext_before);
	}

	private void initData() {
		// Progress
		Progress.run(mActivity, "讀取中..");

		// An account missing from the preferences is sent as an empty string; how the server
		// answers that decides which branch below runs.
		SharedPreferences mPrefs = getSharedPreferences("UserData", Activity.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("account", mPrefs.getString("account_account", ""));

		TwitterRestClient.get("getMemberPointInfo.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					PointInfo = TwitterRestClient.fromJson(result, mGetMemberPointInfo.class);
					final SharedPreferences mPrefs = getSharedPreferences("UserData", Activity.MODE_PRIVATE);

					// Only a non-null status equal to "Success" fills the real values. The server
					// sends the point counts and the expiry date as strings and they are shown as
					// given.
					if (PointInfo != null && PointInfo.getStatus() != null && PointInfo.getStatus().equals("Success")) {
						tvNumber.setText(PointInfo.getMembersPoints());
						tvBefoNumber.setText(PointInfo.getExpPoint());
						tvName.setText(mPrefs.getString("account_name", "") + "．你好！");
						// The expiry date is put into the label text with a line break, so the
						// layout has to leave room for two lines.
						tvBefore.setText("至" + PointInfo.getExpPointDate() + "\n即將到期點數");
						Progress.stop();
					} else {
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						// When the parse gave no object, the server's message cannot be used, so a
						// fixed text is shown instead.
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, PointInfo != null ? PointInfo.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
						// The name gets a default here but not on the success path, and both point
						// counts are reset to "0" so no stale value stays on screen.
						tvName.setText(mPrefs.getString("account_name", "使用者") + "．你好！");
						tvNumber.setText("0");
						tvBefoNumber.setText("0");
					}
				} else {
					Progress.stop();
					Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				Progress.stop();
				Toast.makeText(Activity_Mpoint_Search.this, "讀取失敗", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 指定回傳年月點數
	 */
	private void initPointHistory() {
		// Progress
		Progress.run(mActivity, "讀取中..");

		SharedPreferences mPrefs = getSharedPreferences("UserData", Activity.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("account", mPrefs.getString("account_account", ""));
		// mData is set only by a click in the month popup, and that click is the only caller of
		// this method, so a month is always chosen before the request goes out.
		params.put("queryMonth", mData);

		TwitterRestClient.get("getPointHistory.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result + " getPointHistory.do");
				if (result != null) {
					HistoryInfo = TwitterRestClient.fromJson(result, mGetPointHistory.class);

					if (HistoryInfo != null && HistoryInfo.getStatus() != null && HistoryInfo.getStatus().equals("Success")) {
						Progress.stop();
						setAdapter();
					} else {
						Progress.stop();
						Toast.makeText(mActivity, HistoryInfo != null ? HistoryInfo.getMessage() : "讀取失敗", Toast.LENGTH_LONG).show();
						// When the status is not "Success" but a body was parsed, the adapter is
						// still refreshed with whatever list came back. This keeps an earlier
						// month's rows from staying on screen under the new label.
						if (HistoryInfo != null) setAdapter();
					}
				} else {
					Progress.stop();
					Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				Progress.stop();
				Toast.makeText(Activity_Mpoint_Search.this, "讀取失敗", Toast.LENGTH_LONG).show();
			}
		});

	}

	private void queryDataBase() {

	}

	/**
	 * 該方法設置ListView的Adapter
	 */
	private void setAdapter() {
		/**
		 * 當adapter第一次被初始化時設定new，第二次以後只要更新其值就好
		 */
		if (isAdapterSet == false) {
			// The adapter keeps the list reference it is given. Later loads swap that reference
			// through the mList field and notify the view, instead of building a new adapter.
			history = new Adapter_mpointsearch_history(mActivity, HistoryInfo.getPointHistoryList());
			listHistory.setAdapter(history);
			isAdapterSet = true;
		} else {
			history.mList = HistoryInfo.getPointHistoryList();
			history.notifyDataSetChanged();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 回上一頁
			case R.id.mpointsearch_button_back:
				finish();
				break;
			case R.id.mpointsearch_button_nowpoint:
				layoutNowContext.setVisibility(View.VISIBLE);
				layoutAboutContext.setVisibility(View.GONE);
				// The two buttons swap background drawables to show which tab is active. The "_f"
				// variants go with the summary tab and the plain ones with the history tab.
				btnNow.setBackgroundResource(R.drawable.btn_mbonus_now_f);
				btnHistory.setBackgroundResource(R.drawable.btn_mbonus_history_f);
				break;
			case R.id.mpointsearch_button_history:
				layoutNowContext.setVisibility(View.GONE);
				layoutAboutContext.setVisibility(View.VISIBLE);
				btnNow.setBackgroundResource(R.drawable.btn_mbonus_now);
				btnHistory.setBackgroundResource(R.drawable.btn_mbonus_history);
				break;

			case R.id.mpointsearch_textview_aboutcontext_data:
				// 第一次點擊時建立月份選單
				if (pop == null) {
					getDate();
					adapterData = new MyDataAdapter();
					listView = new ListView(getApplicationContext());
					listView.setAdapter(adapterData);
					listView.setCacheColorHint(0);
					listView.setBackgroundResource(R.drawable.list_bg);
					listView.setDivider(getResources().getDrawable(R.drawable.line_listbg));
					listView.setVerticalScrollBarEnabled(false);
					// The popup width is read from tvData when it is clicked, after layout, so it
					// matches the field it drops down from. Passing true makes the popup
					// focusable.
					pop = new PopupWindow(listView, tvData.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
					// A fully transparent background (alpha 0) is set because PopupWindow needs a
					// background drawable to close on outside touches and the back key on older
					// Android versions.
					pop.setBackgroundDrawable(new ColorDrawable(0x00e6e6e6));
				}

				pop.showAsDropDown(tvData);
				break;
			}
		}
	};

	/**
	 * Declared after the listener, but only setAdapter uses it, and that runs after the first
	 * successful history response.
	 */
	private Adapter_mpointsearch_history history;

	private void setSystemServices() {

	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		btnNow.setOnClickListener(listener);
		btnHistory.setOnClickListener(listener);
		tvData.setOnClickListener(listener);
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

	/** 產生最近六個月的年月清單 (yyyy-MM) */
	private void getDate() {
		mYear = Calendar.getInstance().get(Calendar.YEAR);
		mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		names = new ArrayList<String>();
		for (int i = 0; i <= 5; i++) {
			if (mMonth - i < 1) {
				names.add((mYear - 1) + "-" + String.format("%02d", (mMonth + 12 - i)));
			} else {
				names.add(mYear + "-" + String.format("%02d", (mMonth - i)));
			}
		}
	}

	/**
	 * Supplies the popup list from names, so names must be built by getDate before this adapter is
	 * attached.
	 */
	private class MyDataAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private TextView textView;

		public MyDataAdapter() {
			super();
			getLayoutInflater();
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// 回傳資料的筆數
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// 回傳position的編號

			return position;
		}

		@Override
		public long getItemId(int position) {
			// 回傳position

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 回傳顯示資料的view
			View view;
			view = inflater.inflate(R.layout.adapter_popup_item, null);
			textView = (TextView) view.findViewById(R.id.item_textview_pop);
			textView.setText(names.get(position));
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup closes first, then the chosen month is stored, shown with two
					// leading spaces in tvData, and fetched.
					pop.dismiss();
					mData = names.get(position);
					tvData.setText("  " + names.get(position));
					initPointHistory();
				}
			});

			return view;
		}
	}

}
