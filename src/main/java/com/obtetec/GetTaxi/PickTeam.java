/*
 * Acts as the launcher screen: it loads saved account state into the shared TaxiApp object,
 * detects a changed SIM by comparing a device-derived UUID, and then either hands off to another
 * installed app named by a deep link or by extras, or opens a login screen. Login and dispatch
 * results come back through onActivityResult, which starts Main after a good login and falls back
 * to launchLoginActivity when the login state is gone. onPause and onSaveInstanceState write the
 * same ctx fields back, blanking phone and password unless ctx.cbRemember is set.
 * launchLoginActivity chooses Login, Login2 or Login3 from SIM, airplane-mode and saved-phone
 * state.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.ws.WsUtil;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.SetResolution;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PickTeam extends Activity
{ 
	
	public static final String TAG = "PickTeam";
	/**
	 * Request code for the Login, Login2 and Login3 screens; onActivityResult tells the two flows
	 * apart by this value and DISPATCH_ACTION.
	 */
	public static final int LOGIN_ACTION = 1;
	/**
	 * Request code for Main; onActivityResult starts Main again with this code while the login is
	 * still valid.
	 */
	public static final int DISPATCH_ACTION = 2;
	public static final int DLG_CONFIRM_TEXT = 0;
	public static final int DLG_ALERT = 1;
	public static final int DLG_CONFIRM_DIAL = 2;

	/**
	 * Created on the main thread during construction, so posted runnables run on the UI thread
	 * after the current callback returns; every path that opens login from onCreate or from a
	 * dialog click goes through this handler.
	 */
	private Handler mOpen = new Handler();
	private TaxiApp ctx = null;
    public String dialStr = null;
	public String pkgName;
	/**
	 * Read in onCreate for the SIM serial and line number, and again in launchLoginActivity to
	 * tell a missing SIM apart from lost service.
	 */
	public TelephonyManager tm;
	
	/**
	 * Set only in onCreate when a stored uuid exists, the new uuid differs and a SIM serial is
	 * readable; it selects the new-SIM prompt branch further down.
	 */
	private boolean isNewSim = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 設定螢幕顯示像素
        SetResolution setResolution = new SetResolution();
        setResolution.getResolution(PickTeam.this);
        
        setContentView(R.layout.pick_team);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tm = (TelephonyManager) PickTeam.this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        ctx = (TaxiApp) getApplicationContext();
        // Every value comes from this activity's private preferences, the same file onPause writes
        // back, so each default only applies before the first save.
        ctx.group = getPreferences(Activity.MODE_PRIVATE).getString("group", "B002");
        ctx.phone   = getPreferences(Activity.MODE_PRIVATE).getString("phone", "");
        ctx.password   = getPreferences(Activity.MODE_PRIVATE).getString("password", "");
        ctx.phoneB002= getPreferences(Activity.MODE_PRIVATE).getString("phoneB002", "");
        ctx.passwordB002   = getPreferences(Activity.MODE_PRIVATE).getString("passwordB002", "");
        ctx.handle   = getPreferences(Activity.MODE_PRIVATE).getString("handle", "");
        ctx.outPrefix= getPreferences(Activity.MODE_PRIVATE).getString("outPrefix", "");
        ctx.history_date = getPreferences(Activity.MODE_PRIVATE).getBoolean("history_date", true);
		
        ctx.mEnterpriseId = getPreferences(Activity.MODE_PRIVATE).getString("enterprise_id", "");
        ctx.enterprise_count   = getPreferences(Activity.MODE_PRIVATE).getInt("enterprise_count", 0);
        // When no retry time was ever stored, the current time is used.
        ctx.enterprise_retry = new Date(getPreferences(Activity.MODE_PRIVATE).getLong("enterprise_retry", new Date().getTime()));
        
        ctx.isDiscount = getPreferences(MODE_PRIVATE).getBoolean("isDiscount", false);
        
        ctx.uuid = getPreferences(Activity.MODE_PRIVATE).getString("uuid", "");
        
        // -1 means the value was never saved; on first run the current time is stored, so later
        // launches keep that first reference date.
        long lhr = getPreferences(Activity.MODE_PRIVATE).getLong("history_reference_date", -1);
        Log.e(TAG, "history_reference_date " + lhr);
        if (lhr != -1)
        {
	        ctx.historyReferenceDate = new Date(lhr);
        }
        else
        {
        	ctx.historyReferenceDate = new Date();
        	lhr = ctx.historyReferenceDate.getTime();
        	getPreferences(Activity.MODE_PRIVATE).edit().putLong("history_reference_date", lhr).commit();
        }
        // Cleared on every create; only the SIM-removed branch of launchLoginActivity sets it back
        // to true.
        ctx.autoLogin = false;
        pkgName = this.getClass().getPackage().getName();  
        
        // Runs only while ctx.webService is unset, so the UUID check, the version lookup and the
        // device string are done once per TaxiApp instance, not on every create.
        if (ctx.webService == null)
        {
        	WsUtil.setUrl(TaxiApp.url);
        	ctx.webService = new WebService();
        	ctx.webService.setContext(ctx);
        	
        	// generate uuid
        	String uuid = generateUuid(this.getContentResolver(), this.getBaseContext());
        	// An empty stored uuid means first run, so the new value is just saved; a differing
        	// value with a SIM present is treated as a new SIM.
        	if (!ctx.uuid.equals(""))
        	{
        		// uuid 變了且有 SIM 卡：視為換了 SIM 卡，清除已存的帳號密碼與信用卡資料，強制重新登入
        		if (!uuid.equals(ctx.uuid) && tm.getSimSerialNumber() != null)
        		{
        			ctx.uuid = uuid;
        			getPreferences(Activity.MODE_PRIVATE).edit()
        					.putString("uuid", uuid)
        					.putString("phone", "")
        					.putString("phoneB002", "")
        					.putString("password", "")
        					.putString("passwordB002", "")
        					.putString("mRegistrationId", "")
        					.commit();
					ctx.phone = "";
					ctx.phoneB002 = "";
					ctx.password = "";
					ctx.passwordB002 = "";

        			// isInit is worked out again further down from the saved phone and lastLogin,
        			// so this value does not decide the login screen by itself.
        			ctx.isInit = true;
        			isNewSim = true;
        			
            		// 把chgDateTime清空
            		getSharedPreferences("UserData", Activity.MODE_PRIVATE).edit()
						.putString("chgDateTime", "")
						.commit();
            		
        			// 清除creditCard
        			PayDB mPayDB = new PayDB(this);
        			mPayDB.open();
        			mPayDB.deleteCreditCard();
        			mPayDB.close();
        			
        		}
        	} else {
        		ctx.uuid = uuid;
        		getPreferences(Activity.MODE_PRIVATE).edit()
        				.putString("uuid", uuid)
        				.commit();
        	}
        	
        	// If the package lookup throws, the version falls back to code "1" and name "1.0", so
        	// both fields are always non-null.
        	try 
        	{
              Log.i(TAG, "package name = " + pkgName);
              PackageInfo pInfo = getPackageManager().getPackageInfo(this.getClass().getPackage().getName(),
                            PackageManager.GET_META_DATA);
              ctx.mVersionCode = Integer.toString(pInfo.versionCode);
              ctx.mVersionName = pInfo.versionName;
        	} catch (Exception e)
        	{
        		ctx.mVersionCode = "1";
        		ctx.mVersionName = "1.0";
        	}
	  	   	   
        	String phone = tm.getLine1Number(); 
        	if (phone == null) phone = "(null)";
        	
        	// Tab-separated fields in the order platform, model, OS name, OS release and line
        	// number, with "(null)" when the number can't be read; the same string is copied into
        	// the web service.
        	ctx.mDevString = String.format("android\t%s\t%s\t%s\t%s", Build.MODEL, "Android OS", Build.VERSION.RELEASE, phone);
        	ctx.webService.mDevString = ctx.mDevString;
        }
        ctx.dontDirectLogin = false;
        
        // First-run state: true only when there is no saved phone and no lastLogin entry in the
        // "PickTeam" shared preferences.
        if (ctx.phone.length() == 0 && getSharedPreferences("PickTeam", Activity.MODE_PRIVATE).getString("lastLogin", "").length() == 0)
        	ctx.isInit = true;
        else 
        	ctx.isInit = false;
        
        clearNotification();
        
        // Any exception in this block, including the deliberate throws below, lands in the catch,
        // which posts launchLoginActivity; throwing is the way out to the login screen.
        try
        {
        	// Deep-link query keys: lat, lng and address fill the dispatch bean; t is the package
        	// to hand off to; s, p and a are shop, product and sales ids; v is a page target; n is
        	// a coupon number.
        	Uri uri = getIntent().getData();
        	if (uri != null)
        	{
        		ctx.mInDispatchBean.call_lat = uri.getQueryParameter("lat");
         		ctx.mInDispatchBean.call_lng = uri.getQueryParameter("lng");
         		ctx.mInDispatchBean.call_address = uri.getQueryParameter("address");
         		ctx.mTmpPayBean.target = uri.getQueryParameter("t");
         		ctx.mTmpPayBean.shopId = uri.getQueryParameter("s");
         		ctx.mTmpPayBean.productId = uri.getQueryParameter("p");
         		ctx.mTmpPayBean.salesId = uri.getQueryParameter("a");
         		
         		ctx.mTmpPageBean.target = uri.getQueryParameter("v");
         		// The short code "CP" is mapped to the full page name that is stored in
         		// mTmpPageBean.target.
         		if ("CP".equals(ctx.mTmpPageBean.target)) {
         			ctx.mTmpPageBean.target = "PayCouponMgrEnable";
         		}
         		ctx.mTmpPageBean.couponNum = uri.getQueryParameter("n");
        	}
        	// A target package, from this link or left in ctx earlier, means handing off to that
        	// app instead of logging in here.
        	if (ctx.mTmpPayBean.target!=null) {
        		if(ctx.phone.length() == 0)
            	{
        			// With no saved phone the handoff can't carry a number, so the flag is set and
        			// the throw goes to login instead.
        			ctx.mTmp.isPhoneEmpty = true;
            		throw new Exception();
            	}
        		
            	// When no location is available, a fixed pair of coordinates is sent instead.
            	Location mLoc = UiHelper.getLocation(this);
            	String lat;
            	String lng;
            	if(mLoc != null)
            	{
            		lat = String.valueOf(mLoc.getLatitude());
            		lng = String.valueOf(mLoc.getLongitude());
            	}else{
            		lat = "25.034727";
            		lng = "121.521622";
            	}
            	String activityStr = "";
       			// activityInfo is a JSON object only when a shop id was given, for example s=12,
       			// p=3, a=7 gives an object with shopId "12", productId "3" and salesId "7";
       			// otherwise it stays the empty string.
       			try {
       				if (ctx.mTmpPayBean.shopId != null) {
       					JSONObject activity = new JSONObject();
       					activity.put("shopId", ctx.mTmpPayBean.shopId);
       					activity.put("productId", ctx.mTmpPayBean.productId);
       					activity.put("salesId", ctx.mTmpPayBean.salesId);
       					activityStr = activity.toString();
       				}
       			} catch (JSONException e1) {
       				e1.printStackTrace();
       			}
       					
       					Intent intent = new Intent();
       					PackageManager packageManager = getPackageManager();
       					// The launch intent is looked up by the target package name taken from the
       					// link.
       					intent = packageManager.getLaunchIntentForPackage(ctx.mTmpPayBean.target);
       					intent.addCategory(Intent.CATEGORY_LAUNCHER);
       					
       					Bundle bundle = new Bundle();
       					bundle.putString("phoneNum", ctx.phone);
       					bundle.putString("lat", lat);
       					bundle.putString("lng", lng);
       					bundle.putString("drive", "android");
       					bundle.putString("updateInfo", "false");
       					bundle.putString("creditcardinfo", UiHelper.getCardInfo(this));
       					bundle.putString("activityInfo", activityStr);
       					
       					intent.putExtras(bundle);
       					// This screen finishes right after starting the other app, so pressing
       					// Back there does not come back here.
       					startActivity(intent);
       					finish();
        	}
        	else if (this.getIntent().getExtras()!=null)
        	{
    			// Same handoff as the deep-link branch, but t, s, p and a come from the intent
    			// extras.
    			Bundle b = this.getIntent().getExtras();
    			
    			// 讀取 t, s, p, a 參數
            	String tmp1 = b.getString("t").trim() == null ? "" : b.getString("t").trim();
            	String tmp2 = b.getString("s").trim() == null ? "" : b.getString("s").trim();
            	String tmp3 = b.getString("p").trim() == null ? "" : b.getString("p").trim();
            	String tmp4 = b.getString("a").trim() == null ? "" : b.getString("a").trim();
            	
        		// An empty t means there is nothing to hand off to, and the throw below goes to
        		// login.
        		if (tmp1.length()!=0)
        		{
	            	if(ctx.phone.length() == 0)
	            	{
	            		ctx.mTmp.isPhoneEmpty = true;
	            		throw new Exception();
	            	}
            		
	            	Location mLoc = UiHelper.getLocation(this);
	            	String lat;
	            	String lng;
	            	if(mLoc != null)
	            	{
	            		lat = String.valueOf(mLoc.getLatitude());
	            		lng = String.valueOf(mLoc.getLongitude());
	            	}else{
	            		lat = "25.034727";
	            		lng = "121.521622";
	            	}
	            	String activityStr = "";
	           			try {
	           				if (tmp2.length() != 0) {
	           					JSONObject activity = new JSONObject();
	           					activity.put("shopId", tmp2);
	           					activity.put("productId", tmp3);
	           					activity.put("salesId", tmp4);
	           					activityStr = activity.toString();
	           				}
	           			} catch (JSONException e1) {
	           				e1.printStackTrace();
	           			}
	           				
	       					Intent intent = new Intent();
	       					PackageManager packageManager = getPackageManager();
	       					intent = packageManager.getLaunchIntentForPackage(tmp1);
	       					intent.addCategory(Intent.CATEGORY_LAUNCHER);
	       					
	       					Bundle bundle = new Bundle();
	       					bundle.putString("phoneNum", ctx.phone);
	       					bundle.putString("lat", lat);
	       					bundle.putString("lng", lng);
	       					bundle.putString("drive", "android");
	       					bundle.putString("updateInfo", "false");
	       					bundle.putString("creditcardinfo", UiHelper.getCardInfo(this));
	       					bundle.putString("activityInfo", activityStr);
	       					
	       					intent.putExtras(bundle);
	       					startActivity(intent);
	       					finish();
        		}
        		else
        		{
        			throw new Exception();
        		}
        	}
        	else if (isNewSim)
        	{
            	// SIM 卡門號更改時，登入前先顯示提示（提示文字可由 preference 設定）
            	JDialog.showDialog(PickTeam.this, "提示訊息",
            			getPreferences(Activity.MODE_PRIVATE).getString("prompt_new_sim", "您的手機SIM卡門號有更改，需重新註冊。"), "繼續", null,
            			new DialogInterface.OnClickListener() {
            			
            			@Override
            			public void onClick(DialogInterface arg0, int arg1) {
                    	PickTeam.this.mOpen.post(new Runnable() {
                            public void run() {
                            	PickTeam.this.launchLoginActivity();
                            }
                        });
            			}
		            },
		            false, null, -1);
        	}
            else
            {
                // Plain launch with no link, no extras and no SIM change.
                mOpen.post(new Runnable() {
                    public void run() { PickTeam.this.launchLoginActivity(); }
                });
            }
        }
        catch(Exception e)
        {
        	mOpen.post(new Runnable() {
                public void run() { PickTeam.this.launchLoginActivity(); }
            });
        }
    }
    
    /**
     * Calls cancelAll first, then cancels tags 0, 1 and 2 of the package tag one by one, each in
     * its own try, so a failure on one id does not stop the others.
     */
    private void clearNotification()
    {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	nm.cancelAll();
    	try {
    		nm.cancel("com.obtetec.GetTaxi", 0);
    	} catch (Exception e) {}
    	try {
    		nm.cancel("com.obtetec.GetTaxi", 1);
    	} catch (Exception e) {}
    	try {
    		nm.cancel("com.obtetec.GetTaxi", 2);
    	} catch (Exception e) {}
    }
    
	/**
	 * Receives an intent delivered to the running instance; setIntent makes later getIntent calls
	 * return it, "push" only clears notifications, "bonus" reopens login, and any other value is
	 * ignored.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		Log.e(TAG, "PickTeam onNewIntent " + intent);
		Bundle b = intent.getExtras();
		Log.e(TAG, "PickTeam b " + b);
		if (b != null)
		{
			String notification = b.getString("notification");
			setIntent(intent);
			
			Log.e(TAG, "notification " + notification);
			
			if ("push".equals(notification))
			{
				clearNotification();
			}
			else if ("bonus".equals(notification))
			{
				this.launchLoginActivity();
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		TaxiApp.fgDispatchOnResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		TaxiApp.fgDispatchOnPause(this);
		// Without "remember", phone and password are blanked before saving, so the next onCreate
		// loads empty credentials.
		if (!ctx.cbRemember)
        {
        	ctx.password = "";
        	ctx.phone = "";
        }
		// The B002 fields always copy the main phone and password here, so both stored pairs end
		// up the same.
		ctx.phoneB002 = ctx.phone;
		ctx.passwordB002 = ctx.password;
        getPreferences(Activity.MODE_PRIVATE).edit()
                                .putString("group", ctx.group)
                                .putString("phone", ctx.phone)
                                .putString("password", ctx.password)
                                .putBoolean("isDiscount", ctx.isDiscount)
                                .putString("handle", ctx.handle)
                                .putString("phoneB002", ctx.phoneB002)
                                .putString("passwordB002", ctx.passwordB002)
                                .putString("outPrefix", ctx.outPrefix)
                                .putString("autologin", (ctx.autoLogin ? "1":"0"))
                                .putString("enterprise_id", ctx.mEnterpriseId)
                                .putInt("enterprise_count", ctx.enterprise_count)
                                .putLong("enterprise_retry", ctx.enterprise_retry.getTime())
                                .commit();
	}
	
	/**
	 * Does the same blanking and mirroring of the ctx fields as onPause, but writes them into
	 * outState instead of preferences.
	 */
	@Override
	protected void onSaveInstanceState (Bundle outState) 
	{
		outState.putString("group", ctx.group);
		if (!ctx.cbRemember)
		{
			ctx.password = "";
			ctx.phone = "";
		}
		
		ctx.phoneB002 = ctx.phone;
		ctx.passwordB002 = ctx.password;
		outState.putString("phone", ctx.phone);
		outState.putString("password", ctx.password);
		outState.putBoolean("isDiscount", ctx.isDiscount);
		outState.putString("phoneB002", ctx.phoneB002);
		outState.putString("passwordB002", ctx.passwordB002);
		outState.putString("handle",   ctx.handle);
		outState.putString("outPrefix",ctx.outPrefix);
        outState.putString("autologin", (ctx.autoLogin ? "1":"0"));
        outState.putString("enterprise_id", ctx.mEnterpriseId);
        outState.putInt("enterprise_count", ctx.enterprise_count);
        outState.putLong("enterprise_retry", ctx.enterprise_retry.getTime());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// LOGIN_ACTION: cancel saves a few fields and closes the app; RESULT_OK counts only when
		// mLastError is 0, and any other result leaves this screen as it is.
		if (requestCode == LOGIN_ACTION) 
		{
			if (resultCode == RESULT_CANCELED) // Login was canceled, so exit this App
			{
				Log.i("GT", "LOGIN_ACTION is canceled");
				getPreferences(Activity.MODE_PRIVATE).edit()
                    .putString("group", ctx.group)
                    .putString("phone", ctx.phone)
                    .putString("password", ctx.password)
                    .putBoolean("isDiscount", ctx.isDiscount)
                    .commit();
				
				finish();
			}
			else if ((resultCode == RESULT_OK)&&(ctx.webService.mLastError == 0))//If Login Success will be turned "RESULT_OK"
			{
				// loginOk is checked when Main returns, to decide between reopening Main and
				// logging in again.
				ctx.loginOk = true;
				if (data == null) 
				{
					Intent i2 = new Intent(this, Main.class);
					startActivityForResult(i2, DISPATCH_ACTION);
				}
				else
				{
					Intent i2 = new Intent(this, Main.class);
					startActivityForResult(i2, DISPATCH_ACTION);
				}
			}
		} 
		else if (requestCode == DISPATCH_ACTION) 
		{
			if (resultCode == RESULT_CANCELED) 
			{
				getPreferences(Activity.MODE_PRIVATE).edit()
				    .putString("group", ctx.group)
				    .putString("phone", ctx.phone)
				    .putString("password", ctx.password)
					.putBoolean("isDiscount", ctx.isDiscount)
				    .commit();
				finish();
			}
			else if (ctx.loginOk && ctx.webService != null && ctx.webService.mLoginResp != null)
			{
				Intent i2 = new Intent(this, Main.class);
				Log.i(TAG, "will go dispatch");
				startActivityForResult(i2, DISPATCH_ACTION);
			}
			else
			{
				launchLoginActivity();
			}
		} 
	}

	
	/**
	 * The branches are tried in order. For example, airplane mode on with a saved phone and a
	 * readable SIM serial takes the first; airplane mode off, no SIM, a saved phone and
	 * isLoginAgain false takes the Login3 branch; no SIM and no saved phone takes Login2;
	 * everything else opens Login.
	 */
	private void launchLoginActivity()
	{
		PhoneState phoneState = new PhoneState();
    	// Precedence is ((cannot dial and no SIM) or airplane mode), and only then the saved phone
    	// and a non-null SIM serial are required.
    	if ((!phoneState.capableToDial(ctx, false) && !phoneState.haveSim(ctx, false) || UiHelper.isAirplaneModeOn(ctx))
    			&& ctx.phone.length() != 0 && tm.getSimSerialNumber() != null) // for "not in the service area" or completely no phone service
       	{
    		
    		String prompt = 	getPreferences(Activity.MODE_PRIVATE).getString("first_no_binding_prompt",
    				"您手機可能在飛航模式、或沒SIM卡、或超出服務區，如您已修改本機通訊設定，可按『重試』。\n\n如需其他手機認證，請按『繼續』");

    		// The first button sets isInit and opens Login2 for another phone; the second posts
    		// this method again to recheck the phone state.
    		JDialog.showDialog(PickTeam.this, "提示訊息", prompt,
    				"繼續", "重來",
    	            new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		ctx.isInit = true;
            		    startActivityForResult(new Intent(PickTeam.this, Login2.class), LOGIN_ACTION);
                	}
    			},
    			true,
                new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                	PickTeam.this.mOpen.post(new Runnable() {
                        public void run() { PickTeam.this.launchLoginActivity(); }
                    });
        			}
	            }
    		); 

    	}
    	else if (!phoneState.haveSim(ctx, false) && !UiHelper.isAirplaneModeOn(ctx) && ctx.phone.length() != 0 && tm.getSimSerialNumber() == null && !(ctx.isLoginAgain)) // SIM is removed
    	{
    		// The SIM-removed case with no repeat login: autoLogin is turned on and Login3 is
    		// used.
    		ctx.autoLogin = true;
    		ctx.IsSimExist = false;

    	    startActivityForResult(new Intent(this, Login3.class), LOGIN_ACTION);
    	}
   		else if (!phoneState.haveSim(ctx, false) && !UiHelper.isAirplaneModeOn(ctx) && ctx.phone.length() != 0 && tm.getSimSerialNumber() == null && (ctx.isLoginAgain == true)) // null SIM
    	{
    		// Same state, but isLoginAgain is set, so autoLogin is left off and Login2 is used.
    		ctx.autoLogin = false;

    	    startActivityForResult(new Intent(this, Login2.class), LOGIN_ACTION);
    	}
    	else if (!phoneState.haveSim(ctx, false) && ctx.phone.length() == 0)
    	{
    		ctx.IsSimExist = false;
    		startActivityForResult(new Intent(this, Login2.class), LOGIN_ACTION);
    	}
    	else
    	{
    		startActivityForResult(new Intent(PickTeam.this, Login.class), LOGIN_ACTION);
    	}
	}

    /**
     * Builds the UUID from the ANDROID_ID hash as the high 64 bits and, for the low 64 bits, the
     * device id hash shifted into the upper half OR'ed with the hash of line number plus SIM
     * serial; a null source becomes "". Because the SIM serial and number feed the low bits, a SIM
     * swap changes the result, and onCreate relies on that change to detect a new SIM.
     */
    public static String generateUuid(ContentResolver rsv, Context ctx) {
    	TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	String tmDevice, tmSerial, tmPhone, androidId;
    	
    	tmDevice = tm.getDeviceId();
    	if (tmDevice == null) tmDevice = "";
    	
    	tmSerial = tm.getSimSerialNumber();
    	if (tmSerial == null) tmSerial = "";
    	
        tmPhone = tm.getLine1Number();
        if (tmPhone == null) tmPhone = "";
    	
    	androidId = Settings.Secure.getString(rsv, Settings.Secure.ANDROID_ID);
    	if (androidId == null) androidId = "";

        Log.e(TAG, "tmDevice " + tmDevice);
        Log.e(TAG, "tmSerial " + tmSerial);
        Log.e(TAG, "tmPhone " + tmPhone);
        Log.e(TAG, "androidId " + androidId);

	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmPhone + tmSerial).hashCode());
	    
	    String deviceId = deviceUuid.toString();
    	return deviceId;
    }	
}
