/*
 * Runs the login screen. It reads the stored account and checks the typed phone number: 10 digits
 * starting with 09, or longer and starting with "+". It then sends an asynchronous "login" command
 * through TaxiService. The reply comes back either as a broadcast or through onNewIntent, and
 * handleNewIntent passes it to loginRespHandler. On failure that method shows error or
 * dial-registration dialogs. On success LoginAction expires old ride records, restores dispatch
 * defaults and account data, then opens Main or a server web page. State is shared through the
 * TaxiApp object mCtx and the "PickTeam", "BusSetting" and activity preferences. One window is
 * reused: tabId is switched and activateView is called again.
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

//檢查手機有無SIM卡與收簡訊功能

public class Login3 extends Activity implements View.OnClickListener 
{
	public static final String TAG = "Login3"; 
	
	/**
	 * Holds the dispatch default indexes as strings. LoginAction reads them and seeds any missing
	 * key with its default.
	 */
	private SharedPreferences busSetting;
	
	/**
	 * Request code that onActivityResult reacts to; any other request code is ignored there.
	 */
	public static final int LOGIN_ACTION = 1;
	
	/**
	 * Tab ids chosen through tabId; activateView builds a layout only for LOGIN_ENTRY and
	 * WEB_VIEW, and any other value leaves the current view in place.
	 */
	public static final int LOGIN_ENTRY = 0;
	public static final int FORGET_PASSWORD = 1;
	public static final int REGISTER_MEMBER = 2;
	public static final int WEB_VIEW = 3;
	public static final int NEW_MEMBER = 4;

	private TextView btn_login1_prompt;
	
	/**
	 * Application-wide state shared with the rest of the app; onCreate finishes at once when its
	 * webService is null, so later code uses it without checks.
	 */
	private TaxiApp mCtx = null;				
	private int         tabId = 0;
	
	/**
	 * Set when the login reply carries an info text, so LoginAction leaves navigation to that
	 * alert's button instead of opening Main itself.
	 */
	private boolean     resultOkAfterAlert = false;			
	/**
	 * Set only when the login reply carries a URL; lets btnBack on the web page finish with
	 * RESULT_OK instead of returning to the entry form.
	 */
	private boolean     loginOk = false;
	public  String      dialStr = null;
	public  TelephonyManager tm;//Android手机信息通话
	public  Resources   ctxRsc;
	/**
	 * Consumed once by onResume, which then clears it; loginRespHandler and the dial button set it
	 * again so returning to this screen retries the login.
	 */
	public  boolean     doLoginOnResume = false;
	public  static boolean cbRemember = true;
	/**
	 * When true, doLogin sends the request without showing the cancelable connecting dialog.
	 */
	private boolean     dontShowProgress = false;	
	/**
	 * True while paused; the receiver aborts a broadcast only while this activity is resumed, so
	 * lower-priority receivers still get it otherwise.
	 */
	private boolean     mStopReceive = true;

	/**
	 * Connecting dialog created by loginDialog; dismissed before any result dialog is shown.
	 */
	private Dialog mAuthDialog;
	private Dialog mLoginDialog;
	/**
	 * Used to post doLogin so it runs after the current lifecycle callback or click handler has
	 * returned.
	 */
	private Handler mOpen = new Handler();
	/**
	 * onStart shows the loading overlay only when this equals 1.
	 */
	private int inAct = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		busSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
		
		mCtx = (TaxiApp) getApplicationContext();
		// Without the web service no command can be sent, so the screen closes before registering
		// the receiver or building views.
		if (null == mCtx.webService) {
			 finish();
			 return;
		}
		
		//撥號前用來判斷SIM卡的網路代碼
		tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The broadcast is handled the same way as an intent delivered to onNewIntent.
		mReceiver = new BroadcastReceiver() 
		{
			public void onReceive(Context context, Intent intent) 
			{
				Bundle ex = intent.getExtras();
				handleNewIntent(intent);
				// abortBroadcast only has an effect on ordered broadcasts.
				if (false == mStopReceive) { this.abortBroadcast(); }
			}
		};
		//註冊監聽器,監聽推播
		IntentFilter intentFilter = NoticeReceiver.newFilter();
		// In an ordered broadcast a higher priority runs first, so this receiver can consume login
		// replies before lower-priority receivers of the same filter.
		intentFilter.setPriority(2);		
		registerReceiver(mReceiver, intentFilter);
		
		ctxRsc = getResources(); //取得資源
		activateView();
		
		// Three ways to log in automatically on resume. compareTo("") > 0 holds for any non-empty
		// string. For example, with lastLogin "A", a stored phone and autoLogin on, the first
		// branch runs and the connecting dialog is shown. The isInit branch logs in without the
		// dialog.
		if (mCtx.autoLogin && 
				getSharedPreferences("PickTeam", MODE_PRIVATE).
					getString("lastLogin", "").compareTo("") > 0 && 
				getSharedPreferences("PickTeam", MODE_PRIVATE).
					getString("phone", "").compareTo("") > 0)
		{
			dontShowProgress = false;
			doLoginOnResume = true;
		} else if (mCtx.autoLogin && mCtx.phone.length()== 10 && mCtx.password.length() > 0) {
			dontShowProgress = false;
			doLoginOnResume = true;
		} else if (mCtx.isInit) {			//for b002_init
			dontShowProgress = true;
			doLoginOnResume = true;
		} else {
			try {
				// No automatic login, so the loading overlay is hidden; a missing view is ignored.
				findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
			} catch (Exception e) {}
		}
		
	}

	@Override
	protected void onStart() {
        Log.e("Login3", "Login3 started");
		super.onStart();
		if(inAct == 1){
			try {
				findViewById(R.id.loopening).setVisibility(View.VISIBLE);
			} catch (Exception e) {}			
		} else {
			try {
				findViewById(R.id.loopening).setVisibility(View.INVISIBLE);
				// mTmp.isPhoneEmpty makes the start screen tell the user to register first.
				if(mCtx.mTmp.isPhoneEmpty){
					JDialog.showMessage(this, "提示訊息", "您尚未註冊過『178叫車』APP，請先進行註冊！");
				}
				
			} catch (Exception e) {}
		}
	}

	@Override
	protected void onResume() {
        Log.e("Login3", "Login3 resumed");
		super.onResume();
		mStopReceive = false;
		TaxiApp.fgDispatchOnResume(this);
		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		if (ed != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// The flag value 1 is HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly
			// stays.
			imm.hideSoftInputFromWindow(ed.getWindowToken(), 1);
		}
		// The login is posted rather than called directly, and the flag is cleared so a later
		// resume does not log in again unless something sets it.
		if (doLoginOnResume) {
			mOpen.post(new Runnable() {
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
		// From here on the receiver no longer aborts broadcasts.
		mStopReceive = true;
		TaxiApp.fgDispatchOnPause(this);
		super.onPause();		
	}

	@Override
	protected void onStop() {
		
		// Dialogs are dismissed and cleared so no window stays attached to a stopped activity and
		// later checks see no open dialog.
		if ( mAuthDialog != null ) { mAuthDialog.dismiss(); }
		if ( mLoginDialog != null ) { mLoginDialog.dismiss(); }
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
			// onCreate can return before registering the receiver, and unregistering a receiver
			// that is not registered throws, so that failure is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		super.onDestroy();

	}
	
	/////////////////////////////////////////////////////////////////
	// Broadcast handling
	
	private BroadcastReceiver mReceiver;

	@Override
	public void onNewIntent(Intent intent) {		
		handleNewIntent(intent);
	}

	/**
	 * Acts only on extras whose "notification" is "cmd" and whose "_cmd" is "login"; all other
	 * intents are ignored.
	 */
	private void handleNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if( b!=null ) {//註冊失敗或成功  notificaiton = cmd 有註冊成功訊息
			if( b.getString("notification").equals("cmd") ) {
				String cmd = b.getString("_cmd");
				if( cmd.equals("login") ) {
					loginRespHandler(b);
				}		
			}
		}
	}

	/////////////////////////////////////////////////////////////////
	// Event handling

	private void setClickListener(int id) {
		// A missing view is skipped silently, so the same helper serves layouts that lack some
		// buttons.
		try {
			findViewById(id).setOnClickListener(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Each call replaces the whole content view, so views found earlier are stale and are looked
	 * up again after every switch.
	 */
	private void activateView() {
		if ( tabId == LOGIN_ENTRY )
		{
		  View view = Layoutset.Login3(this);
		  setContentView(view);
		  btn_login1_prompt = (TextView) findViewById(R.id.btn_login1_prompt);

		  setClickListener(R.id.btnLogin);
		  setClickListener(R.id.btnDialReg1);
		  setClickListener(R.id.btnServiceInfo1);
		  setClickListener(R.id.btnhelp1);

		  loadDefaultEntries();
		}
		else if ( tabId == WEB_VIEW )
		{
			// The web layout only wires btnBack; showWebView must be called afterwards to load a
			// page and set the title.
			View view = Layoutset.LoginWV(this);
		    setContentView(view);
		    findViewById(R.id.btnBack).setOnClickListener(this);
		}
	}

	private String group;
	private String phone;
	private String password;
	private Handler mHandler = new Handler();
	
	/**
	 * Copies group, phone and password from mCtx into the fields doLogin uses. It also replaces
	 * the phone field text. The prompt text is whatever setMsg last stored under "upgrade_no_sim",
	 * or the built-in default.
	 */
	private void loadDefaultEntries() 
	{
		group = mCtx.group;
		phone = mCtx.phone;
		password = mCtx.password;
		EditText ed = (EditText) findViewById(R.id.etPhoneNum);
		Editable v = ed.getText();
		v.clear();
		v.append(phone);
		btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString("upgrade_no_sim", "舊會員請按『舊會員登入』直接登入看看。\n如需重新註冊，請按『快速手動註冊』"));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		
		// Back is tracked on its first press so onKeyUp can finish with RESULT_CANCELED; repeats
		// and cancelled presses fall through to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			event.startTracking();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return (ret);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() ) {
			setResult(RESULT_CANCELED);
			finish();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return  ret;
	}
	
	public void onClick(View v) 
	{		
		UiHelper.hideKeyboard(this);
		
		switch (v.getId()) 
		{
		// On the entry form Back cancels. On the web page it finishes with RESULT_OK only after a
		// successful login that opened a URL; otherwise it rebuilds the entry form.
		case R.id.btnBack:
			if (tabId == LOGIN_ENTRY) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (tabId == WEB_VIEW) {
				if ( loginOk ) 
				{
					setResult(RESULT_OK, null); 
					finish();
				} else {
					tabId = LOGIN_ENTRY;
					activateView();
					try {
						findViewById(R.id.loopening).setVisibility(View.INVISIBLE);	
					} catch (Exception e) {}
				}
			}		
			break;
		// Both help buttons log "login_help" when the service exists and open the help page inside
		// this activity.
		case R.id.btnhelp1:
		case R.id.btnServiceInfo1:		
		    if( mCtx != null && mCtx.webService != null )
			{
			  TaxiService.actionCommandLog(Login3.this, "login_help");
			}
			tabId = WEB_VIEW;
			activateView();
			showWebView("幫助", "http://www.service.example/Service_12.asp");
			break;
		case R.id.btnDialReg1:
			// Manual registration turns auto-login off, stores "autologin" as "0" and hands over
			// to PickTeam.
			mCtx.autoLogin = false;
			mCtx.isLoginAgain = true;
			
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit().
				putString("autologin", mCtx.autoLogin ? "1" : "0").
				commit();
			startActivity(new Intent(this, PickTeam.class));
			finish();
			            
			break;
		case R.id.btnLogin:
			// doLogin validates the field and, when it is valid, updates phone before the values
			// below are saved. If validation fails, the previously loaded phone is stored again.
			dontShowProgress = true;
			doLogin();
			
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit().
			    putString("lastLogin", group).
			    putString("phone", phone).
		  	    commit();
			
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit().
			    putString("phoneB002", phone).
			    putBoolean("isDiscount", false).
			    commit();
			
			break;
		default:
			break;
		}
	}

	
	private void doLogin() 
	{
		// In init mode the typed number is not validated; otherwise invalidLoginEntries must pass.
		if (mCtx.isInit || !invalidLoginEntries()) 
		{
			// The password is always taken from mCtx; the form has no password field.
			password = mCtx.password; // as autologin
			mCtx.cbRemember = true;
			try {
				findViewById(R.id.loopening).setVisibility(View.VISIBLE);		
			} catch (Exception e) {}

			// Credentials and device uuid are handed to the web service before the login command
			// is sent. The reply arrives later through handleNewIntent.
			mCtx.webService.setCommonParameter(group, phone, password, mCtx.uuid);
			
			Bundle b = new Bundle();
			TaxiService.tagCommand(b, "request", "login");
			TaxiService.actionCommand(this, b);

			// Any earlier connecting dialog is dismissed first so only one is shown.
			if ( !dontShowProgress ) 
			{
				if ( mAuthDialog != null ) { mAuthDialog.dismiss(); } 
				loginDialog();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Cancel saves the current credentials to this activity's preferences and closes. Success
		// with no web-service error marks the login and opens Main with request code 2; both data
		// branches do the same.
		if (requestCode == LOGIN_ACTION)
		{
			if (resultCode == RESULT_CANCELED) 
			{
				Log.i("GT", "LOGIN_ACTION is canceled");
				
				getPreferences(MODE_PRIVATE).edit().
				putString("group", mCtx.group).
				putString("phone", mCtx.phone).
				putString("password", mCtx.password).
				putBoolean("isDiscount", mCtx.isDiscount).
				commit();
				 finish();
			}
			else if (resultCode == RESULT_OK && mCtx.webService.mLastError == 0) 
			{
				mCtx.loginOk = true;

				if (data == null) {
					Intent intent = new Intent(this, Main.class);
					Log.i(TAG, "will go dispatch");
					startActivityForResult(intent, 2); 
				} else {
					Intent intent = new Intent(this, Main.class);
					Log.i(TAG, "will go dispatch");
					startActivityForResult(intent, 2);
				}
			}
		}
	}

	/**
	 * apiStatus 0 means success and goes to LoginAction. Any other value chooses between three
	 * outcomes: a retry dialog for init mode without calling ability, a dial-registration dialog,
	 * or a plain error message.
	 */
	private void loginRespHandler(Bundle b) 
	{
		int    apiStatus = b.getInt("apiStatus");
		String respStr = b.getString("respStr");
		String err_str = b.getString("errStr");
		String info    = null;
		String phoneStr     = null;
				
		// No phone input error will resume to log in at this point
 		doLoginOnResume = true;
 		
		// When false, the final message becomes a two-button dialog whose second button retries
		// the login.
		boolean return_next = true;
		if (apiStatus != 0) 
		{
			boolean netError = true;
			// This branch applies only in init mode with internet but no dial ability or with
			// airplane mode on. "Continue" stores server prompts and leaves init mode. "Retry"
			// logs in again in init mode. No other message is shown in this case.
			if (mCtx.isInit && UiHelper.haveInternet(this)
					&& (new PhoneState().capableToDial(mCtx, false) == false || UiHelper.isAirplaneModeOn(mCtx))) 
			{
				PhoneState phoneState = new PhoneState();
				if (phoneState.capableToDial(mCtx, false) == false || UiHelper.isAirplaneModeOn(mCtx)) {
					String first_no_binding_prompt = getPreferences(MODE_PRIVATE).getString("first_no_binding_prompt", "您手機可能沒有通訊，如您已調整手機設定功能並確認有SIM卡且能撥電話，請按『重試』。\n\n如需用其他方式認證請按『繼續』。");
					
					JDialog.showDialog(this, "提示訊息", first_no_binding_prompt, "繼續", "重試", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setMsg();
                                btn_login1_prompt.setText(getPreferences(MODE_PRIVATE).getString("upgrade_no_sim", "舊會員請按『舊會員登入』直接登入看看。\n如需重新註冊，請按『快速手動註冊』"));
								try {
									findViewById(R.id.loopening).setVisibility(View.INVISIBLE);	
								} catch (Exception e) {}
								mCtx.isInit = false;		//for b002_init
							}
						}, true,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mOpen.post(new Runnable() {
									public void run() {
										mCtx.isInit = true;		//for b002_init
										doLogin();
									}
								});
							}
						});
				}				
			} else {
			PhoneState phoneState = new PhoneState();			
			// Every status below 5, including negatives, uses the reply's error text or WsUtil's
			// text for that status.
			if (apiStatus < 4) {
				info = (null == err_str) ? WsUtil.ErrorString(apiStatus) : err_str; 
			} else if (apiStatus == 4) {
				info = (null == err_str) ? WsUtil.ErrorString(apiStatus) : err_str;  
			} else {
				// With service code 199 the reply's error object supplies the message and a
				// registration number. netError becomes false so the dial dialog can be shown.
				if (mCtx.webService.mLastSvcCode == 199) 
				{
					netError = false;
					info 	 = mCtx.webService.mCmdError.mDescription;
					phoneStr	= mCtx.webService.mCmdError.mPhone;
					
					if( phoneStr != null ){
					  // A returned number marks the account as registered in PickTeam.
					  getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putBoolean("registed",true).commit();
					}
					// Without dial ability the message is replaced by the stored or default no-SIM
					// instructions, and return_next switches to the retry dialog.
					if (phoneState.capableToDial(mCtx, false) == false) {
						 return_next = false;
						 String no_sim_info = getPreferences(MODE_PRIVATE).getString("prompt_no_sim", "本裝置可能沒有SIM 卡(例如無SIM 卡的平板)或在飛航模式，無法撥號認證。\n\n請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證，語音會告知您結果，接通2 秒鐘就可掛機。通過後再按『完成』就可自動登入。\n\n如您用國外手機門號，請撥+886-2-5550-123。");
						 info = no_sim_info;
					}
					
				} else {
					info = ctxRsc.getString(R.string.b002_login_fail);  
				}					
			}
			// A device that cannot dial never gets the dial-registration dialog.
			if (phoneState.capableToDial(mCtx, false) == false) {
				phoneStr = null;
			}
			doLog("login_no_sim_result/fail/1");
			 // The dial dialog appears only for a 199 reply that carried a number on a device able
			 // to dial.
			 if (phoneStr != null && !netError) {
					// The first three digits of the subscriber id choose the number to call: "466"
					// uses mPhone, anything else uses mPhoneI.
					String code = tm.getSubscriberId().substring(0, 3);
					if ( mAuthDialog != null ) { mAuthDialog.dismiss(); } 
					
					String prompt_phone = getPreferences(MODE_PRIVATE).getString("prompt_phone", "\n請按『撥號註冊』鍵自動撥打02-5550-123 進行快速門號認證，語音會告知您結果，2 秒鐘就可掛機。撥號時請打開免持聽筒。通過後，點開APP 就可自動登入。\n\n如本機不能撥號，請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證。如有疑問，請點『幫助』鍵協助。\n");
					
					prompt_phone = UiHelper.ToDBC(prompt_phone);
					// Replaces each literal backslash followed by "n" in server text with a real
					// line break. For example, a\nb as typed text becomes two lines.
					prompt_phone = prompt_phone.replaceAll("\\\\n","\n");
					// Clearing the stored phone means onCreate's first auto-login check fails
					// until a login succeeds again.
					getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("phone", "").putString("phoneB002", "").commit();
					try {
						// The listeners, in order: dial the registration number, restart
						// registration through Login, and open the help page.
						JDialog.showDialog(this, "請撥號註冊"+" 手機門號:"+phone, prompt_phone, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Re-arms the login so returning from the call retries it.
									doLoginOnResume = true;
									dialog.dismiss();
									
									Intent actionDial = new Intent();
									// ACTION_CALL places the call directly instead of only opening
									// the dialer.
									actionDial.setAction("android.intent.action.CALL");
									
									if("466".equals(code)){
									  actionDial.setData(Uri.parse("tel:" +mCtx.webService.mCmdError.mPhone));
									}
									else{
									  actionDial.setData(Uri.parse("tel:" +mCtx.webService.mCmdError.mPhoneI));
									}
									
									startActivity(actionDial);
								}
							}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									PhoneState phoneState = new PhoneState();//檢查手機有無SIM卡與收簡訊功能

									if (phoneState.capableToDial(mCtx, false)) {
										// Only a device able to dial is sent to Login, with the
										// stored login cleared; otherwise the dialog just closes.
										getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("lastLogin", "").
											putString("phone", "").putString("phoneB002", "").commit();
										Intent intent1 = new Intent(Login3.this, Login.class);
										
										startActivity(intent1);
										finish();
									}
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									tabId = WEB_VIEW;
									activateView();
									showWebView("幫助", "http://www.service.example/Service_12.asp");
									dialog.dismiss();
								}
							}
						);
						dialStr = phoneStr;
					} catch (Exception e) {}
					
			} else {
					// Every other failure hides the overlay and the connecting dialog, then shows
					// the prepared message.
					try {
						findViewById(R.id.loopening).setVisibility(View.INVISIBLE);	
					} catch (Exception e) {}
					
					if ( mAuthDialog != null ) { mAuthDialog.dismiss(); }
					
					try
					{
					  info = UiHelper.ToDBC(info);
					  info = info.replaceAll("\\\\n","\n");
					  String phoneMsg =" 提示訊息";
					  if (return_next) {
						  JDialog.showMessage(this, phoneMsg, info);
					  }else{
					      // "上一步" only closes the dialog; "完成" sends the login again.
					      JDialog.showDialog(this, phoneMsg+" 手機門號:"+phone, info, "上一步", "完成", 
					     		new DialogInterface.OnClickListener() {
					     			public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
					     			}
					     		}, 
					     		true, 
					     		new DialogInterface.OnClickListener() {
					     			public void onClick(DialogInterface dialog, int which) {
					     				doLogin();
					     			}
					     		}, 
					     		-1);
					  }
					}
					catch( Exception e ) {
					}
					
					// Whenever the reply carried an error object, its prompt texts are stored for
					// later dialogs.
					if (mCtx.webService.mCmdError != null) { setMsg(); }
				}	
			}
		} else {
			LoginAction();
		}
	}
	
	/**
	 * Handles a successful login. Its order matters: ride records are checked first, then dispatch
	 * defaults are rebuilt, then account data is copied from the reply, and only then does
	 * navigation happen.
	 */
	private void LoginAction() {
		doLog("login_no_sim_result/ok/1");

		if( mAuthDialog != null ) { mAuthDialog.dismiss(); }
		if( mLoginDialog != null ) { mLoginDialog.dismiss(); }
		// insertPageMgr runs only on the first successful login; the flag is stored as false
		// before it is called.
		boolean isFirstTime = getSharedPreferences("PickTeam", MODE_PRIVATE).getBoolean("isFirstTime", true);
		if (isFirstTime) {
			getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
			UiHelper.insertPageMgr(this);
		}

		//還原 allowUse 值
		boolean allowUse = getSharedPreferences("PickTeam", MODE_PRIVATE).getBoolean("allowUse", true);
		mCtx.mInDispatchBean.mAllowUse = allowUse;		
		
		//資料庫
		PayDB db = new PayDB(this);
		db.open();
		
		ArrayList<RidecepBean> arrlist = db.getWorkIdList();					
		String workId;
		boolean isExpire = false;
		// Orders older than 3 hours (10,800,000 ms) that are not reservations are marked state "6"
		// with comment "Y". For example, an order sent 4 hours ago expires.
		for (int i = 0; i < arrlist.size(); i++) {
			RidecepBean bean = arrlist.get(i);
			workId = bean.getWorkId();
			Long dbwhen = bean.getWhen();
			boolean isReserve = bean.isReserve();	
			//若為送出後三小時，默認留言過期
			if ((new Date(System.currentTimeMillis()).getTime()) - dbwhen > 3*60*60*1000 && !isReserve) {
				db.updateWorkStateAndCommentStateWhere(workId, "6" , "Y");   //6過期
				isExpire = true;
			}					
		}
		
		ArrayList<RidecepBean> notWriteList = db.getRidecepAndNotWriteList();
		String commentState;			
		for (int i = 0; i < notWriteList.size(); i++) {
			RidecepBean bean = notWriteList.get(i);				
			workId = bean.getWorkId();
			commentState = bean.getCommentState();
			Long dbwhen = bean.getWhen();					
			// Rides still waiting for a comment ("N") expire after 30 minutes (1,800,000 ms) in
			// the same way.
			if("N".equals(commentState)){
				//若為送出後三十分鐘，默認留言過期
				if ((new Date(System.currentTimeMillis()).getTime()) - dbwhen > 30*60*1000) {
					db.updateWorkStateAndCommentStateWhere(workId, "6" , "Y");   //6過期
					isExpire = true;
				}
			}					
		}
		// The list is read again only when something expired, so the emptiness check sees the
		// updated state.
		if(isExpire)
			arrlist = db.getWorkIdList();
		if(arrlist.size() == 0){ //無未留言 無支付訂單過期allowUse值為true
			mCtx.mInDispatchBean.mAllowUse = true;
		}
		db.close();
		
		// 從 mLoginResp 設定回 mBusiness資料
		mCtx.webService.mBusiness  = mCtx.webService.mLoginResp.mBusiness;
		// 設定 mBusiness1
		mCtx.webService.mBusiness1 = mCtx.webService.mLoginResp.mBusiness1;
		
		// Fresh dispatch objects are created. Each index comes from the string stored in
		// BusSetting. A missing key is seeded with its default, "1" for business and "0" for
		// payment and condition, and that default is used.
		mCtx.mTmp.mDispatchInfo = new DispatchInfo();
		mCtx.mTmp.mDispatchInfo1 = new DispatchInfo1();
		if(busSetting.getString("mBusinessIndex", "").length()>0){
			mCtx.mTmp.mDispatchInfo.mBusinessIndex = Integer.parseInt(busSetting.getString("mBusinessIndex", "0"));
		}else{
			busSetting.edit().putString("mBusinessIndex", "1").commit();
			mCtx.mTmp.mDispatchInfo.mBusinessIndex = 1;
		}	
		
		if(busSetting.getString("mBusinessIndex1", "").length()>0){
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex = Integer.parseInt(busSetting.getString("mBusinessIndex1", "0"));
		}else{
			busSetting.edit().putString("mBusinessIndex1", "1").commit();
			mCtx.mTmp.mDispatchInfo1.mBusinessIndex = 1;
		}	
		
		if(busSetting.getString("mPayMethodIndex", "").length()>0){
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex = Integer.parseInt(busSetting.getString("mPayMethodIndex", "0"));
		}else{
			busSetting.edit().putString("mPayMethodIndex", "0").commit();
			mCtx.mTmp.mDispatchInfo.mPayMethodIndex = 0;
		}
		
		if(busSetting.getString("mPayMethodIndex1", "").length()>0){
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex = Integer.parseInt(busSetting.getString("mPayMethodIndex1", "0"));
		}else{
			busSetting.edit().putString("mPayMethodIndex1", "0").commit();
			mCtx.mTmp.mDispatchInfo1.mPayMethodIndex = 0;
		}
		
		if(busSetting.getString("mConditionIndex", "").length()>0){
			mCtx.mTmp.mDispatchInfo.mConditionIndex = Integer.parseInt(busSetting.getString("mConditionIndex", "0"));
		}else{
			busSetting.edit().putString("mConditionIndex", "0").commit();
			mCtx.mTmp.mDispatchInfo.mConditionIndex = 0;
		}
		
		if(busSetting.getString("mConditionIndex1", "").length()>0){
			mCtx.mTmp.mDispatchInfo1.mConditionIndex = Integer.parseInt(busSetting.getString("mConditionIndex1", "0"));
		}else{
			busSetting.edit().putString("mConditionIndex1", "0").commit();
			mCtx.mTmp.mDispatchInfo1.mConditionIndex = 0;
		}
		
		mCtx.mbrProfile = mCtx.webService.mEditResp.mProfile;
		mCtx.mbrAddr    = mCtx.webService.mEditResp.mAddrs;
		
		// The phone returned by the server is saved first; it is overwritten below by the entered
		// phone.
		getSharedPreferences("PickTeam", MODE_PRIVATE).edit().
				putString("phone", mCtx.webService.mLoginResp.mPhone).
				commit();
		
		mCtx.webService.mPhone = mCtx.webService.mLoginResp.mPhone;
		
		// The app keeps the server's phone and the profile password. The B002 copies take the
		// entered phone.
		mCtx.phone = mCtx.webService.mLoginResp.mPhone;
		mCtx.password = mCtx.webService.mEditResp.mProfile.mPws; 
		mCtx.phoneB002 = phone;
		mCtx.passwordB002 = mCtx.password;

		String info = mCtx.webService.mLoginResp.mInfo;
		// An info text is shown as an alert. Its OK button opens Main only when no URL follows;
		// with a URL the web page below is opened anyway.
		if (info != null) {
			resultOkAfterAlert = true; 
			JDialog.showDialog(this, "系統訊息", info, "確定", null,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mCtx.webService.mLoginResp.mUrl == null) {
							mCtx.loginOk = true;
							startActivity(new Intent(Login3.this, Main.class));
							finish();
						}
					}
				}, false, null);
		}
		
		String phoneEnc = mCtx.webService.mLoginResp.mPhoneEnc;
		// An empty or missing encoded phone falls back to the entered phone; the masked phone
		// below does the same.
		phoneEnc = (phoneEnc == null || phoneEnc.compareTo("") == 0) ? phone : phoneEnc;
		mCtx.phoneEnc = phoneEnc;
		
		String phoneMasked = mCtx.webService.mLoginResp.mPhoneMasked;
		phoneMasked = (phoneMasked == null || phoneMasked.compareTo("") == 0) ? phone : phoneMasked;
		mCtx.phoneMasked = phoneMasked;
		
		// All account values are stored together and the account is marked registered, which later
		// auto-login relies on.
		getSharedPreferences("PickTeam", MODE_PRIVATE).edit().
				putString("lastLogin", group).
				putString("phone", phone).
				putString("phoneEnc", phoneEnc).
				putString("phoneMasked", phoneMasked).
				putString("phoneB002", phone).
				putString("password", mCtx.password).
				putString("passwordB002", mCtx.password).
				putBoolean("registed", true).
				commit();
		mCtx.setAccount_phone(phone);
		mCtx.setAccount(phoneEnc); 
		mCtx.setPartial_id(phoneMasked);

        String mbcUrl=mCtx.webService.mLoginResp.mMbcUrl;
        // A server-supplied base URL replaces TwitterRestClient's static value and is kept in
        // "UserData"; the info URL below is handled the same way.
        if(mbcUrl!=null){
            getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("mbc_url", mbcUrl).commit();
            TwitterRestClient.BASE_URL=mbcUrl;
            Log.e(TAG, "mbc_url "+mbcUrl);
        }
        String mbcInfoUrl=mCtx.webService.mLoginResp.mMbcInfoUrl;
        if(mbcInfoUrl!=null){
            getSharedPreferences("UserData", MODE_PRIVATE).edit().putString("mbc_info_url", mbcInfoUrl).commit();
            TwitterRestClient.Web_URL=mbcInfoUrl;
            Log.e(TAG, "mbc_info_url "+mbcInfoUrl);
        }

		// Without a URL and without an alert, Main opens now. With a URL the page is shown here,
		// and loginOk lets Back finish with RESULT_OK.
		if (mCtx.webService.mLoginResp.mUrl == null) {
		    if(!resultOkAfterAlert) {
			   mCtx.loginOk = true;
			   Intent intent = new Intent(this, Main.class);
				Log.i(TAG, "will go dispatch");
			   startActivity(intent);
			   finish();
		    }
		} else {
			loginOk = true;
			tabId = WEB_VIEW;
			activateView();
			showWebView(mCtx.webService.mLoginResp.mUrlTitle, mCtx.webService.mLoginResp.mUrl);
		}
	}
    
	/**
	 * When the device cannot dial, PhoneState's message is shown. Otherwise the number is
	 * remembered in dialStr and the message prepared by dialConfirmation is shown.
	 */
	public void doDialAction(String phone) {
		PhoneState phoneState = new PhoneState();//電話狀態
		if (!phoneState.capableToDial(mCtx, false)) {  
			//電話播號狀態判斷
			JDialog.showMessage(this, phoneState.mTitle, phoneState.mMessage);
		} else {
			this.dialStr = phone;
			phoneState.dialConfirmation(phone);
			//電話狀態的提示視窗
			JDialog.showMessage(this, phoneState.mTitle, phoneState.mMessage);
		}	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void showWebView(String url_title, String url) {
		WebView wv = (WebView)findViewById(R.id.webview);
		WebSettings ws = wv.getSettings();
		
		final class MyWebChromeClient extends WebChromeClient {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Log.d(TAG, message);
				result.confirm();
				return true;
			}
		}
		MyWebChromeClient wcc = new MyWebChromeClient();
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Store links are handed to an ACTION_VIEW intent and not loaded here. The three
				// server prefixes return false, so the WebView loads them itself. Every other URL
				// returns true, so the WebView does not load it.
				boolean nextLoading = true;
				Log.i(TAG, "anchor '" + url + "' is clicked");
				if (url.startsWith("market://market.android.com/details?id=") 
						|| url.startsWith("market://details?id=")
						|| url.startsWith("market://market.android.com/search?q=pname:")
						|| url.startsWith("market://search?q=pname:")) 
				{
					Log.i(TAG, "start activity for " + url);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					nextLoading = true;
				} else if (url.startsWith("http://203.0.113.1:8086/") 
						|| url.startsWith("http://ap.host.example:8086/")
						|| url.startsWith("http://203.0.113.2:8086/"))  
				{
					nextLoading = false;
				}
				return (nextLoading); 
			}
		};
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(true);
		// The page is always fetched fresh instead of from cache.
		ws.setCacheMode(ws.LOAD_NO_CACHE);
		wv.setWebViewClient(wvc);
		wv.setWebChromeClient(wcc);
		
		// Exposes clickOnAndroid to pages as "demo". It calls the page's wave() on the main thread
		// through mHandler, and is added only on API 17 and later.
		final class JavaScriptInterface {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {
					public void run() {
						wv.loadUrl("javascript:wave()");
					}
				});
			}
		}
		/** Expose clickOnAndroid to JavaScript */		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
		}
		
		// A null or empty URL keeps whatever the WebView already shows; only the title is updated.
		if (url != null && url.length() > 0) 
		{
			wv.loadUrl(url);
		}
		
		String s;
		// A missing title falls back to "最新消息".
		if (url_title == null) 
			s = "最新消息";
		else 
			s = url_title;
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(s);
	}

	private void loginDialog()
	{
	    // A dialog shown on a finishing activity would have no valid window, so none is created.
	    if (isFinishing()) return;
		
		// The text and button label come from server prompts stored by setMsg, or defaults.
		// Cancelling only closes the dialog; the login reply is still processed when it arrives.
		mAuthDialog = JDialog.showDialog(this, 
				"提示訊息", 
				getPreferences(MODE_PRIVATE).getString("prompt", "登入連線中...."), 
				getPreferences(MODE_PRIVATE).getString("abort_btn", "取消登入"), 
				null, 
				new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						mAuthDialog.dismiss();
						mAuthDialog = null;
					}
				}, 
				false, null);
	}
	
	/**
	 * Copies the server's prompt texts into this activity's preferences. They become the texts
	 * later read with built-in defaults. If anything throws, for example with no error object,
	 * commit is never reached and the old values stay.
	 */
	private void setMsg(){
		//系統表單的訊息更新
		try{
			getPreferences(MODE_PRIVATE).edit().
			putString("prompt", mCtx.webService.mCmdError.prompt).
			putString("abort_btn", mCtx.webService.mCmdError.abort_btn).
			putString("retry_dur", mCtx.webService.mCmdError.retry_dur).
			putString("retry_max", mCtx.webService.mCmdError.retry_max).
			putString("sms_help", mCtx.webService.mCmdError.sms_help).
			putString("sms_prompt", mCtx.webService.mCmdError.sms_prompt).
			putString("sms_abort_btn", mCtx.webService.mCmdError.sms_abort_btn).
			putString("sms_retry_first", mCtx.webService.mCmdError.sms_retry_first).
			putString("sms_retry_dur", mCtx.webService.mCmdError.sms_retry_dur).
			putString("sms_retry_max", mCtx.webService.mCmdError.sms_retry_max).
			putString("first_sim",mCtx.webService.mCmdError.first_sim).
			putString("prompt_phone",mCtx.webService.mCmdError.prompt_phone).
			putString("first_no_binding_prompt", mCtx.webService.mCmdError.first_no_binding_prompt).
			putString("prompt_new_sim", mCtx.webService.mCmdError.prompt_new_sim).
			putString("prompt_no_sim", mCtx.webService.mCmdError.prompt_no_sim).
			putString("mSmsPhonI", mCtx.webService.mCmdError.mSmsPhonI).
			putString("upgrade_no_sim", mCtx.webService.mCmdError.upgrade_no_sim).
			commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Returns true on error after showing a message. Fewer than 10 characters is rejected. Exactly
	 * 10 must start with "09", so "0912345678" passes and "0212345678" fails. More than 10 must
	 * start with "+". On success the number is stored in both phone and mCtx.phone.
	 */
	private boolean invalidLoginEntries() 
	{
		boolean hasErr = true;
		EditText ed3 = (EditText) findViewById(R.id.etPhoneNum);
		String v3;
		
		if ( ed3 == null ) {
			v3 = "";
		} else {
			v3 = ed3.getText().toString().trim();
		}
		
		if ( v3.length() == 0 || v3.length() < 10 ) {
				JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
		} else {
			// 10 碼需以 09 開頭
			if (v3.length() == 10) {
				String vv = v3.substring(0, 2);
				if (!vv.equals("09")) {
					JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
					return (hasErr);
				}
			}
			
			// 超過 10 碼需以 + 開頭 (國際區碼)
			if (v3.length() > 10) {
				String vv = v3.substring(0, 1);
				if (!vv.equals("+")) {
					JDialog.showMessage(this, "提示訊息", mCtx.getString(R.string.empty_phone));
					return (hasErr);
				}
			}

			hasErr = false;
			phone = mCtx.phone = v3;
			password = mCtx.password; // as autologin
			mCtx.cbRemember = true;
		}
		return  hasErr;
	}	
	
	/**
	 * Sends a "log" command carrying the given tag through TaxiService.
	 */
	private void doLog(String log) {
		Bundle b = new Bundle();
		b.putString("log", log);
		TaxiService.tagCommand(b, "request", "log");
		TaxiService.actionCommand(getBaseContext(), b);
	}
}
