/*
 * Runs the phone-number login and registration step: it shows either an entry form (tabId 0) or an
 * in-app web page (tabId 3), sends a login request through TaxiService, and reacts to the
 * asynchronous answer. Answers arrive either by ordered broadcast or by onNewIntent, and both go
 * through handleNewIntent to loginRespHandler. A failure leads to retry, dial-to-register or
 * message dialogs. A success goes to LoginAction, which closes stale ride records in PayDB, loads
 * dispatch defaults from the BusSetting preferences, saves the identity to the PickTeam
 * preferences, then opens Main or a server-supplied page. Most shared state lives on the TaxiApp
 * instance mCtx and in SharedPreferences.
 */
package com.obtetec.GetTaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.function.TwitterRestClient;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.WsUtil;
import com.obtetec.Util.JDialog;

import java.util.ArrayList;
import java.util.Date;

public class Login2 extends Activity implements View.OnClickListener {
	/**
	 * LOGIN_ACTION is the request code checked in onActivityResult; FORGET_PASSWORD has the same
	 * value 1. The tabId values 0 and 3 match LOGIN_ENTRY and WEB_VIEW, but the code compares the
	 * literals.
	 */
	public static final int FORGET_PASSWORD = 1;
	public static final int LOGIN_ACTION = 1;
	public static final int LOGIN_ENTRY = 0;
	public static final int NEW_MEMBER = 4;
	public static final int REGISTER_MEMBER = 2;
	public static final String TAG = "Login";
	public static final int WEB_VIEW = 3;
	public static boolean cbRemember = true;
	private TaxiApp mCtx = null;
	/**
	 * Selects the layout that activateView builds: 0 is the phone entry form and 3 is the web view
	 * page.
	 */
	private int tabId = 0;
	/**
	 * Set when the server sent an info message; the alert's button then does the navigation, and
	 * the end of LoginAction does not.
	 */
	private boolean resultOkAfterAlert = false;
	/**
	 * Set only when login succeeded and a server page is shown, so that Back from that page
	 * returns RESULT_OK instead of going back to the form.
	 */
	private boolean loginOk = false;
	public String dialStr=null;
	/**
	 * One-shot flag: onResume posts doLogin once and clears it. loginRespHandler sets it again on
	 * every response.
	 */
	public boolean doLoginOnResume =false;
	/**
	 * When true, doLogin sends the request without opening the "connecting" dialog.
	 */
	private boolean dontShowProgress=false;
	/**
	 * False only between onResume and onPause; while false, the receiver aborts the ordered
	 * broadcast after handling it.
	 */
	private boolean mStopReceive = true;
	/**
	 * Working copies taken from mCtx; phone is replaced by the validated form input.
	 */
	private String group, phone, password;
	private BroadcastReceiver mReceiver;
	public TelephonyManager tm;
	private Dialog mAuthDialog, mLoginDialog;
	private PhoneState phoneState;
	private SharedPreferences busSetting;
	/**
	 * Used to defer doLogin until the current lifecycle or dialog callback has returned.
	 */
	private Handler mOpen = new Handler();
	private TextView btn_login1_prompt;
	private int inAct=0;
	private Handler mHandler = new Handler();
	public Resources ctxRsc;

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// BusSetting holds the dispatch selection indexes that LoginAction reads back or seeds
		// with defaults.
		busSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
		mCtx = (TaxiApp) getApplicationContext();
		// Without a web service the activity closes at once, so no receiver is registered;
		// onDestroy's unregister is wrapped in a try for this reason.
		if (mCtx.webService == null) {
			finish();
		} else {

			tm = (TelephonyManager) getBaseContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					intent.getExtras();
					handleNewIntent(intent);
					// Aborting stops lower-priority receivers of the same ordered broadcast from
					// also handling the login answer, but only while this screen is in the
					// foreground.
					if (mStopReceive == false)
						this.abortBroadcast();
				}
			};
			IntentFilter filter = NoticeReceiver.newFilter();
			// Priority 2 places this receiver ahead of lower-priority receivers registered for the
			// same filter.
			filter.setPriority(2);
			registerReceiver(mReceiver, filter);

			ctxRsc = getResources();
			activateView();
			// Three cases log in automatically on resume. First, autoLogin is on with a non-empty
			// saved lastLogin and phone (compareTo("") > 0 means non-empty). Second, autoLogin is
			// on with a 10-character phone and a password. Third, isInit is set, which logs in
			// without the progress dialog. Otherwise the spinner is hidden and the user fills in
			// the form.
			if (mCtx.autoLogin
					&& getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
							.getString("lastLogin", "").compareTo("") > 0
					&& getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
							.getString("phone", "").compareTo("") > 0) {
				dontShowProgress = false;
				doLoginOnResume = true;
			} else if (mCtx.autoLogin && mCtx.phone.length() == 10
					&& mCtx.password.length() > 0) {
				dontShowProgress = false;
				doLoginOnResume = true;
			} else if (mCtx.isInit){
				//show loading
				dontShowProgress = true;
				doLoginOnResume = true;
			}else {
				try {
					findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
				} catch (Exception excpt) {
				}
			} // end if
		}

	}

	@Override
	protected void onStart() {
		Log.e(TAG, "Login started");
		super.onStart();
		// The spinner stays visible only when inAct is 1; otherwise it is hidden and, if no phone
		// is on record, the not-registered notice is shown.
		if (inAct==1) {
			try {
				findViewById(R.id.loopening).setVisibility(View.VISIBLE);
			} catch (Exception excpt) {
			}
		} else{
			try {
				findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
				if (mCtx.mTmp.isPhoneEmpty) {
					JDialog.showMessage(this, "提示訊息", "您尚未註冊過『178叫車』APP，請先進行註冊！");
				}
			} catch (Exception excpt) {
			}
		}
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "Login resumed");
		super.onResume();
		mStopReceive = false;
		TaxiApp.fgDispatchOnResume(this);
		final EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		if (ed != null) {
			// Hides only a keyboard that was shown implicitly, so the phone field does not open it
			// on return.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed.getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		// Posting lets onResume finish before the request is sent; clearing the flag keeps later
		// resumes from logging in again unless a response sets it.
		if (doLoginOnResume == true) {
			mOpen.post(new Runnable() {
				@Override
				public void run() {
					doLogin();
				}
			});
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
		// Dialogs are dismissed and nulled on stop so no window outlives the visible activity;
		// later code tests these fields for null.
		if (mAuthDialog != null)
			mAuthDialog.dismiss();
		if (mLoginDialog != null)
			mLoginDialog.dismiss();
		mAuthDialog = null;
		mLoginDialog = null;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception excpt) {
		}
		try {
			// If UserData has no chgDateTime, the saved PickTeam phone is cleared when the screen
			// is destroyed.
			if (getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("chgDateTime", "").length() == 0) {
				getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("phone", "").commit();
			}
		} catch (Exception excpt) {
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		handleNewIntent(intent);
	}

	/**
	 * Receives from both the broadcast receiver and onNewIntent; only notification "cmd" with _cmd
	 * "login" is acted on, and other extras are ignored.
	 */
	private void handleNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			String notification = b.getString("notification");
			if (notification.equals("cmd")) {
				String cmd = b.getString("_cmd");
				if (cmd.equals("login"))
					loginRespHandler(b);
			}
		}
	}

	private void setClickListener(int id) {
		try {
			findViewById(id).setOnClickListener(this);
		} catch (Exception excpt) {
		}
	}

	private void activateView() {
		
		// Each call replaces the whole content view, so click listeners are wired again for the
		// layout just built; the web view layout wires only Back.
		if (tabId == 0) {
			final View view = Layoutset.Login2(this);
			setContentView(view);
			btn_login1_prompt = (TextView) findViewById(R.id.btn_login1_prompt);
			setClickListener(R.id.btnBackLogin1);
			setClickListener(R.id.btnDialReg1);
			setClickListener(R.id.btnServiceInfo1);
			setClickListener(R.id.btnhelp1);
			loadDefaultEntries();
			
		} else if (tabId == 3) {
			View view = Layoutset.LoginWV(this);
			setContentView(view);
			findViewById(R.id.btnBack).setOnClickListener(this);
		}
	}


	/**
	 * Pre-fills the phone field from mCtx and picks the prompt by whether the device can dial. The
	 * prompt texts come from activity preferences that setMsg fills from the server, with the
	 * built-in Chinese text as fallback.
	 */
	private void loadDefaultEntries() {
		group = mCtx.group;
		phone = mCtx.phone;
		password = mCtx.password;
		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		Editable editable = ed.getText();
		editable.clear();
		editable.append(phone);
		phoneState = new PhoneState();
		if (!phoneState.capableToDial(mCtx, false)) {
			btn_login1_prompt.setText(getPreferences(0)
					.getString("first_no_sim",
							"本裝置內可能沒有SIM 卡或通訊，請於下列門號欄位，輸入您身邊可撥號的的手機門號, 再按『下一步』。"));
		} else {
			btn_login1_prompt.setText(getPreferences(0)
					.getString("first_sim",
											"請於下列門號欄位, 輸入您手機門號, 再按『下一步』。\n\n如下方欄位已有舊門號, 請檢視是否正確,再按『下一步』。\n\n如本裝置沒有SIM 卡門號或不能撥號, 請輸入您身邊可撥號的的手機門號, 再按『下一步』。"));
		}
	}

	// handles the back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is only tracked on its first, non-repeated down event; the real action happens in
		// onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			event.startTracking();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	// handles the back button
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Finishes with RESULT_CANCELED only for a tracked, uncancelled Back release, so long
		// presses and auto-repeats never close the screen twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.isTracking() && !event.isCanceled()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			result = true;
		} else
			result = super.onKeyUp(keyCode, event);
		return result;
	}

	// Process click events on the buttons
	@Override
	public void onClick(View v) {
		// The keyboard is hidden first so no dialog or page change leaves it open.
		UiHelper.hideKeyboard(this);
		switch (v.getId()) {
		case R.id.btnBack:
			// If we are no in the tabs, back to the one before
			if (tabId == 0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else if (tabId == 3) {
				// After a successful login that showed a server page, Back reports success; before
				// login it only returns to the entry form.
				if (loginOk == true) {
					setResult(Activity.RESULT_OK, (Intent) null);
					finish();
				} else {
					tabId = 0;
					activateView();
					// Hide loopening
					try {
						findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
					} catch (Exception excpt) {
					}
				}
			}
			break;

		// Both help buttons log the action (when the service exists) and open the same help page
		// in the web view.
		case R.id.btnhelp1:
		case R.id.btnServiceInfo1:
			if (mCtx != null && mCtx.webService != null) {
				TaxiService.actionCommandLog(Login2.this,
						"login_help");
			}
			tabId = 3;
			activateView();
			showWebView("幫助", "http://www.help-site.example/Service_12.asp");
			break;

		case R.id.btnDialReg1: {
			// Suppresses the progress dialog for this manual attempt; doLogin validates the field
			// before sending anything.
			dontShowProgress = true;
			doLogin();

			// Runs after doLogin, so it stores the phone that passed validation, or the earlier
			// value if validation failed.
			getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
					.putString("phone", phone).commit();
			
		}
			break;

		case R.id.btnBackLogin1: {
			// Auto-login is turned off and persisted as "1" or "0" before leaving.
			mCtx.autoLogin = false;
			getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
					.putString("autologin", mCtx.autoLogin ? "1" : "0")
					.commit();
				// With a SIM, isInit is reset and the user goes back to PickTeam; a saved phone is
				// cleared there if no login ever succeeded.
				if (mCtx.IsSimExist) {
					mCtx.isInit = false;
					if (getSharedPreferences("PickTeam",
							Context.MODE_PRIVATE).getString("lastLogin", "")
							.length() == 0) {
						getSharedPreferences("PickTeam",
								Context.MODE_PRIVATE).edit()
								.putString("phone", "").commit();
					}
					startActivity(new Intent(this, PickTeam.class));
					finish();
				} else if (mCtx.isLoginAgain) {
					mCtx.isLoginAgain = false;
					startActivity(new Intent(this, PickTeam.class));
					finish();
				} else {// showloadingcircle
					try {
						findViewById(R.id.loopening)
								.setVisibility(View.VISIBLE);
					} catch (Exception excpt) {
					}
					// With neither a SIM nor a pending re-login, the spinner is only flashed for
					// 500 ms and the user stays on this screen.
					android.os.Handler handler = new android.os.Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								findViewById(R.id.loopening).setVisibility(
										View.INVISIBLE);
							} catch (Exception excpt) {
							}
						}
					}, 500);
				} // end if
		}
			break;
		}
	}

	private void doLogin() {
		// During init the form is not validated and the phone already held is used.
		if (!mCtx.isInit) {
			if (invalidLoginEntries()) {
				return;
			}
		}
		
		password = mCtx.password;
		mCtx.cbRemember = true;
		try {
			findViewById(R.id.loopening).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		// The common parameters are set before the request is tagged and sent. The answer comes
		// back asynchronously through handleNewIntent, not as a return value.
		mCtx.webService.setCommonParameter(group, phone, password, mCtx.uuid);
		Bundle b = new Bundle();
		TaxiService.tagCommand(b, "request", "login");
		TaxiService.actionCommand(this, b);

		// Any earlier auth dialog is dismissed so that at most one connecting dialog is open.
		if (!dontShowProgress) { // loading
			if (mAuthDialog != null)
				mAuthDialog.dismiss();
			loginDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code LOGIN_ACTION is handled; on cancel the current credentials are saved
		// to activity preferences before closing.
		if (requestCode == LOGIN_ACTION) {
			if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("GT", "LOGIN_ACTION is canceled");
				getPreferences(0)
						.edit()
						.putString("group", mCtx.group)
						.putString("phone", mCtx.phone)
						.putString("password", mCtx.password)
						.putBoolean("isDiscount", mCtx.isDiscount).commit();
				finish();
			} else if (resultCode == Activity.RESULT_OK) // Login OK
			{
				// Main is started only when the web service's last error is 0; both branches start
				// it the same way, with request code 2, whatever data holds.
				int status = mCtx.webService.mLastError;
				if (status == 0) {
					mCtx.loginOk = true;
					Intent next = null;
					if (data == null) {
						next = new Intent(this, Main.class);
						Log.i(TAG, "will go dispatch");
						startActivityForResult(next, 2);
					} else {
						next = new Intent(this, Main.class);
						Log.i(TAG, "will go dispatch");
						startActivityForResult(next, 2);
					}
				}
			}
		}
	}

	private void loginRespHandler(Bundle data) {
		String msg = null;
		String regPhone = null;
		boolean nosim_regPhone = false;

		// apiStatus 0 means success and falls through to LoginAction; any other value returns
		// after the failure handling below.
		int status = data.getInt("apiStatus");
		data.getString("respStr");
		String errStr = data.getString("errStr");
		// Set on every response, so returning from a dial or another app triggers a fresh login.
		doLoginOnResume = true;
		if (status != 0) {
			// Starts true and is cleared only on the registration-required path; the
			// dial-to-register dialog needs it false.
			boolean netError = true;
			// On init with internet but no usable SIM, let the user choose
			// between retrying and entering another phone number.
			if (mCtx.isInit && UiHelper.haveInternet(this)
					&& (this.phoneState.haveSim(mCtx, false) == false
							|| UiHelper.isAirplaneModeOn(mCtx))) {
				if (this.phoneState.haveSim(mCtx, false) == false
						|| UiHelper.isAirplaneModeOn(mCtx)) {
					msg = getPreferences(0).getString(
							"first_no_binding_prompt",
							"您手機可能在飛航模式、或沒SIM卡、或超出服務區，如您已修改本機通訊設定，可按『重試』。"+ "\n\n如需其他手機認證，請按『繼續』。");

					JDialog.showDialog(this, "提示訊息", msg, "繼續",
							"重試", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// "Continue" stores the server prompts, resets the form
									// prompt, hides the spinner and clears isInit, so the next
									// doLogin validates the typed number.
									setMsg();
									if (phoneState.capableToDial(mCtx, false) == false) 
									{
										btn_login1_prompt
												.setText(getPreferences(0)
														.getString(
																"first_no_sim",
																"本裝置內可能沒有SIM 卡或通訊，請於下列門號欄位，輸入您身邊可撥號的的手機門號, 再按『下一步』。"));
									} 
									else {
										btn_login1_prompt
												.setText(getPreferences(0)
														.getString(
																"first_sim",
																"請於下列門號欄位, 輸入您手機門號, 再按『下一步』。\n\n如下方欄位已有舊門號, 請檢視是否正確,再按『下一步』。\n\n如本裝置沒有SIM 卡門號或不能撥號, 請輸入您身邊可撥號的的手機門號, 再按『下一步』。"));
									}
									
									try {
										findViewById(R.id.loopening)
										 .setVisibility(View.INVISIBLE);
									} catch (Exception excpt) {
									}
									mCtx.isInit=false;
								}
							}, true, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// "Retry" keeps isInit true, so doLogin resends with the
									// current phone and skips form validation.
									mOpen.post(new Runnable() {
										@Override
										public void run() {
											mCtx.isInit = true;
											doLogin();
										}
									});
								}
							});
				}
			}
			else{
				PhoneState phoneState = new PhoneState();
				// Statuses 1 to 4 show the server's errStr or WsUtil's text for the status. Higher
				// statuses use service code 199 to mean the number must be registered, and
				// anything else gets the generic login-failure string.
				if (status < 4) {
					msg = errStr == null ? WsUtil.ErrorString(status) : errStr;
				} else {
					if (status == 4) {
						msg = errStr == null ? WsUtil.ErrorString(status) : errStr;
					} else if (mCtx.webService.mLastSvcCode == 199) {
						netError = false;
						msg = mCtx.webService.mCmdError.mDescription;
						regPhone = mCtx.webService.mCmdError.mPhone;
						// A returned registration number means the account exists, so "registed"
						// is recorded even before the number is confirmed.
						if (regPhone != null) {
							getSharedPreferences("PickTeam",
									Context.MODE_PRIVATE).edit()
									.putBoolean("registed", true).commit();
						}

						// A device that cannot dial gets the no-SIM instructions instead, and the
						// dialog built below offers a retry login instead of a call.
						if (phoneState.capableToDial(mCtx, false) == false) {
							nosim_regPhone = true;
							msg = getPreferences(0)
									.getString("prompt_no_sim",
											"本裝置可能沒有SIM 卡(例如無SIM 卡的平板)或在飛航模式，無法撥號認證。\n\n請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-0000-000 進行門號認證，語音會告知您結果，接通2 秒鐘就可掛機。通過後再按『完成』就可自動登入。\n\n如您用國外手機門號，請撥+886-2-0000-000。");
						}
					} else {

						msg = ctxRsc.getString(R.string.b002_login_fail);
					}
				}

				// Only offer dialing when this device is able to dial
				if (phoneState.capableToDial(mCtx, false) == false) {
					regPhone = null;

				}

				doLog("login_dial_result/fail/1");

				// Example: status 5 with service code 199 on a device that can dial gives a
				// non-null regPhone and netError false, so the dial dialog opens.
				if ((regPhone != null) && (netError == false)) {
					// The first three digits of the subscriber ID are the mobile country code; a
					// match with "466" dials mPhone, and any other code dials mPhoneI.
					final String code = tm.getSubscriberId()
							.substring(0, 3);
					if (mAuthDialog != null) {
						mAuthDialog.dismiss();
					}
					String m = getPreferences(0)
							.getString("prompt_phone",
											"\n請按『撥號註冊』鍵自動撥打02-0000-000 進行快速門號認證，語音會告知您結果，2 秒鐘就可掛機。撥號時請打開免持聽筒。通過後，點開APP 就可自動登入。\n\n如本機不能撥號，請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-0000-000 進行門號認證。如有疑問，請點『幫助』鍵協助。\n");
					m = UiHelper.ToDBC(m);
					// The pattern matches a literal backslash followed by n in the server text and
					// turns it into a real line break.
					m = m.replaceAll("\\\\n", "\n");
					// The saved phone values are cleared while the number is still unconfirmed;
					// LoginAction writes them again after a successful login.
					getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
							.edit().putString("phone", "")
							.putString("phoneB002", "").commit();

					try {
						JDialog.showDialog(this, "請撥號註冊" + " 手機門號:" + this.phone,
								m, new DialogInterface.OnClickListener() 
								{// Ok
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The login is re-armed before dialing, so coming
												// back to the app after the call checks the result
												// automatically.
												doLoginOnResume = true;
												dialog.dismiss();
												Intent callIt = new Intent();
												callIt.setAction("android.intent.action.CALL");
												if (("466").equals(code)) {
													doLog("login_dial/"
															+ mCtx.webService.mCmdError.mPhone);
													callIt.setData(Uri
															.parse("tel:"
																	+ mCtx.webService.mCmdError.mPhone));
												} else {
													doLog("login_dial/"
															+ mCtx.webService.mCmdError.mPhoneI);
													callIt.setData(Uri
															.parse("tel:"
																	+ mCtx.webService.mCmdError.mPhoneI));
												}// end if
												startActivity(callIt);
											}// end onClick()
										},
										new DialogInterface.OnClickListener() 
									    {// cancel
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												PhoneState phoneState = new PhoneState();
												// Cancel, on a device that can dial, wipes the saved
												// login identity and restarts from the Login screen;
												// otherwise it only closes the dialog.
												if (phoneState.capableToDial(
														mCtx, false)) {
													getSharedPreferences(
															"PickTeam",
															Context.MODE_PRIVATE)
															.edit()
															.putString(
																	"lastLogin",
																	"")
															.putString("phone",
																	"")
															.putString(
																	"phoneB002",
																	"")
															.commit();
													startActivity(new Intent(Login2.this,Login.class));
													finish();
												}
												
											}
										},
									    new DialogInterface.OnClickListener() {// help
											public void onClick(
													DialogInterface dialog,
													int which) {
												tabId = 3;
												activateView();
												showWebView("幫助", "http://www.help-site.example/Service_12.asp");
												dialog.dismiss();
											}
								});
						
						// Records the number that the registration dialog was shown for.
						dialStr = regPhone;
					} catch (Exception excpt) {
					}
				} else {
					try {
						findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
					} catch (Exception excpt) {}
					if (mAuthDialog != null)
						mAuthDialog.dismiss();
					try {
						msg = UiHelper.ToDBC(msg);
						msg = msg.replaceAll("\\\\n", "\n");
						String err_title=" 提示訊息";
						
						// Plain failures show a message. The no-SIM registration case offers
						// "back" (just dismiss) and "done", which calls doLogin to see whether the
						// out-of-band call succeeded.
						if (nosim_regPhone == false) {
							JDialog.showMessage(this, err_title, msg);
						} else {
							JDialog.showDialog(this, err_title + " 手機門號:" + this.phone, msg,
									"上一步", "完成", new DialogInterface.OnClickListener() 
									{// ok
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									}, true, new DialogInterface.OnClickListener() 
									{// later
										public void onClick(DialogInterface dialog, int which) {
											doLogin();// loading
										}
									},
										-1);
						}
					} catch (Exception excpt) {
					}
					// Server prompt texts are stored whenever the failure carried a command error,
					// so later prompts use them.
					if (mCtx.webService.mCmdError != null) {
						setMsg();
					}
				}
			}// end if

			return;
		}

		LoginAction();
	}

	private void LoginAction() {
		// Login successful, so save entries and move on
		doLog("login_dial_result/ok/1");

		if (mAuthDialog != null)
			mAuthDialog.dismiss();
		if (mLoginDialog != null)
			mLoginDialog.dismiss();
		// The first successful login on this install runs insertPageMgr once and clears the flag.
		boolean isFirstTime = getSharedPreferences("PickTeam",
				Context.MODE_PRIVATE).getBoolean("isFirstTime", true);

		if (isFirstTime)
		{
			getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
			.putBoolean("isFirstTime", false).commit();
			UiHelper.insertPageMgr(this);
		}
		boolean allowUse = getSharedPreferences("PickTeam",
				Context.MODE_PRIVATE).getBoolean("allowUse", true);
		mCtx.mInDispatchBean.mAllowUse = allowUse;
		//資料庫控制處理
		PayDB db =new PayDB(this);
		db.open();
		ArrayList<RidecepBean> workIdList=db.getWorkIdList();
		boolean modFlag6 = false;
		for (int i = 0; i < workIdList.size(); i++) {
			RidecepBean rbean=workIdList.get(i);
			String _workId= rbean.getWorkId();
			Long dbwhen = rbean.getWhen();
			boolean reserve = rbean.isReserve();
			// 產生後3小時後將任何異動閉鎖
			if (new Date(System.currentTimeMillis()).getTime() - dbwhen > 3 * 60 * 60 * 1000 && !reserve) {
				db.updateWorkStateAndCommentStateWhere(rbean.getWorkId(), "6",
						"Y");
				modFlag6 = true;
			}
		}
		// 乘車時間點起30分後沒有動作　則取消 不動作的工單 將comment的狀態變Y
		ArrayList<RidecepBean> workIdList6 =db.getRidecepAndNotWriteList();
		for (int i = 0; i <workIdList6.size(); i++) {
			RidecepBean rb = workIdList6.get(i);
			String _workId= rb.getWorkId();
			String commentState = rb.getCommentState();
			Long dbwhen = rb.getWhen();
			// Records whose comment is still "N" and whose time is more than 30 minutes past
			// (1,800,000 ms) are closed the same way.
			boolean r6 = "N".equals(commentState)
					&& (new Date(System.currentTimeMillis()).getTime()
							- dbwhen > 1 * 30 * 60 * 1000);
			if (r6) {
				db.updateWorkStateAndCommentStateWhere(_workId, "6",
						"Y");
				modFlag6 = true;
			}
		}
		
		// 重新查詢一次
		if (modFlag6) {
			// Re-read only if something changed, so the emptiness test below sees the updated
			// records.
			workIdList = db.getWorkIdList();
		}
		
		// 如果沒有交易記錄  允許建立乘車記錄
		if (workIdList.size() == 0){
			mCtx.mInDispatchBean.mAllowUse =true;
		}
		db.close();
		// The business lists from the login answer become the service's current ones, and fresh
		// DispatchInfo objects receive the saved indexes.
		mCtx.webService.mBusiness = mCtx.webService.mLoginResp.mBusiness;
		mCtx.webService.mBusiness1 = mCtx.webService.mLoginResp.mBusiness1;
		mCtx.mTmp.mDispatchInfo = new DispatchInfo();
		mCtx.mTmp.mDispatchInfo1 = new DispatchInfo1();
		
		// Each index is read from BusSetting; a missing value is seeded ("1" for business, "0" for
		// payment and condition), saved and used.
		if (busSetting.getString("mBusinessIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mBusinessIndex=Integer.parseInt(busSetting.getString("mBusinessIndex", "0"));
		} else {
			busSetting
					.edit()
					.putString("mBusinessIndex", "1")
					.commit();
			mCtx.mTmp.mDispatchInfo.mBusinessIndex=1;
		}
		
		if (busSetting.getString("mBusinessIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex=Integer.parseInt(busSetting.getString("mBusinessIndex1", "0"));
		} else {
			busSetting
					.edit()
					.putString("mBusinessIndex1", "1")
					.commit();
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex=1;
		}
		
		if (busSetting.getString("mPayMethodIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex=Integer.parseInt(busSetting.getString("mPayMethodIndex", "0"));
		} else {
			busSetting
					.edit()
					.putString("mPayMethodIndex", "0")
					.commit();
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex=0;
		}
		
		if (busSetting.getString("mPayMethodIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex=Integer.parseInt(busSetting.getString("mPayMethodIndex1", "0"));
		} else {
			busSetting
					.edit()
					.putString("mPayMethodIndex1", "0")
					.commit();
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex=0;
		}
		
		if (busSetting.getString("mConditionIndex", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo.mConditionIndex=Integer.parseInt(busSetting.getString("mConditionIndex", "0"));
		} else {
			busSetting
					.edit()
					.putString("mConditionIndex", "0")
					.commit();
			mCtx.mTmp.mDispatchInfo.mConditionIndex=0;
		}
		
		if (busSetting.getString("mConditionIndex1", "").length() > 0) {
			mCtx.mTmp.mDispatchInfo1.mConditionIndex=Integer.parseInt(busSetting.getString("mConditionIndex1", "0"));
		} else {
			busSetting
					.edit()
					.putString("mConditionIndex1", "0")
					.commit();
			mCtx.mTmp.mDispatchInfo1.mConditionIndex=0;
		}
		
		// Profile and addresses come from the edit response kept by the web service, not from the
		// login response.
		mCtx.mbrProfile = mCtx.webService.mEditResp.mProfile;
		mCtx.mbrAddr = mCtx.webService.mEditResp.mAddrs;

		getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
				.putString("phone", mCtx.webService.mLoginResp.mPhone)
				.commit();
		// The server's phone replaces mCtx.phone, and the password comes from the returned
		// profile; phoneB002 keeps the number typed on this screen.
		mCtx.webService.mPhone = mCtx.webService.mLoginResp.mPhone;
		mCtx.phone = mCtx.webService.mLoginResp.mPhone;
		mCtx.password = mCtx.webService.mEditResp.mProfile.mPws;
		mCtx.phoneB002 = this.phone;
		mCtx.passwordB002 = mCtx.password;
		String info = mCtx.webService.mLoginResp.mInfo;
		// A server info message is shown first; its button opens Main only when no web page
		// follows, and resultOkAfterAlert stops the direct navigation below.
		if (info != null) {
			resultOkAfterAlert = true;
			JDialog.showMessage(this, "系統訊息", info, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mCtx.webService.mLoginResp.mUrl == null) {
						mCtx.loginOk = true;
						startActivity(new Intent(Login2.this, Main.class));
						finish();
					}
				}
			});
			
		}

		String phoneEnc = mCtx.webService.mLoginResp.mPhoneEnc;
		// A null or empty encoded or masked phone falls back to the typed number, so these fields
		// are never empty after login.
		if ((phoneEnc == null) || (phoneEnc.compareTo("") == 0))
			phoneEnc = phone;

		mCtx.phoneEnc = phoneEnc;

		String phoneMasked = mCtx.webService.mLoginResp.mPhoneMasked;
		if ((phoneMasked == null) || (phoneMasked.compareTo("") == 0))
			phoneMasked = phone;
		mCtx.phoneMasked = phoneMasked;

		// This write puts the typed number under "phone", replacing the server phone stored a few
		// lines above, and marks the account as registered.
		getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
				.putString("lastLogin", group)
				.putString("phone", phone)
				.putString("phoneEnc", phoneEnc)
				.putString("phoneMasked", phoneMasked)
				.putString("phoneB002", phone)
				.putString("password", mCtx.password)
				.putString("passwordB002", mCtx.password)
				.putBoolean("registed", true).commit();
		mCtx.setAccount_phone(phone);
		mCtx.setAccount(phoneEnc);
		mCtx.setPartial_id(phoneMasked);

		// Save the mbc urls.
		String mbcUrl = mCtx.webService.mLoginResp.mMbcUrl;
		// The server-supplied URLs are saved in UserData and set on the REST client's static base
		// and web URLs for later requests.
		if (mbcUrl != null) {
			getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
					.putString("mbc_url", mbcUrl).commit();
			TwitterRestClient.BASE_URL = mbcUrl;
			Log.e(TAG, "mbc_url " + mbcUrl);
		}
		// Web_URL
		String mbcInfoUrl = mCtx.webService.mLoginResp.mMbcInfoUrl;
		if (mbcInfoUrl != null) {
			getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
					.putString("mbc_info_url", mbcInfoUrl).commit();
			TwitterRestClient.Web_URL = mbcInfoUrl;
			Log.e(TAG, "mbc_info_url " + mbcInfoUrl);
		}

		// go to main dispatch, or show web page supplied by server
		if (mCtx.webService.mLoginResp.mUrl == null) {
			if (resultOkAfterAlert == false) {
				mCtx.loginOk = true;
				Intent next = new Intent(this, Main.class);
				Log.i(TAG, "will go dispatch");
				startActivity(next);
				finish();
			}
		} else {
			loginOk = true;
			tabId = 3;
			activateView();
			showWebView(mCtx.webService.mLoginResp.mUrlTitle,
					mCtx.webService.mLoginResp.mUrl);
		}

	}

	public void doDialAction(String uri) {
		// A device that cannot dial only sees PhoneState's explanation; otherwise the number is
		// kept in dialStr and PhoneState prepares the confirmation text shown.
		PhoneState phoneState = new PhoneState();
		if (phoneState.capableToDial(mCtx, false) == false) {
			JDialog.showMessage(this,phoneState.mTitle, phoneState.mMessage);
		} else {
			this.dialStr = uri;
			phoneState.dialConfirmation(this.dialStr);
			JDialog.showMessage(this, phoneState.mTitle, phoneState.mMessage);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void showWebView(String url_title, String url) {
		// Needs the web view layout to be active, which is why every caller runs activateView with
		// tabId 3 first.
		WebView wv = (WebView) findViewById(R.id.webview);
		WebSettings wSet = wv.getSettings();
		WebChromeClient wcc;
		WebViewClient wvc;

		final class MyWebChromeClient extends WebChromeClient {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// JavaScript alerts are logged and confirmed at once, so scripts waiting on them
				// continue without a dialog.
				Log.d(TAG, message);
				result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
				return true;
			}
		}
		wcc = new MyWebChromeClient();

		wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link. Market links open in an
				// external activity, only the three listed server prefixes load inside, and any
				// other link is ignored.
				boolean result = true;
				Log.i(TAG, "anchor '" + url + "' is clicked");
				if (url.startsWith("market://market.android.com/details?id=")
						|| url.startsWith("market://details?id=")
						|| url.startsWith("market://market.android.com/search?q=pname:")
						|| url.startsWith("market://search?q=pname:")) {
					Log.i(TAG, "start activity for " + url);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (url.startsWith("http://203.0.113.10:8086/")
						|| url.startsWith("http://ap.dispatch-host.example:8086/")
						|| url.startsWith("http://203.0.113.11:8086/")) {
					result = false;// let the WebView load it
				}
				return result;
			}
		};

		// Nothing typed into pages is stored, JavaScript runs, and every load bypasses the cache.
		wSet.setSavePassword(false);
		wSet.setSaveFormData(false);
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(false);
		wSet.setBuiltInZoomControls(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用快取
		wv.setWebViewClient(wvc);
		wv.setWebChromeClient(wcc);

		@SuppressLint("JavascriptInterface")
		final class JavaScriptInterface {

			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Bridge calls arrive off the UI thread, so the WebView call is posted
						// through mHandler.
						wv.loadUrl("javascript:wave()");
					}
				});
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wv.addJavascriptInterface(new JavaScriptInterface(), "demo");

		// A null or empty URL leaves the current page as it is; only the title is updated.
		if (url != null && url.length() > 0) {
			wv.loadUrl(url);
		}
		if (url_title == null)
			url_title = "最新消息";
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(url_title);
	}

	private void loginDialog() {
		// No dialog is shown for an activity that is already closing.
		if (isFinishing())
			return;
		mAuthDialog = JDialog
				.showDialog( this,
						"提示訊息",
						getPreferences(0).getString("prompt", "登入連線中...."),
						getPreferences(0).getString("abort_btn", "取消登入"), null, // no second label
						new DialogInterface.OnClickListener() 
						{
							// what happen if first label is pressed
							public void onClick( DialogInterface dialog,int which) 
							{
								// Cancelling only closes the dialog; the login request already
								// sent is not withdrawn, and its answer is still handled.
								mAuthDialog.dismiss();
								mAuthDialog = null;
							}
						},false, null); // no second handler
	}

	// Stores the server-supplied prompt texts for later use
	private void setMsg() {
		// Copies the command error's prompt texts into activity-private preferences under the keys
		// that loadDefaultEntries, loginDialog and loginRespHandler read; any exception, such as a
		// missing command error, is only printed.
		try {
			getPreferences(0)
					.edit()
					.putString("prompt",
							mCtx.webService.mCmdError.prompt)
					.putString("abort_btn",
							mCtx.webService.mCmdError.abort_btn)
					.putString("retry_dur",
							mCtx.webService.mCmdError.retry_dur)
					.putString("retry_max",
							mCtx.webService.mCmdError.retry_max)
							
					.putString("sms_help",
							mCtx.webService.mCmdError.sms_help)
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
							
					.putString("first_sim",
							mCtx.webService.mCmdError.first_sim)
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
		} catch (Exception excep) {
			excep.printStackTrace();
		}
	}

	private boolean invalidLoginEntries() {

		// Returns true when the input is rejected, after showing the message; the caller then
		// sends nothing.
		boolean retVal = true;
		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		String str = "";
		if (ed != null) {
			str = ed.getText().toString().trim();
		}

		// Accepted forms: exactly 10 characters starting with "09", or more than 10 starting with
		// "+". Example: "0912345678" passes, "0212345678" fails, "+12345678901" passes and
		// "12345678901" fails.
		if (str.length() == 0 || str.length() < 10) {
			JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
		} else if (str.length() == 10
				&& !str.substring(0, 2).equals("09")) {
			JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
		} else if (str.length() > 10 && !str.substring(0, 1).equals("+")) {
			JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
		} else {

			// A valid number becomes the working phone and is pushed to mCtx so the request and
			// later screens use it.
			phone = str;
			mCtx.phone = phone;
			password = mCtx.password;
			mCtx.cbRemember = true;
			retVal = false;

		}

		return retVal;
	}

	private void doLog(String log) {
		// Sends the text as a "log" request through TaxiService using the base context,
		// independent of this activity's dialogs.
		Bundle b = new Bundle();
		b.putString("log", log);
		TaxiService.tagCommand(b, "request", "log");
		TaxiService.actionCommand(getBaseContext(), b);
	}
}
