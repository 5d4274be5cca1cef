/*
 * Shows a menu of buttons that each open another screen. Seven of them open the web page screen,
 * passing an "id" extra that names a section; back closes this screen. The revise button opens the
 * member info editor only when the shared Global login flag is set; otherwise a two-button dialog
 * offers the login screen. On each resume it either opens the info editor once, when Global's
 * change flag is set, or asks the server whether the member session is alive and stores the answer
 * in the login flag that revise checks later.
 */
package com.obtetec.mbc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.model.mGetSession;

public class Activity_Setting extends Activity {
	private Activity mActivity;
	/**
	 * Application object shared between screens; its login and change flags are read and written
	 * here.
	 */
	private Global globalVariable;
	private View ViewSetting;
	private Intent mIntent;
	/**
	 * Last parsed session reply, replaced on each successful response that holds a body.
	 */
	private mGetSession SessionInfo;

	private Button btnback, btnrevise, btnbonus, btncustomer, btnterms,
			btnsummary, btnqa, btninfo, btnhowuse;

	/**
	 * Reused by every web page button but rebuilt on each click, so extras from one click never
	 * carry into the next.
	 */
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the layout is built, because the layout builder is given mActivity,
		// which is set here.
		init();
		ViewSetting = Layoutset.viewDescription(mActivity);
		setContentView(ViewSetting);

		// Must follow setContentView, since findViewById searches the content view; setLinstener
		// must follow this, or the button fields are still null.
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 取得宣告元件 */
	private void init() {
		mActivity = this;
		globalVariable = (Global) mActivity.getApplicationContext();
	}

	@Override
	protected void onStart() {

		queryDataBase();
		setAdapter();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();

		if (globalVariable.getIsChange()) {
			// The flag is cleared before the editor starts, so coming back to this screen runs the
			// session check instead of opening the editor again.
			globalVariable.setIsChange(false);
			mIntent = new Intent(mActivity, Activity_Member_InfoChagne.class);
			startActivity(mIntent);
		} else {
			getSession();
		}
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 抓取UI元件 */
	private void findViews() {
		btnback = (Button) findViewById(R.id.description_button_back);
		btnrevise = (Button) findViewById(R.id.description_button_revise);
		btnbonus = (Button) findViewById(R.id.description_button_bonus);
		btncustomer = (Button) findViewById(R.id.description_button_customer);
		btnterms = (Button) findViewById(R.id.description_button_terms);
		btnsummary = (Button) findViewById(R.id.description_button_summary);
		btnqa = (Button) findViewById(R.id.description_button_qa);
		btninfo = (Button) findViewById(R.id.description_button_info);
		btnhowuse = (Button) findViewById(R.id.description_button_howuse);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
	}

	private void queryDataBase() {
	}

	/** 物件宣告在這 */
	private void setAdapter() {

	}

	private void setSystemServices() {

	}

	/** 設定監聽器 */
	private void setLinstener() {
		btnback.setOnClickListener(listener);
		btnrevise.setOnClickListener(listener);

		btnbonus.setOnClickListener(listener);
		btncustomer.setOnClickListener(listener);
		btnterms.setOnClickListener(listener);
		btnsummary.setOnClickListener(listener);
		btnqa.setOnClickListener(listener);
		btninfo.setOnClickListener(listener);
		btnhowuse.setOnClickListener(listener);
	}

	/** 場景呈現UI設定 */
	private void renderUI() {
	}

	private void saveData() {

	}

	/** 物件釋放在這 */
	private void releaseObject() {
	}

	/** 物件還原在這 */
	private void restoreObject() {

	}

	// Listener
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each handled button id has its own case; a click from any other view does nothing.
			switch (v.getId()) {
			case R.id.description_button_back:
				finish();
				break;
			case R.id.description_button_revise:
				// The flag reflects the most recent session check from getSession, or whatever
				// another screen last stored in Global.
				if (globalVariable.getLogin()) {
					mIntent = new Intent(mActivity,
							Activity_Member_InfoChagne.class);
					startActivity(mIntent);
				} else { // 要先登入

					android.content.DialogInterface.OnClickListener positiveButtonlistener = new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Bundle mBundle = new Bundle();
							// Passed as the string "true", not a boolean, so the receiver must
							// read it with getString.
							mBundle.putString("isSetting", "true");
							mIntent = new Intent();
							mIntent.putExtras(mBundle);
							mIntent.setClass(mActivity,
									Activity_Member_Login.class);
							startActivity(mIntent);
						}
					};

					android.content.DialogInterface.OnClickListener negativeButtonlistener = new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					// Only the positive button leads anywhere; cancelling just dismisses and
					// leaves the user here.
					CreateDialog.getAlertTwoButtonDialog(
							mActivity, "親愛的用戶您好，請登入紅利中心，謝謝", null, "確定",
							"取消", positiveButtonlistener,
							negativeButtonlistener, false).show();
				}
				break;

			case R.id.description_button_bonus:
				mBundle = new Bundle();
				// The id becomes the page anchor in Activity_WebView, so "bonus" loads
				// index_info_new.html#bonus.
				mBundle.putString("id", "bonus");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;

			case R.id.description_button_customer:
				mBundle = new Bundle();
				mBundle.putString("id", "customer");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;

			case R.id.description_button_terms:
				mBundle = new Bundle();
				mBundle.putString("id", "terms");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;

			case R.id.description_button_summary:
				mBundle = new Bundle();
				mBundle.putString("id", "summary");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;
			case R.id.description_button_qa:
				mBundle = new Bundle();
				mBundle.putString("id", "qa");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;
			case R.id.description_button_info:
				mBundle = new Bundle();
				mBundle.putString("id", "info");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;

			case R.id.description_button_howuse:
				mBundle = new Bundle();
				mBundle.putString("id", "howuse");
				mIntent = new Intent();
				mIntent.putExtras(mBundle);
				mIntent.setClass(mActivity, Activity_WebView.class);
				startActivity(mIntent);
				break;

			}
		}
	};

	/**
	 * Sends a GET with no parameters to the session endpoint; the reply arrives later in one of
	 * the callbacks below.
	 */
	private void getSession() {
		Progress.run(mActivity, "讀取中....");
		TwitterRestClient.get(API.isMemberSessionAlive(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						Log.d("wgs", result + " = isMemberSessionAlive.do");
						// A null body leaves the login flag unchanged and only shows an error
						// toast.
						if (result != null) {
							SessionInfo = TwitterRestClient.fromJson(result, mGetSession.class);
							// Only an exact, case-sensitive "Success" status marks the user as a
							// member; a failed parse, a missing status or any other status sets
							// the flag to false.
							if (SessionInfo != null && SessionInfo.getStatus() != null
									&& SessionInfo.getStatus().equals("Success")) {
								// 是會員
								Progress.stop();
								globalVariable.setLogin(true);
							} else {
								// 不是會員
								Progress.stop();
								globalVariable.setLogin(false);
							}
						} else {
							Progress.stop();
							Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A network failure also leaves the login flag as it was.
						Progress.stop();
						Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG)
								.show();
					}
				});
		Progress.stop();
	}
}
