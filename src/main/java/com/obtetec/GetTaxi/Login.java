/*
 * Runs the sign-in and SMS registration screen. onCreate registers a high-priority receiver for
 * service notices, builds the login layout and uses the "PickTeam" preferences and TaxiApp state
 * to decide whether onResume should log in by itself. doLogin sends a "login" command through
 * TaxiService, and the reply comes back as a broadcast or new intent. handleNewIntent passes it to
 * loginRespHandler, which either schedules a delayed retry, shows an error dialog or calls
 * LoginAction. LoginAction copies the response into the shared TaxiApp object and the preferences,
 * then finishes. Server-supplied prompts and retry timings are cached by setMsg in this activity's
 * private preferences and read back by the registration and retry code.
 */
package com.obtetec.GetTaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.function.TwitterRestClient;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.WsUtil;
import com.obtetec.Util.JDialog;
import com.obtetec.net.Coder1;

import java.util.ArrayList;
import java.util.Date;

public class Login extends Activity implements View.OnClickListener {
	public static final String TAG = "Login";
	/**
	 * Values for tabId. activateView only builds a layout for LOGIN_ENTRY and WEB_VIEW.
	 */
	public static final int LOGIN_ENTRY = 0;
	public static final int FORGET_PASSWORD = 1;
	public static final int REGISTER_MEMBER = 2;
	public static final int WEB_VIEW = 3;
	public static final int NEW_MEMBER = 4;

	/**
	 * Request code that onActivityResult checks before acting on a child result.
	 */
	public static final int LOGIN_ACTION = 1;

	public static boolean cbRemember = true;

	public Resources ctxRsc;

	private String group;
	private String phone;
	private String password;
	private TaxiApp mCtx = null;
	/**
	 * Selects the layout activateView builds and how the Back button in onClick behaves.
	 */
	private int tabId = LOGIN_ENTRY;
	/**
	 * Set when the login response carries an info message. LoginAction then leaves finishing to
	 * that alert's button instead of finishing straight away.
	 */
	private boolean resultOkAfterAlert = false;
	/**
	 * Set when login succeeded but a server page must be shown first. Back from the web view then
	 * ends with RESULT_OK instead of returning to the login layout.
	 */
	private boolean loginOk = false;
	public String dialStr = null;

	/**
	 * Consumed once by onResume. loginRespHandler sets it again on failure, so coming back to the
	 * screen retries the login.
	 */
	private boolean doLoginOnResume = false;
	/**
	 * When true, doLogin sends the command without the "connecting" dialog. SMS polling and the
	 * first silent init login use this.
	 */
	private boolean dontShowProgress = false;
	/**
	 * True while paused. The receiver then lets the ordered broadcast go on to other receivers
	 * instead of aborting it.
	 */
	private boolean mStopReceive = true;
	private BroadcastReceiver mReceiver;
	private Handler mOpen = new Handler();

	private SharedPreferences busSetting;
	private int inAct = 0;

	@Override
	public void onCreate(Bundle savedIstanceState) {
		super.onCreate(savedIstanceState);
		busSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);

		mCtx = (TaxiApp) getApplicationContext();
		// Without a web service no login command can be issued, so the activity closes. Because it
		// returns before the receiver is registered, onDestroy's unregister fails inside its try
		// block.
		if (mCtx.webService == null) {
			finish();
			return;
		}

		// Every notice is handled, but the broadcast is aborted only while this activity is in the
		// foreground.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				handleNewIntent(intent);

				if (mStopReceive)
					return; // NOT abort
				abortBroadcast();
			}
		};
		IntentFilter filter = NoticeReceiver.newFilter();
		// A higher priority makes this receiver see the ordered broadcast before lower-priority
		// receivers, so it can abort it.
		filter.setPriority(2);
		registerReceiver(mReceiver, filter);

		ctxRsc = getResources();
		activateView();

		// compareTo("") > 0 is true for any non-empty string. A stored phone means a previous
		// member, so the old-member login button is shown.
		if (getSharedPreferences("PickTeam", MODE_PRIVATE)
				.getString("phone", "").compareTo("") > 0) {
			initfun = "phone";
			btn_login.setVisibility(View.VISIBLE);
		} else {
			initfun = "sms";
			btn_login.setVisibility(View.GONE);
		}

		// Both keys are written together by LoginAction after a successful login, so both being
		// non-empty means a previous successful login on this device.
		boolean isLogin = getSharedPreferences("PickTeam", MODE_PRIVATE).getString("lastLogin", "").compareTo("") > 0 &&
				getSharedPreferences("PickTeam",MODE_PRIVATE).getString("phone", "").compareTo("") > 0;
		if (isLogin) {
			dontShowProgress = false;
			doLoginOnResume = true;

		} else if (mCtx.autoLogin &&
					mCtx.phone.length() == 10 &&
					mCtx.password.length() > 0) {
			// The second path logs in with a remembered 10-digit phone and a non-empty password.
			// The third path, while the app is initialising, tries a silent login without a
			// progress dialog.
			dontShowProgress = false;
			doLoginOnResume = true;
		} else {
			if (mCtx.isInit) {
				dontShowProgress = true;
				doLoginOnResume = true;
			} else {
				try {
					// findViewById returns null when the layout lacks the overlay, and the
					// resulting exception is swallowed. The same pattern guards every overlay
					// toggle below.
					findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					;
				}
			}
		}
	}

	private TextView btn_login1_prompt;
	private TextView btn_login;

	@Override
	protected void onStart() {
		Log.e(TAG, "Login started");
		super.onStart();

		if(inAct == 1){
			try {
				findViewById(R.id.loopening).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				;
			}
		}else {
			try {
				findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
				// Shows a registration prompt when the shared temp state marks the phone as empty.
				if (mCtx.mTmp.isPhoneEmpty) {
					JDialog.showMessage(Login.this, "提示訊息",
							"您尚未註冊過『178叫車』APP，請先進行註冊！");
				}
			} catch (Exception e) {
				;
			}
		}
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "Login resumed");
		super.onResume();

		// From here until onPause the receiver aborts the login notices it consumes.
		mStopReceive = false;
		TaxiApp.fgDispatchOnResume(this);

		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		if (ed != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed.getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		if (doLoginOnResume) {
			// Posting runs doLogin after onResume returns, once the resumed layout is in place.
			mOpen.post(new Runnable() {
				public void run() {
					doLogin();
				}
			});
			// Cleared so that later resumes do not log in again unless loginRespHandler re-arms
			// it.
			doLoginOnResume = false;

		} else if (ed != null) {
			ed.requestFocus();
		}
	}

	@Override
	protected void onPause() {
		mStopReceive = true;
		TaxiApp.fgDispatchOnPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Dismissing the dialogs and cancelling the SMS countdown keeps them from outliving the
		// visible activity. It also means that leaving the screen stops SMS polling.
		if (mAuthDialog != null) {
			mAuthDialog.dismiss();
		}

		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}

		if (timer != null)
			timer.cancel();

		// Nulling the fields lets later null checks in LoginAction and doLogin skip the dismissed
		// objects.
		mAuthDialog = null;
		mLoginDialog = null;
		timer = null;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		try {
			// Throws when onCreate finished early and never registered the receiver, so the
			// exception is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			;
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		handleNewIntent(intent);
	}

	private void handleNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		// Only command notices whose _cmd is "login" are acted on. Other extras are ignored.
		if (b != null && b.getString("notification").equals("cmd")) {
			if (b.getString("_cmd").equals("login")) {
				loginRespHandler(b);
			}
		}
	}

	private void setClickListener(int resId) {
		try {
			findViewById(resId).setOnClickListener(this);
		} catch (Exception e) {
			;
		}
	}

	private void activateView() {
		View v;

		// Each call replaces the whole content view. The button and prompt fields are refetched
		// only for the login layout.
		if (tabId == LOGIN_ENTRY) {
			v = Layoutset.Login(this);
			setContentView(v);
			btn_login1_prompt = (TextView) findViewById(R.id.btn_login1_prompt);
			btn_login = (TextView) findViewById(R.id.btn_login);
			setClickListener(R.id.btn_login);
			setClickListener(R.id.btnAutoReg1);
			setClickListener(R.id.btnDialReg1);
			setClickListener(R.id.btnServiceInfo1);
			setClickListener(R.id.btnhelp1);
			// When called from onCreate this runs before initfun is chosen, so it uses the field's
			// initial "sms" value.
			loadDefaultEntries();

		} else if (tabId == WEB_VIEW) {
			v = Layoutset.LoginWV(this);
			setContentView(v);
			findViewById(R.id.btnBack).setOnClickListener(this);
		}
	}

	private void loadDefaultEntries() {
		// These copies are what doLogin sends as group and phone. doReg overwrites phone with an
		// empty string.
		group = mCtx.group;
		phone = mCtx.phone;
		password = mCtx.password;
		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		Editable v = ed.getText();
		v.clear();
		v.append(phone);

		// Prompt texts come from the server-cached preferences written by setMsg, with built-in
		// texts as defaults.
		if (initfun.equals("phone")) {
			btn_login.setVisibility(View.VISIBLE);
			btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString(
					"new_sim",
					"舊會員請按『舊會員登入』直接登入看看。\n\n如不能登入，再重新註冊。若您手機可以傳送簡訊，建議選『單鍵自動註冊』送認證碼註冊最簡便。如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。"));
		} else {
			btn_login.setVisibility(View.GONE);
			btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString(
					"sms_help",
					"請問您手機可以傳送簡訊嗎?\n\n若可以，請按『單鍵自動註冊』送認證碼簡訊註冊，最簡便。\n\n如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;
		// Tracking the first Back press lets onKeyUp close the screen only on a full, uncancelled
		// press. Repeats and long presses do not close it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			event.startTracking();

		} else {
			rc = super.onKeyDown(keyCode, event);
		}

		return rc;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rc = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			// The caller receives RESULT_CANCELED when the user backs out of the login screen.
			setResult(RESULT_CANCELED);
			finish();
		} else {
			rc = super.onKeyUp(keyCode, event);
		}
		return rc;
	}

	public void onClick(View v) {
		UiHelper.hideKeyboard(this);
		switch (v.getId()) {
		case R.id.btnBack:
			if (tabId == LOGIN_ENTRY) {
				setResult(RESULT_CANCELED);
				finish();

			} else if (tabId == WEB_VIEW) {
				// Back from a page shown after a successful login completes with RESULT_OK. Back
				// from a help page returns to the login layout.
				if (loginOk) {
					setResult(RESULT_OK, null);
					finish();

				} else {
					tabId = LOGIN_ENTRY;
					activateView();

					try {
						findViewById(R.id.loopening).setVisibility(
								View.INVISIBLE);
					} catch (Exception e) {
						;
					}
				}
			}
			break;
		case R.id.btn_login:
			// 舊會員登入
			dontShowProgress = false;
			doLogin();
			break;

		case R.id.btnAutoReg1:
			// 單鍵自動註冊
			dontShowProgress = true;
			doReg();
			break;

		case R.id.btnServiceInfo1:
			// 服務条款
			if (mCtx != null && mCtx.webService != null)
				TaxiService.actionCommandLog(this, "login_help");
			tabId = WEB_VIEW;
			activateView();
			showWebView("服務條款", "http://www.cabservice.example/m/ua-android.htm");
			break;

		case R.id.btnDialReg1:
			// 快速手動註冊
			mCtx.autoLogin = false;
			// Turns auto-login off and persists that as "0" before Login2 takes over the manual
			// registration, ending this activity.
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
					.putString("autologin", mCtx.autoLogin ? "1" : "0")
					.commit();
			startActivity(new Intent(this, Login2.class));
			finish();
			break;
		case R.id.btnhelp1:
			// 幫助
			if (mCtx != null && mCtx.webService != null)
				TaxiService.actionCommandLog(this, "login_help");
			tabId = WEB_VIEW;
			activateView();
			showWebView("幫助", "http://www.cabservice.example/Service_12.asp");
			break;

		default:
			;
		}
	}

	private Dialog mAuthDialog;
	private MyCounter timer;
	private TextView counterText;
	private String initfun = "sms";
	private String info = null;
	private int login_sms_cnt = 0;

	private void doReg() {
		// Cleared so the polling logins send empty phone and password together with the device
		// uuid.
		phone = "";
		password = "";
		login_sms_cnt = 0;

		dontShowProgress = true;
		try {
			findViewById(R.id.loopening).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			;
		}

		SmsManager sms = SmsManager.getDefault();
		// The destination number is the server-cached "mSmsPhonI", falling back to the built-in
		// default.
		String smsPhone = getPreferences(MODE_PRIVATE).getString("mSmsPhonI",
				"+886900000000");
		doLog("login_sms/" + smsPhone);
		String msg = "認證密碼:" + Coder1.Encode(mCtx.uuid);
		sms.sendTextMessage(smsPhone, null, msg, null, null);

		// While set, loginRespHandler treats service code 199 as "identification pending" and
		// stays silent instead of scheduling retries.
		startIdentify = true;

		String sms_retry_first = getPreferences(MODE_PRIVATE).getString(
				"sms_retry_first", "5");

		String sms_retry_max = getPreferences(MODE_PRIVATE).getString(
				"sms_retry_max", "12");
		String sms_retry_dur = getPreferences(MODE_PRIVATE).getString(
				"sms_retry_dur", "5");
		// Total wait in seconds is first + max × duration. With the defaults that is 5 + 12 × 5 =
		// 65 seconds. A non-numeric cached value makes parseInt throw.
		int total = Integer.parseInt(sms_retry_first)
				+ Integer.parseInt(sms_retry_max)
				* Integer.parseInt(sms_retry_dur);

		// One tick per second drives both the on-screen counter and the periodic login attempts in
		// onTick.
		timer = new MyCounter(total * 1000, 1000);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示訊息");
		builder.setMessage(getPreferences(MODE_PRIVATE).getString(
				"sms_prompt",
				"等待中心驗證您的門號與裝置配對。如未成功您可改用『手動註冊』。"));
		counterText = new TextView(this);
		counterText.setId(3001);
		counterText.setPadding(10, 10, 10, 10);
		counterText.setTextSize(30);
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.addView(counterText);
		builder.setView(layout);
		mAuthDialog = JDialog.avoidDismiss(builder.create());
		mAuthDialog.show();

		timer.start();

	}

	private boolean startIdentify = false;

	/**
	 * Countdown for SMS identification. Each tick may trigger a login, and reaching zero without
	 * success sends the user to manual registration.
	 */
	private class MyCounter extends CountDownTimer {

		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The attempt count in the log line is the number of logins fired by onTick.
			doLog("login_sms_result/fail/" + login_sms_cnt);
			timer.cancel();
			stopRunnable();
			mAuthDialog.dismiss();

			// Clearing lastLogin and phone keeps the next launch from attempting auto-login with
			// this failed identity.
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
					.putString("lastLogin", "").putString("phone", "")
					.putString("phoneB002", "").commit();

			startActivity(new Intent(Login.this, Login2.class));
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds, using integer division.
			counterText.setText(String.valueOf(millisUntilFinished / 1000));

			// Retry login every sms_retry_dur seconds
			if ((millisUntilFinished / 1000)
					% Integer.parseInt(getPreferences(MODE_PRIVATE).getString(
							"sms_retry_dur", "5")) == 0) {
				login_sms_cnt++;
				doLogin();
			}
		}
	}

	private void doLogin() {
		// The password always comes from TaxiApp, while group and phone come from this activity's
		// fields.
		password = mCtx.password;
		mCtx.cbRemember = true;

		try {
			findViewById(R.id.loopening).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			;
		}

		// Credentials must be set on the shared web service before the command is queued. The
		// reply arrives later through the receiver or onNewIntent.
		mCtx.webService.setCommonParameter(group, phone, password, mCtx.uuid);
		Bundle b = new Bundle();
		TaxiService.tagCommand(b, "request", "login");
		TaxiService.actionCommand(this, b);
		// An existing progress dialog is dismissed first, so repeated attempts replace it instead
		// of stacking.
		if (dontShowProgress == false) {
			if (mLoginDialog != null) {
				mLoginDialog.dismiss();
			}
			loginDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_ACTION) {
			if (resultCode == RESULT_CANCELED) {
				// A cancelled child saves the current credentials to this activity's preferences
				// and closes the login flow.
				getPreferences(MODE_PRIVATE).edit()
						.putString("group", mCtx.group)
						.putString("phone", mCtx.phone)
						.putString("password", mCtx.password)
						.putBoolean("isDiscount", mCtx.isDiscount).commit();
				finish();

			} else if (resultCode == RESULT_OK) {
				Intent in;

				// Main is opened only when the web service reports no last error, whether or not
				// result data came back.
				if (mCtx.webService.mLastError == 0) {
					mCtx.loginOk = true;
					if (data == null) {
						in = new Intent(this, Main.class);
						Log.i(TAG, "will go dispatch");
						startActivityForResult(in, 2);
					} else {
						in = new Intent(this, Main.class);
						Log.i(TAG, "will go dispatch");
						startActivityForResult(in, 2);
					}
				}
			}
		}
	}

	// 入口開啟時檢驗
	private boolean isLoginAbort = false;
	/**
	 * Runs the delayed retries queued by startLogin. stopRunnable removes them from the same
	 * handler.
	 */
	private Handler handler = new Handler();
	/**
	 * Cumulative retry delay in milliseconds. Each startLogin adds retry_dur, so retries wait 10
	 * s, then 20 s, then 30 s with the default of 10.
	 */
	private int waitCount = 0;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			doLogin();
		}
	};

	private void startLogin() {
		int sec = Integer.parseInt(getPreferences(MODE_PRIVATE).getString(
				"retry_dur", "10")) * 1000;
		waitCount += sec;

		// The delay is the running total, not the single step, so the gaps between attempts grow.
		handler.postDelayed(runnable, waitCount);

	}

	private void stopRunnable() {
		handler.removeCallbacks(runnable);
	}

	// Handler登入邏輯 決定進入登入流程
	private void loginRespHandler(Bundle b) {
		// An apiStatus of 0 means success. Any other value goes through the failure paths below.
		int uuid_status = b.getInt("apiStatus");
		String uuid_err = b.getString("errStr");
		if (uuid_status != 0) {
			// A failed first silent login at init, with internet available, is taken to mean an
			// unregistered device. The server texts are cached, the registration prompt is shown,
			// and the init state ends without a retry.
			if (mCtx.isInit == true
					&& UiHelper.haveInternet(Login.this) == true) {
				setMsg();
				btn_login1_prompt
						.setText(getPreferences(MODE_PRIVATE)
								.getString(
										"sms_help",
										"新會員請按『單鍵自動註冊』傳送認證密碼簡訊進行手機門號認證。\n\n如要快速完成註冊請按『快速手動註冊』。\n\n裝置內如無SIM 卡門號，或有SIM 卡但不能傳簡訊或撥電話也請按『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。"));
				try {
					findViewById(R.id.loopening)
							.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					;
				}
				mCtx.isInit = false;
				doLoginOnResume = false;
			} else {
				// Login retry
				{
					// Re-arming makes a later resume try again even if this retry series ends.
					doLoginOnResume = true;

					// For statuses 1, 4 and 3 the error text is the server's errStr or WsUtil's
					// default text. Otherwise service code 199 supplies the command error's
					// description.
					if (uuid_status == 1) {
						if (uuid_err == null)
							uuid_err = WsUtil.ErrorString(uuid_status);

						info = uuid_err;
					} else if (uuid_status == 4) {
						if (uuid_err == null)
							uuid_err = WsUtil.ErrorString(uuid_status);

						info = uuid_err;
					} else if (uuid_status == 3) {
						if (uuid_err == null)
							uuid_err = WsUtil.ErrorString(uuid_status);

						info = uuid_err;
					} else if (mCtx.webService.mLastSvcCode == 199) {
						info = mCtx.webService.mCmdError.mDescription;
					}

					// During SMS identification a 199 response with any other status keeps the
					// overlay up and schedules nothing, because onTick sends the next login.
					if (mCtx.webService.mLastSvcCode == 199
							&& (uuid_status != 1 && uuid_status != 4 && uuid_status != 3)
							&& startIdentify) {
						dontShowProgress = true;
						try {
							findViewById(R.id.loopening).setVisibility(
									View.VISIBLE);
						} catch (Exception e) {
							;
						}
					} else {
						dontShowProgress = false;
						// The limit is retry_max × retry_dur × 1000 ms, 30000 with the defaults.
						// Starting from 0, waitCount reaches 10000, 20000 and 30000, so three
						// retries are sent before stopLogin.
						if (waitCount < Integer.parseInt(getPreferences(
								MODE_PRIVATE).getString("retry_max", "3"))
								* Integer.parseInt(getPreferences(MODE_PRIVATE)
										.getString("retry_dur", "10")) * 1000
								&& !isLoginAbort) {
							try {
								findViewById(R.id.loopening).setVisibility(
										View.VISIBLE);
							} catch (Exception e) {
								;
							}
							startLogin();
						} else {
							stopLogin();
						}

						// Any command error refreshes the cached server prompts and timings.
						if (mCtx.webService.mCmdError != null) {
							// 系統啟動訊息
							setMsg();
						}
					}
				}

			}
		} else {

			// On success the pending delayed retry is removed so it cannot fire after LoginAction.
			stopRunnable();
			LoginAction();
		}
	}

	// Stop Login runnable Login UI控管
	private void stopLogin() {
		// Resetting waitCount makes the next series, including "continue" in the dialog below,
		// start again from a single retry_dur delay.
		stopRunnable();
		waitCount = 0;
		isLoginAbort = false;
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		// 判斷標記結果決定登入或註冊 若註冊則需認證
		if (initfun.equals("phone")) {
			btn_login.setVisibility(View.VISIBLE);
			btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString(
					"new_sim",
					"舊會員請按『舊會員登入』直接登入看看。\n\n如不能登入，再重新註冊。若您手機可以傳送簡訊，建議選『單鍵自動註冊』送認證碼註冊最簡便。如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。"));
		} else {
			btn_login.setVisibility(View.GONE);
			btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString(
					"sms_help",
					"請問您手機可以傳送簡訊嗎?\n\n若可以，請按『單鍵自動註冊』送認證碼簡訊註冊，最簡便。\n\n如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。"));
		}
		try {
			findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			;
		}

		try {
			info = UiHelper.ToDBC(info);
			// Turns literal backslash-n sequences in the server text into real line breaks.
			info = info.replaceAll("\\\\n", "\n");
			doLog("login_sms_result/fail/" + login_sms_cnt);
			// "Continue" starts a new retry series. "Cancel" only closes the dialog.
			JDialog.showDialog(Login.this, "目前無法登入", info, "繼續", "取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startLogin();
						}
					}, true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} catch (Exception e) {
			;
		}
	}

	// 使用Login結果
	private void LoginAction() {

		// Success ends SMS polling and closes both dialogs before any result handling.
		if (timer != null)
			timer.cancel();

		if (mAuthDialog != null) {
			mAuthDialog.dismiss();
		}

		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}

		// The page-manager setup runs only on the first successful login, because the flag is
		// written false right after.
		boolean isFirstTime = getSharedPreferences("PickTeam", MODE_PRIVATE)
				.getBoolean("isFirstTime", true);

		if (isFirstTime) {
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
					.putBoolean("isFirstTime", false).commit();
			UiHelper.insertPageMgr(this);
		}

		boolean allowUse = getSharedPreferences("PickTeam", MODE_PRIVATE)
				.getBoolean("allowUse", true);
		mCtx.mInDispatchBean.mAllowUse = allowUse;

		PayDB db = new PayDB(Login.this);
		db.open();
		ArrayList<RidecepBean> list = db.getWorkIdList();
		boolean isNeedUpdate = false;

		// Ride records that are not reservations and are older than 3 hours (10,800,000 ms) are
		// marked state "6" with comment "Y".
		for (int i = 0; i < list.size(); i++) {
			RidecepBean ridecepBean = (RidecepBean) list.get(i);
			String workId = ridecepBean.getWorkId();
			boolean isReserve = ridecepBean.isReserve();
			Long dbwhen = ridecepBean.getWhen();
			if (new Date(System.currentTimeMillis()).getTime() - dbwhen > 3 * 3600 * 1000
					&& !isReserve) {

				db.updateWorkStateAndCommentStateWhere(workId, "6", "Y");
				isNeedUpdate = true;
			}
		}

		// 待評鑑ing資料
		ArrayList<RidecepBean> list6 = db.getRidecepAndNotWriteList();

		for (int i = 0; i < list6.size(); i++) {
			RidecepBean ridecepBean = (RidecepBean) list6.get(i);
			String workId = ridecepBean.getWorkId();
			String commentState = ridecepBean.getCommentState();
			Long dbwhen = ridecepBean.getWhen();
			// Rides still awaiting a comment ("N") for more than 30 minutes (1,800,000 ms) are
			// closed the same way.
			if ("N".equals(commentState)) {
				// 把大於30分鐘的自動評鑑
				if (new Date(System.currentTimeMillis()).getTime() - dbwhen > 30 * 60 * 1000) {
					db.updateWorkStateAndCommentStateWhere(workId, "6", "Y");
					isNeedUpdate = true;
				}
			}
		}
		// The list is reloaded so the emptiness check below sees the records just updated.
		if (isNeedUpdate) {
			list = db.getWorkIdList();
		}

		// With no records left, use is allowed regardless of the stored allowUse flag.
		if (list.size() == 0) {
			mCtx.mInDispatchBean.mAllowUse = true;
		}

		db.close();

		mCtx.webService.mBusiness = mCtx.webService.mLoginResp.mBusiness;
		mCtx.webService.mBusiness1 = mCtx.webService.mLoginResp.mBusiness1;

		mCtx.mTmp.mDispatchInfo = new DispatchInfo();
		mCtx.mTmp.mDispatchInfo1 = new DispatchInfo1();
		// Restores the six selection indexes from BusSetting. Missing keys get defaults (business
		// 1, pay method 0, condition 0), which are written back so later reads find them.
		if (busSetting.getString("mBusinessIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mBusinessIndex = Integer
					.parseInt(busSetting.getString("mBusinessIndex", "0"));
		} else {
			busSetting.edit().putString("mBusinessIndex", "1").commit();
			mCtx.mTmp.mDispatchInfo.mBusinessIndex = 1;
		}
		if (busSetting.getString("mBusinessIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex = Integer
					.parseInt(busSetting.getString("mBusinessIndex1", "0"));
		} else {
			busSetting.edit().putString("mBusinessIndex1", "1").commit();
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex = 1;
		}
		// 控管付款方式
		if (busSetting.getString("mPayMethodIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex = Integer
					.parseInt(busSetting.getString("mPayMethodIndex", "0"));
		} else {
			busSetting.edit().putString("mPayMethodIndex", "0").commit();
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex = 0;
		}
		if (busSetting.getString("mPayMethodIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex = Integer
					.parseInt(busSetting.getString("mPayMethodIndex1", "0"));
		} else {
			busSetting.edit().putString("mPayMethodIndex1", "0").commit();
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex = 0;
		}
		// 控管乘車條件
		if (busSetting.getString("mConditionIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mConditionIndex = Integer
					.parseInt(busSetting.getString("mConditionIndex", "0"));
		} else {
			busSetting.edit().putString("mConditionIndex", "0").commit();
			mCtx.mTmp.mDispatchInfo.mConditionIndex = 0;
		}
		if (busSetting.getString("mConditionIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mConditionIndex = Integer
					.parseInt(busSetting.getString("mConditionIndex1", "0"));
		} else {
			busSetting.edit().putString("mConditionIndex1", "0").commit();
			mCtx.mTmp.mDispatchInfo1.mConditionIndex = 0;
		}
		// 记下客人资料
		mCtx.mbrProfile = mCtx.webService.mEditResp.mProfile;
		mCtx.mbrAddr = mCtx.webService.mEditResp.mAddrs;

		// The server's phone is stored at once and written again in the batch below.
		getSharedPreferences("PickTeam", MODE_PRIVATE)
		.edit()
		.putString("phone", mCtx.webService.mLoginResp.mPhone)
		.commit();
		mCtx.webService.mPhone = mCtx.webService.mLoginResp.mPhone;
		mCtx.phone = mCtx.webService.mLoginResp.mPhone;
		mCtx.password = mCtx.webService.mEditResp.mProfile.mPws;
		// phoneB002 keeps the phone this activity sent, while mCtx.phone takes the server's value.
		mCtx.phoneB002 = phone;
		mCtx.passwordB002 = mCtx.password;

		String info = mCtx.webService.mLoginResp.mInfo;
		if (info != null) {
			// The alert's button finishes with RESULT_OK only when no page URL follows. With a
			// URL, the web view below handles completion.
			resultOkAfterAlert = true;
			JDialog.showMessage(Login.this, "系統訊息", info, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mCtx.webService.mLoginResp.mUrl == null) {
						doLog("login_sms_result/ok/" + login_sms_cnt);
						setResult(RESULT_OK, null);
						finish();
					}
				}
			});
		}

		String phoneEnc = mCtx.webService.mLoginResp.mPhoneEnc;
		// An empty or missing encoded or masked phone falls back to the phone this activity sent.
		if (phoneEnc == null || phoneEnc.compareTo("") == 0) {
			phoneEnc = phone;
		}
		mCtx.phoneEnc = phoneEnc;

		String phoneMasked = mCtx.webService.mLoginResp.mPhoneMasked;
		if (phoneMasked == null || phoneMasked.compareTo("") == 0) {
			phoneMasked = phone;
		}
		mCtx.phoneMasked = phoneMasked;

		// Writing lastLogin together with phone is what makes onCreate attempt a login on the next
		// launch.
		getSharedPreferences("PickTeam", MODE_PRIVATE)
				.edit()
				.putString("lastLogin", group)
				.putString("phone", mCtx.phone).putString("phoneEnc", phoneEnc)
				.putString("phoneMasked", phoneMasked)
				.putString("phoneB002", phone)
				.putString("password", mCtx.password)
				.putString("passwordB002", mCtx.password)
				.putBoolean("registed", true).commit();

		// 登入後將手機號碼和MemberID登錄mCtx
		mCtx.setAccount_phone(mCtx.phone);
		mCtx.setAccount(phoneEnc);
		mCtx.setPartial_id(phoneMasked);

		// Server-supplied endpoints are persisted and also replace TwitterRestClient's static URLs
		// for this process.
		String mbc_url = mCtx.webService.mLoginResp.mMbcUrl;
		if (mbc_url != null) {
			getSharedPreferences("UserData", MODE_PRIVATE).edit()
					.putString("mbc_url", mbc_url).commit();
			TwitterRestClient.BASE_URL = mbc_url;
			Log.e(TAG, "mbc_url " + mbc_url);
		}

		String mbc_info_url = mCtx.webService.mLoginResp.mMbcInfoUrl;
		if (mbc_info_url != null) {
			getSharedPreferences("UserData", MODE_PRIVATE).edit()
					.putString("mbc_info_url", mbc_info_url).commit();
			TwitterRestClient.Web_URL = mbc_info_url;
			Log.e(TAG, "mbc_info_url " + mbc_info_url);
		}

		// Without a page URL the login completes here unless an alert is pending. With one, the
		// page is shown and loginOk makes Back return RESULT_OK.
		if (mCtx.webService.mLoginResp.mUrl == null) {
			if (!resultOkAfterAlert) {
				// Login OK
				doLog("login_sms_result/ok/" + login_sms_cnt);
				setResult(RESULT_OK, null);
				finish();
			}
		} else {
			loginOk = true;
			tabId = WEB_VIEW;
			activateView();
			showWebView(mCtx.webService.mLoginResp.mUrlTitle,
					mCtx.webService.mLoginResp.mUrl);
		}
	}

	public void doDialAction(String uri) {
		// PhoneState supplies the title and message in both cases. The dial string is kept only
		// when dialing is possible.
		PhoneState p = new PhoneState();
		if (p.capableToDial(mCtx, false) == false) {
			JDialog.showMessage(this, p.mTitle, p.mMessage);
		} else {
			dialStr = uri;
			p.dialConfirmation(uri);
			JDialog.showMessage(this, p.mTitle, p.mMessage);
		}
	}

	private Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	public void showWebView(String url_title, String url) {
		// Reads views from the current layout, so callers first set tabId to WEB_VIEW and call
		// activateView.
		final WebView wv = (WebView) findViewById(R.id.webview);
		WebSettings ws = wv.getSettings();

		class MyWebChromeClient extends WebChromeClient {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Page alerts are logged and confirmed without showing any UI.
				Log.d(TAG, message);
				result.confirm();
				return true;
			}
		}

		MyWebChromeClient wcc = new MyWebChromeClient();

		WebViewClient wvc = new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean rc = true;
				Log.i(TAG, "anchor '" + url + "' is clicked");

				// Store links open in an external activity, and the listed hosts load inside the
				// view. Every other URL is reported as handled and so is not loaded.
				if (url.startsWith("market://market.android.com/details?id=")
						|| url.startsWith("market://details?id=")
						|| url.startsWith("market://market.android.com/search?q=pname:")
						|| url.startsWith("market://search?q=pname:")) {
					Log.i(TAG, "start activity for " + url);
					Intent in = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(in);

				} else if (url.startsWith("http://203.0.113.10:8086/")
						|| url.startsWith("http://ap.cabservice.example:8086/")
						|| url.startsWith("http://203.0.113.11:8086/")) {
					rc = false;
				}

				return rc;
			}
		};

		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv.setWebViewClient(wvc);
		wv.setWebChromeClient(wcc);

		class JavaScriptInterface {
			public void clickOnAndroid() {
				// Posting to mHandler runs the page's wave() on the thread that created the
				// handler, not on the thread that called the interface.
				mHandler.post(new Runnable() {
					public void run() {
						wv.loadUrl("javascript:wave()");
					}
				});
			}
		}

		// The "demo" interface is registered only on API 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wv.addJavascriptInterface(new JavaScriptInterface(), "demo");

		// Load the initial URL
		if (url != null && url.length() > 0) {
			wv.loadUrl(url);
		}

		String s = url_title;
		// A null title falls back to the default heading text.
		if (s == null)
			s = "最新消息";
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(s);
	}

	private Dialog mLoginDialog;

	// 登入連線中
	private void loginDialog() {
		// No dialog is created while the activity is finishing, which keeps it from showing on a
		// closing window.
		if (!isFinishing()) {
			mLoginDialog = JDialog
					.showDialog(
							Login.this,
							"提示訊息",
							getPreferences(MODE_PRIVATE).getString("prompt",
									"登入連線中...."),
							getPreferences(MODE_PRIVATE).getString(
									"abort_btn", "取消登入"), null,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel stops the pending retry through stopLogin, which also
									// resets the counters and shows the "cannot log in" dialog.
									isLoginAbort = true;
									stopLogin();
									mLoginDialog.dismiss();
									mLoginDialog = null;
								}
							}, false, null);
		}
	}

	// 系統訊息
	private void setMsg() {
		// Caches the server's prompts and retry timings for doReg, onTick, startLogin,
		// loginRespHandler and loginDialog. When there is no command error the exception is
		// printed and the cached values stay as they were.
		try {
			getPreferences(MODE_PRIVATE)
					.edit()
					.putString("prompt", mCtx.webService.mCmdError.prompt)
					.putString("abort_btn",
							mCtx.webService.mCmdError.abort_btn)
					.putString("retry_dur",
							mCtx.webService.mCmdError.retry_dur)
					.putString("retry_max",
							mCtx.webService.mCmdError.retry_max)
					.putString("sms_help", mCtx.webService.mCmdError.sms_help)
					.putString("sms_prompt",
							mCtx.webService.mCmdError.sms_prompt)
					.putString("sms_abort_btn",
							mCtx.webService.mCmdError.sms_abort_btn)
					.putString("sms_retry_first",
							mCtx.webService.mCmdError.sms_retry_first)
					.putString("sms_retry_dur",
							mCtx.webService.mCmdError.sms_retry_dur)
					.putString("sms_retry_max",
							mCtx.webService.mCmdError.sms_retry_max)
					.putString("first_sim", mCtx.webService.mCmdError.first_sim)
					.putString("prompt_phone",
							mCtx.webService.mCmdError.prompt_phone)
					.putString("first_no_binding_prompt",
							mCtx.webService.mCmdError.first_no_binding_prompt)
					.putString("prompt_new_sim",
							mCtx.webService.mCmdError.prompt_new_sim)
					.putString("prompt_no_sim",
							mCtx.webService.mCmdError.prompt_no_sim)
					.putString("mSmsPhonI",
							mCtx.webService.mCmdError.mSmsPhonI)
					.putString("upgrade_no_sim",
							mCtx.webService.mCmdError.upgrade_no_sim).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 記錄log
	private void doLog(String data) {
		// Log lines are sent as a "log" command through TaxiService, using the base context.
		Bundle b = new Bundle();
		b.putString("log", data);
		TaxiService.tagCommand(b, "request", "log");
		TaxiService.actionCommand(getBaseContext(), b);
	}
}
