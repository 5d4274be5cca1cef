/*
 * Hosts the taxi-booking screens in one activity. Five ICommonUI screens (dispatch, in-dispatch,
 * on-car, history, setting) share the window, and switchTo saves the current one, makes another
 * mCurUI and activates it; clicks, dialog buttons, touches, map camera moves and activity results
 * are then forwarded to whichever screen is current. Replies from the background service arrive as
 * ordered broadcasts or new intents with a "notification" extra, and handleNewIntent routes each
 * "cmd" reply to a handler. The handler updates TaxiApp state and the local databases and shows a
 * message unless the UI is stopped. While the activity is resumed, a Handler loop polls ride state
 * for every open work id in PayDB, and getRidecepHandler turns state changes into prompts and tab
 * switches.
 */
package com.obtetec.GetTaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.PaySetting.PayCardMgr;
import com.obtetec.GetTaxi.PaySetting.PayCouponMgr;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayBasicBean;
import com.obtetec.GetTaxi.bean.PayCardRecBean;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.bean.WorkIdBean;
import com.obtetec.GetTaxi.ws.DispatchResp;
import com.obtetec.GetTaxi.ws.TaskApiRidecep;
import com.obtetec.GetTaxi.ws.WsUtil;
import com.obtetec.Util.JDialog;
import com.obtetec.object.ViewPagerCustomDuration;
import com.obtetec.net.L;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements ITmcView so each screen can ask this activity to switch tabs, show dialogs and
 * toasts, open databases and schedule timeouts. The listener interfaces let this one instance
 * receive every click, long click, dialog button, wrapped touch and camera change, and forward it
 * to mCurUI.
 */
public class Main extends FragmentActivity
	implements View.OnClickListener, View.OnLongClickListener,
		ITmcView, DialogInterface.OnClickListener,
		KsTouchWrapper.KsDispatchTouch, GoogleMap.OnCameraChangeListener {

    public final static int HISTORY_NOT_DONE = 0;
    public final static int HISTORY_DONE_LIST = 1;
    public final static int HISTORY_DONE_EDIT = 2;
    public final static int HISTORY_DONE_COMMENT = 3;

    public final static int LOC_FROM_USER = 1;
    public final static int LOC_FROM_GMAP = 2;
    public final static int LOC_BY_ENTRY = 3;
    public final static int LOC_BY_HISTORY = 4;
    public final static int CONFIRM_WITH_ADDR_EM = 5;
    public final static int LOC_FROM_CONTACTS = 6;
    public final static int LOC_FOR_TAXI = 7;
    
    /**
     * Application object holding login state, web service replies and scratch data shared by all
     * screens; fetched in onCreate and fetched again for "push" intents.
     */
    private TaxiApp mCtx = null;
	/**
	 * Single-thread scheduler behind evtTmcViewSetTimeout, so screen timeouts run one at a time on
	 * one background thread rather than on the UI thread.
	 */
	private ScheduledExecutorService mTimer;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private Dispatch mDispatch;
	private InDispatch mInDispatch;
	private OnCar mOnCar;
	private History mHistory;
	private Setting mSetting;
	private HistoryDBAdapter mHistoryDBAdapter;
	private UserLocDBAdapter mUserLocDBAdapter;
    /**
     * Number of the current tab (1 dispatch to 5 setting), written only by switchTo.
     */
    private int mTabIndex = 0;
	/**
	 * Whether mCurUI has been activated and not yet saved; curViewActive and curViewSave both
	 * check it, so viewActive and viewSave strictly alternate and each runs once per transition.
	 */
	private boolean mCurUIActive = false;
	private SharedPreferences mPrefs;
	private BroadcastReceiver mReceiver = null;
	/**
	 * True until onResume and again from onStop. It is passed to the reply handlers as stopUI, so
	 * they update state without showing dialogs; while it is false, the receiver aborts the
	 * ordered broadcast.
	 */
	private boolean mStopReceive = true;
	private boolean mNewIntent = false;
	private boolean mAfterStop = false;
	/**
	 * onStart shows the loading dialog when this is 1, and evtTmcShowProgressDialog refuses to
	 * show one while it is above zero.
	 */
	private int mInAct = 0;
	private ICommonUI mCurUI;
	private AlertDialog mInfoAd = null;
	private AlertDialog mDlgDialConfirm = null;
	/**
	 * Number last given to doDialAction; the dial-confirm buttons build their tel: URI from it.
	 */
	private String mDialStr = "";
	private ViewPagerThread mViewPagerThread = null;
	/**
	 * Parallel arrays from evtTmcViewPager: the entries at one index describe one banner, so
	 * onClickForBannerPosition reads the link type and target at the tapped banner's position.
	 */
	private String[] mImgUrl = null;
	private String[] mImgLinkType = null;
	private String[] mImgTarget = null;
	private Toast mToast = null;
	private CallbackManager callbackManager;
    /**
     * Created during field initialisation on the main thread, so runnableState runs on the UI
     * thread and may touch views and dialogs directly.
     */
    private Handler handlerState = new Handler();
    /**
     * Group to restore when an "ed" request fails; editRespHandler reads it and then empties it.
     * With it empty, no group branch matches and mCtx.group stays as it is.
     */
    private String mOldGroup;
    /**
     * Arrival dialog from getRidecepHandler; its confirm callback finds the four reply radio
     * buttons through this field.
     */
    private Dialog mDialog;

    public final static int TAB_DISPATCH = 9;
    public final static int TAB_INDISPATCH = 10;
    public final static int TAB_ONCAR = 11;
    public final static int TAB_RECORD = 12;
    public final static int TAB_SETTING = 13;
    
	/**
	 * Sets up what every screen shares before onCreate checks login: it marks the main tab as
	 * shown, opens the "PickTeam" preferences, and creates the timeout executor. It also builds
	 * the image loader, whose options cache in memory and on disk and fade banners in over 300 ms,
	 * and then runs push registration.
	 */
	private void initAp() {
		mCtx.mainTab = true;
		mPrefs = this.getSharedPreferences("PickTeam",MODE_PRIVATE);

		mTimer = Executors.newSingleThreadScheduledExecutor();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		mOldGroup = "";

		registerForGCM();
	}

	private void registerForGCM() {
		// A registration id already cached in preferences is reused as is. Only when none is
		// stored does the code check the device and manifest and ask GCMRegistrar.
		if (getSharedPreferences("PickTeam", MODE_PRIVATE).getString("mRegistrationId", "").length() == 0) {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id starts registration, whose result arrives later, outside this method, so
			// mRegistrationId stays unset on this launch.
			if (regId.equals("")) { // Automatically registers application
									// on startup.
			    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else if (regId.length() > 0) {
				// An existing id is stored with a "gcm-" prefix both in mCtx and in preferences,
				// so later launches take the cached branch above.
				mCtx.mRegistrationId = "gcm-" + regId;
				getSharedPreferences("PickTeam", MODE_PRIVATE)
						.edit()
						.putString("mRegistrationId", (new StringBuilder("gcm-")).append(regId).toString())
						.commit();
			}
		} else {
			mCtx.mRegistrationId = getSharedPreferences("PickTeam", MODE_PRIVATE).getString("mRegistrationId", "");
		}
	}

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		
		mCtx = (TaxiApp)this.getApplicationContext();
        initAp();

		// When the process was restarted and TaxiApp lost its login, the activity returns
		// RESULT_CANCELED to its caller and closes before any screen or receiver is created. That
		// is why onDestroy guards every close.
		if (!mCtx.loginOk || mCtx.webService == null ||
				mCtx.webService.mLoginResp == null) {
			L.msg("app state released, try to login again\n");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

        mTabIndex = 0;
        // Every screen gets this activity as its ITmcView and the same preferences. All five live
        // as long as the activity and are only swapped in and out by switchTo.
        mDispatch = new Dispatch(this, mPrefs);
        mInDispatch = new InDispatch(this, mPrefs);
        mOnCar = new OnCar(this, mPrefs);
        mHistory = new History(this, mPrefs);
        mSetting = new Setting(this, mPrefs);

        // mCurUI is still null here, so this does nothing; the dispatch screen set just below is
        // activated in onResume, or earlier by switchTo for NFC and page launches.
        curViewActive(-1);

        // Service replies are always handled, with stopUI equal to mStopReceive. While the
        // activity is visible the broadcast is also aborted, so receivers of lower priority for
        // the same filter don't get it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
	        	handleNewIntent(intent, mStopReceive);
	        	if (!mStopReceive)
	        		abortBroadcast();
            }
        };
        IntentFilter filter = NoticeReceiver.newFilter();
        // Priority 2 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, which is what gives abortBroadcast its effect.
        filter.setPriority(2);
        registerReceiver(mReceiver, filter);

        FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
        // Dispatch is the default screen; an NFC pickup or a "page" launch intent switches away
        // from it right away.
        mCurUI = mDispatch;
        if (mCtx.nfc)
        	nfcPickup(mCtx.nfcAddress, mCtx.nfcMemo);
        if (getIntent().getExtras() != null && "page".equals(getIntent().getExtras().getString("notification")))
        	openPage(getIntent().getExtras());
    }

	/**
	 * A page the later version's screens open (notification "page"): this app's page for it, the
	 * calls for PAGE_BOOKING, else on the Setting tab the member menu (with isToOpenCoupon the
	 * coupons), the cards (PAGE_MPAY), the settings (PAGE_OTHER) or the member's data (PAGE_PROFILE).
	 */
	private void openPage(Bundle b) {
		String page = b.getString("page");
		if ("PAGE_BOOKING".equals(page)) {
			switchTo(2, mInDispatch, 0);
			return;
		}
		switchTo(5, mSetting, 0);
		if ("PAGE_MENU".equals(page) && b.getBoolean("isToOpenCoupon"))
			mSetting.uiPush(new PayCouponMgr(this, mPrefs, mSetting));
		else if ("PAGE_MPAY".equals(page))
			mSetting.uiPush(new PayCardMgr(this, mPrefs, mSetting));
		else if ("PAGE_OTHER".equals(page))
			mSetting.uiPush(new SettingMenu(this, mPrefs, mSetting));
		else if ("PAGE_PROFILE".equals(page))
			mSetting.uiPush(new EditProfile(this, mPrefs, mSetting));
	}

	/** A taxi stand's NFC tag: its address, with its memo as the note, is the pickup to confirm. */
	private void nfcPickup(String address, String memo) {
		// The flag is cleared first so the same tag isn't handled again on a later onCreate.
		mCtx.nfc = false;
		DispatchInfo dispatchInfo = mCtx.mTmp.mDispatchInfo;
		dispatchInfo.set(address, memo);
		dispatchInfo.mOrgAddr = address;
		dispatchInfo.mMethod = "nfc";
		mCtx.mTmp.mDispatchRoad = address;
		// The dispatch tab is activated before the confirm view is pushed onto it, so the
		// confirmation opens on top of an active dispatch screen.
		switchTo(1, mDispatch, 0);
		mDispatch.uiPush(new DispatchConfirm(this, mPrefs, mDispatch));
	}

	@Override
	public void onDestroy() {
		L.msg("mainTab onDestroy\n");

		// mReceiver stays null when onCreate ended early on lost login, and unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}

        // Each screen is closed on its own, so one that throws, or is still null after an early
        // finish, doesn't keep the others from closing.
        try { mDispatch.viewClose(); } catch (Exception e) {}
        try { mInDispatch.viewClose(); } catch (Exception e) {}
        try { mOnCar.viewClose(); } catch (Exception e) {}
        try { mHistory.viewClose(); } catch (Exception e) {}
        try { mSetting.viewClose(); } catch (Exception e) {}
        mCtx.mainTab = false;
        
        mTimer = null;
		super.onDestroy();
    }

	@Override
	protected void onStart() {
		L.msg("mainTab started\n");
		
		super.onStart();
		mAfterStop = false;
		
        if (mInAct == 1) {
			JDialog.showLoading(this, "請稍等...");
		}
        // Chooses which screen onResume will activate. A pending payment shop id, or the
        // coupon-page target with a coupon number, picks the settings screen. Without a number,
        // the history count decides between settings and dispatch, and in every other case the
        // current screen is kept.
        if(mCtx.mTmpPayBean.shopId != null){
        	mCurUI = mSetting;
        }else if(mCtx.mTmpPageBean.target != null && mCtx.mTmpPageBean.target.equals("PayCouponMgrEnable")){
        	if(mCtx.mTmpPageBean.couponNum != null){ //有帶回優惠券號碼 直接跳到設定頁做使用優惠券
        		mCurUI = mSetting;
        	}else{ //一般從首頁連過去進到設定頁
				Cursor mItemCursor;
				int record_count;
				// Reopening hands back an open adapter for the count, and the cursor is closed as
				// soon as it has been counted.
				evtTmcViewReopenHistoryDb();
				mItemCursor = mHistoryDBAdapter.getAllHistoryItemsCursor();
				record_count = mItemCursor.getCount();
				mItemCursor.close();
	        	/*判斷有無搭過車 並且推薦碼是開啟的話 推薦資訊跳到設定好友推薦頁面*/
        		if( record_count == 0 || mCtx.mTmp.prompt_recomm_code == 1 ){ //沒有搭過車 或者推薦碼是開啟的  就直接連到設定頁的推薦專區
            		mCurUI = mSetting;
        		}else{ //否則就看到下一層
        			mCurUI = mDispatch;
        		}
        	}
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		L.msg("mainTab onResume");
		
		// The visible part of the lifecycle starts here: replies now show messages, the banner
		// thread resumes, notifications 1 to 3 are cleared, the current screen is activated again
		// and ride polling starts.
		TaxiApp.fgDispatchOnResume(this);
		
		mStopReceive = false;
		if (mNewIntent) {
			mNewIntent = false;
        }

		if (mViewPagerThread != null) {
			try { mViewPagerThread.resume(); } catch (Exception e) {}
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try { nm.cancel(1); } catch (Exception e) {}
		try { nm.cancel(2); } catch (Exception e) {}
		try { nm.cancel(3); } catch (Exception e) {}
		
		if (mCurUI != null) {
			// mCurUIActive is false after onStop, so this calls viewActive again for the screen
			// chosen in onStart.
			try { curViewActive(-1); } catch (Exception e) {
				L.msg("onResume", e);
			}
		}
		
		PayDB db = new PayDB(this);
		db.open();
		// No open work id in PayDB means no ride is in progress, so booking is allowed again.
		if(db.getWorkIdList().size() == 0){
			mCtx.mInDispatchBean.mAllowUse = true;
		}
		db.close();
		// The first poll comes ridecep_dur seconds from now; onPause and onStop remove it, so no
		// state query is sent while the activity is hidden.
		startQryState();

		AppEventsLogger.activateApp(this);
	}

	@Override
    protected void onPause() {
		L.msg("mainTab onPause");
		stopQryState();
		AppEventsLogger.deactivateApp(this);
		
		super.onPause();
	}
	
	@Override
    protected void onStop() {
		
		L.msg("mainTab onStop");

		// From here on, replies update state silently and broadcasts pass to other receivers.
		mAfterStop = true;
		mStopReceive = true;
		mNewIntent = false;

		if (mViewPagerThread != null) {
			mViewPagerThread.pause();
		}

		// Saves the current screen and clears mCurUIActive, so the matching viewActive runs on the
		// next onResume.
		if (mCurUI != null) {
			try { curViewSave(); } catch (Exception e) {
				L.msg("onResume", e);
			}
		}
		
		cancelHelp();

		TaxiApp.fgDispatchOnPause(this);

		// Keeps the per-group credential copies in step with the current login before everything
		// is written out; only B002 and B006 have their own slots.
		if (mCtx.group.compareTo("B002") == 0) {
			mCtx.phoneB002 = mCtx.phone;
			mCtx.passwordB002 = mCtx.password;
		} else if (mCtx.group.compareTo("B006") == 0) {
			mCtx.phoneB006 = mCtx.phone;
			mCtx.passwordB006 = mCtx.password;
		}
		// Writes login and enterprise state on every stop so a later launch can restore it; commit
		// writes synchronously before onStop returns.
		SharedPreferences prefs = getSharedPreferences("PickTeam", MODE_PRIVATE);
		prefs.edit()
			.putString("lastLogin", mCtx.group)
			.putString("group", mCtx.group)
			.putString("phone", mCtx.phone)
			.putString("password", mCtx.password)
			.putBoolean("isDiscount", mCtx.isDiscount)
			.putString("handle", mCtx.handle)
			.putString("phoneB002", mCtx.phoneB002)
			.putString("passwordB002", mCtx.passwordB002)
			.putString("phoneB006", mCtx.phoneB006)
			.putString("passwordB006", mCtx.passwordB006)
			.putString("outPrefix", mCtx.outPrefix)
			.putString("autologin", mCtx.autoLogin ? "1" : "0")
			.putString("enterprise_id", mCtx.mEnterpriseId)
			.putInt("enterprise_count", mCtx.enterprise_count)
			.putLong("enterprise_retry", mCtx.enterprise_retry.getTime())
			.commit();
		// A second removal after onPause is harmless, since removeCallbacks does nothing when no
		// run is pending.
		stopQryState();
		super.onStop();
    }

	@Override
	public void onNewIntent(Intent intent) {
		// Intents sent to the running activity go through the same handler as broadcasts, but
		// always with stopUI false, so their messages show even before onResume.
		Bundle b = intent.getExtras();
		if (b != null) {
			String notification = b.getString("notification");
			if (notification != null) {
				mNewIntent = true;
			}
		}
		handleNewIntent(intent, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
		Intent data) {
		// The current screen sees the result first, then the Facebook callback manager, which
		// handles results of its own flows.
		mCurUI.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onLongClick(View v) {
		UiHelper.hideKeyboard(this);
		return mCurUI.onLongClick(v);
    }
	
	
	private void curViewActive(int subId) {
		if (mCurUI != null && !mCurUIActive) {
			mCurUIActive = true;
			// subId is passed through to the screen; tab taps and resume pass -1, and events and
			// notifications pass their own value.
			mCurUI.viewActive(subId);
		}
	}

	private void curViewSave() {
		if (mCurUI != null && mCurUIActive) {
			mCurUIActive = false;
			mCurUI.viewSave();
		}
	}
	
	/**
	 * The order matters: the outgoing screen saves its state and its toast is cancelled before
	 * mCurUI changes, and only then is the new screen activated. For example, tapping History
	 * while on Dispatch calls mDispatch.viewSave() and then mHistory.viewActive(-1).
	 */
	private void switchTo(int id, ICommonUI ui, int subId) {
		UiHelper.hideKeyboard(this);
		curViewSave();
		cancelHelp();
		mTabIndex = id;
		mCurUI = ui;
		curViewActive(subId);
	}
	
	public void onClick(View v) {
		UiHelper.hideKeyboard(this);
		switch (v.getId()) {
		case R.id.tabDispatch: 
			switchTo(1, mDispatch, -1);
			break;
		case R.id.tabInDispatch:
			switchTo(2, mInDispatch, -1);
			break;
		case R.id.tabOnCar:
			switchTo(3, mOnCar, -1);
			break;
		case R.id.tabHistory:
			switchTo(4, mHistory, -1);
			// The history tab also passes the tap to the now-current history screen, so it can
			// react to the tab button itself.
			mCurUI.onClick(v);
			break;
		case R.id.tabSetting:
			switchTo(5, mSetting, -1);
			break;
		default:
			// Any other id belongs to the current screen, which registered this activity as the
			// listener through evtTmcViewSetClickListener.
			mCurUI.onClick(v);
			break;
		}
	}

	@Override
	public void evtTmcViewChange(TmcViewId vid, int subId) {
		// Uses the same numbering as the tab buttons, 1 dispatch through 5 setting; any other view
		// id is ignored.
		if (vid == TmcViewId.DISPATCH) {
			switchTo(1, mDispatch, subId);
		} else if (vid == TmcViewId.IN_DISPATCH) {
			switchTo(2, mInDispatch, subId);
		} else if (vid == TmcViewId.ON_CAR) {
			switchTo(3, mOnCar, subId);
		} else if (vid == TmcViewId.HISTORY) {
			switchTo(4, mHistory, subId);
		} else if (vid == TmcViewId.SETTING) {
			switchTo(5, mSetting, subId);
		}
	}

	@Override
	public void evtTmcViewSetLongClickListener(int rscId, boolean onOff) {
		// When the view is missing, findViewById returns null and the exception is swallowed, so
		// screens may call this for views absent from the current layout.
		try {
			View v = findViewById(rscId);
			v.setOnLongClickListener(!onOff ? null : this);
			v.setLongClickable(onOff);
		} catch (Exception e) {
		}
	}

	@Override
	public void evtTmcViewSetClickListener(int rscId, boolean onOff) {
		try {
			View v = findViewById(rscId);
			v.setOnClickListener(!onOff ? null : this);
			v.setClickable(onOff);
		} catch (Exception e) {
		}
	}

	@Override
	public void evtTmcViewKeyClick(String evtStr) {
	}

	@Override public void evtTmcViewFinish(int code) {
    	L.msg("code %d\n", code);
		// The screen's code becomes the activity result seen by whoever started this activity.
		setResult(code);
		finish();
	}

	@Override public void evtTmcDial(String dialStr) {
		doDialAction(dialStr);
	}

	@Override public boolean evtTmcShowProgressDialog(String title, String message) {
		boolean ret;
		// The boolean reply tells the screen whether a dialog is actually showing, so it knows
		// whether to expect a dismiss.
		if (mInAct > 0) {
			L.msg("mInAct != 0");
			ret = false;
		} else {
			showProgressDialog(title, message);
			ret = true;
		}
		return ret;
	}

	@Override public boolean evtTmcDismissProgressDialog() {
		dismissProgressDialog();
		return true;
	}

	@Override public void evtTmcShowInfoDialog(String message) {
		showInfoDialog(message);
	}
	
	@Override public void evtTmcShowToast(String message) {
		showHelp(Gravity.CENTER, 0, 0, message);
	}

	/**
	 * The banner thread takes the pager and indicator views from the current layout, so it is
	 * created after the screen has set that layout; banner taps come back to
	 * onClickForBannerPosition.
	 */
	private void createViewPagerThread() {

        mViewPagerThread = new ViewPagerThread(
        		this, mImageLoader,
        		(ViewGroup) findViewById(R.id.home_viewGroup),
        		(ViewPagerCustomDuration) findViewById(R.id.home_pager),
        		mImgUrl,
				R.drawable.btn_ellipse, R.drawable.btn_ellipse_f,
				mOptions) {
			@Override
			public void onClickBanner(int bannerPosition) {
				onClickForBannerPosition(bannerPosition);
			}
		};
	}

	@Override
	public void evtTmcViewPager(boolean on,
			String[] imgUrls, String[] linkType, String[] linkUrls) {
		// Any running banner thread is stopped first. Calling with on false therefore just removes
		// the banners, and calling with on true replaces them with the new lists.
		if (mViewPagerThread != null) {
			mViewPagerThread.quit();
			mViewPagerThread = null;
		}
		if (on) {
            mImgUrl = imgUrls;
            mImgLinkType = linkType;
            mImgTarget = linkUrls;
			try {
				createViewPagerThread();
			} catch (Exception e) {
				e.fillInStackTrace();
				L.msg("createViewPager:", e);
			}
		}
	}

	@Override
	public HistoryDBAdapter evtTmcViewReopenHistoryDb() {
        if (mHistoryDBAdapter == null) {
        	mHistoryDBAdapter = new HistoryDBAdapter(this);
        } else {
        	mHistoryDBAdapter.close();
        }
        mHistoryDBAdapter.open();
		return mHistoryDBAdapter;
	}
	
	@Override
	public UserLocDBAdapter evtTmcViewReopenUserLocDb() {
		if (mUserLocDBAdapter == null) {
			mUserLocDBAdapter = new UserLocDBAdapter(this);
        } else {
        	mUserLocDBAdapter.close();
        }
		mUserLocDBAdapter.open();
		return mUserLocDBAdapter;
	}
	
	@Override
	public ScheduledFuture<?> evtTmcViewSetTimeout(Runnable r, long timeInMs) {
		// Runs r once after timeInMs on the single timer thread; the returned future is what
		// evtTmcViewClearTimeout cancels.
		return mTimer.schedule(r, timeInMs, TimeUnit.MILLISECONDS);
	}

	@Override
	public void evtTmcViewClearTimeout(ScheduledFuture<?> job) {
		if (job != null) {
			// cancel(false) lets a task that has already started run to the end and only stops
			// tasks still waiting.
			try { job.cancel(false); } catch (Exception e) {}
		}
	}

	/**
	 * An empty target does nothing. Type 3 opens a URL and type 4 launches an installed app by
	 * package name. Any other type stores the target in mTmpPageBean and switches to the settings
	 * screen; onStart also reads that target to choose the screen.
	 */
	private void onClickForBannerPosition(int bannerPosition) {
		if (mImgTarget != null && mImgLinkType != null) {
			String linkType = mImgLinkType[bannerPosition];
			final String linkTarget = mImgTarget[bannerPosition];
			String linkUrl = mImgTarget[bannerPosition];
			if (linkUrl.length() != 0) {
				if (
					"3".equals(linkType) ||
					"4".equals(linkType)) {
					
					if ("3".equals(linkType)) {
						// Any failure, such as a target without '@' (str[1] is then out of range)
						// or no activity for the intent, is swallowed and the tap does nothing.
						try {
							Intent intent;
							// Type 3 targets have the form flag@url. Flag Y opens the browser,
							// anything else opens the in-app KsWebView. For example, "Y@u" with a
							// fix at 1.5,2.5 opens "u?lat=1.5&lng=2.5&phoneNum=" followed by the
							// phone number.
							String[] str = linkTarget.split("@");
							String openWindows = str[0];
							String url = str[1];
							final String lat;
							final String lng;
							Location mLoc = UiHelper.getLocation(this);
							if (mLoc != null) {
								lat = String.valueOf(mLoc.getLatitude());
								lng = String.valueOf(mLoc.getLongitude());
							} else {
								// Without a location fix, a fixed coordinate pair is sent in place
								// of the user's position.
								lat = "25.034727";
								lng = "121.521622";
							}
							
							url = url + "?lat=" + lat + "&lng=" + lng;
							url = url + "&phoneNum=" + mCtx.phone;
							if (openWindows.equals("Y")) {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							} else {
								intent = new Intent(this, KsWebView.class);
								Bundle b = new Bundle();
								b.putString("url", url);
								intent.putExtras(b);
							}
							startActivity(intent);
							
						} catch (Exception e) {
							
						}
					} else if ("4".equals(linkType)) {
						Intent intent;
						try { 
							// getPackageInfo throws NameNotFoundException when no such package is
							// installed, and the catch below then opens the target as a URI
							// instead.
							getPackageManager().getPackageInfo(linkUrl, PackageManager.GET_ACTIVITIES);  
					     final String lat;
        					final String lng;
        					Location mLoc = UiHelper.getLocation(this);
							if (mLoc != null) {
								lat = String.valueOf(mLoc.getLatitude());
								lng = String.valueOf(mLoc.getLongitude());
							} else {
								lat = "25.034727";
								lng = "121.521622";
							}
							intent = new Intent();  
							PackageManager manager = getPackageManager();
							intent = manager.getLaunchIntentForPackage(linkUrl);
							intent.addCategory (Intent.CATEGORY_LAUNCHER);
					     
					     // The launched app receives phone, position, card info and the updateInfo
					     // flag. The flag is then reset to "false", so it reports a profile
					     // update, set by updateRespHandler, only once.
					     Bundle bundle = new Bundle();
					     bundle.putString("phoneNum", mCtx.phone);
					     bundle.putString("lat", lat);
					     bundle.putString("lng", lng);
					     bundle.putString("drive", "android");
					     bundle.putString("updateInfo",mCtx.mTmpPageBean.updateInfo);
					     bundle.putString("creditcardinfo", UiHelper.getCardInfo(this));
					     bundle.putString("activityInfo", "");
					     intent.putExtras(bundle);
					     mCtx.mTmpPageBean.updateInfo = "false";
						} catch (PackageManager.NameNotFoundException e) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
						}
						startActivity(intent);
					}
				} else {
					// For other link types the target goes to the settings screen through
					// mTmpPageBean.target.
					mCtx.mTmpPageBean.target = linkUrl;
					evtTmcViewChange(TmcViewId.SETTING, 0);
				}
			}
		}
	}

	public void showProgressDialog(String title, String message) {
		JDialog.showLoading(this, message);
	}

    public void dismissProgressDialog() {
    	JDialog.cancelLoading();
    }

    private String mInfoMessage;
    
    public void showInfoDialog(String message) {

		// A null message shows nothing; reply handlers rely on this and leave info null on
		// success.
		if (message == null)
			return;
		if (mInfoMessage != message)
			mInfoMessage = message;

		JDialog.showMessage(this, "提示訊息", mInfoMessage);
	}

    private void cancelHelp() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
    
    /**
     * Any visible toast is cancelled and a new one is inflated from R.layout.toast each time, so
     * rapid calls show only the latest text.
     */
    private void showHelp(int gravity, int xOffset, int yOffset, String text) {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		if (mToast == null) {
			View layout = getLayoutInflater().inflate(R.layout.toast,
	                (ViewGroup) findViewById(R.id.toast_layout_id));
			L.msg("layout "+layout+"\n");
			mToast = new Toast(getApplicationContext());
			L.msg("toastView "+mToast+"\n");
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setView(layout);
		} else {
			mToast.cancel();
		}
		TextView t = (TextView) ((View) mToast.getView()).findViewById(R.id.toastText);
		L.msg("toastView.toastText "+t+"\n");
		t.setText(text);
		L.msg("after set text "+t.getText()+"\n");
		mToast.setGravity(gravity, xOffset, yOffset);
		mToast.show();
    	
	}
    
	@Override public void onClick(DialogInterface dialog, int whichButton) {
		UiHelper.hideKeyboard(this);

		// The current screen sees every dialog button first; the two dialogs this activity created
		// are then handled here.
		mCurUI.onClick(dialog, whichButton);
		
		if (dialog == mInfoAd) {
			dialog.dismiss();
		} else if (dialog == mDlgDialConfirm) {
			L.msg("whichButton " + whichButton + "\n");
			String uri;
			// The neutral button dials mDialStr with 99 in front, and the positive button dials it
			// unchanged. With mDialStr "12345" that gives "tel:9912345" and "tel:12345".
			// ACTION_CALL places the call without showing the dialer.
			if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
				uri = "tel:99";
				uri += mDialStr;
				L.msg(" uri=" + uri + "\n");
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
			} else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				if (mDialStr != null) {
					uri = "tel:";
					uri += mDialStr;
					L.msg(" uri=" + uri + "\n");
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
				}
			}
		}

    }

	/*
	 * Do dial operation
	 */
	public void doDialAction(String uri) {

		PhoneState phoneState = new PhoneState();
		// If PhoneState reports that no call can be made, only its message is shown. Otherwise
		// managed dialog 12 is shown, and its title and message are then replaced with the
		// confirmation text for this number.
		if (!phoneState.capableToDial(mCtx, true)) {
			showInfoDialog(phoneState.mMessage);
		} else {
			// A null uri keeps the number from the previous call.
			if ( uri !=  null) {
				if (mDialStr != uri)
					mDialStr = uri;
			}
			// showDialog calls onCreateDialog synchronously the first time, so mDlgDialConfirm is
			// set before it is used two lines below.
			showDialog(12);
			phoneState.dialConfirmation(uri);
			mDlgDialConfirm.setTitle(phoneState.mTitle);
			mDlgDialConfirm.setMessage(phoneState.mMessage);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog d = null;
		// The current screen may claim any id first; only id 12 reaches the dial confirmation,
		// whose placeholder title and message doDialAction overwrites.
		d = mCurUI.onCreateDialog(id);
		if (d != null) {
			return d;
		}

		switch (id) {
		case 12:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("x");
			ad.setMessage("x");
			ad.setNegativeButton("取消撥號", this);
			ad.setPositiveButton("一般用戶\n撥打電話", this);
			ad.setNeutralButton("遠傳MVPN\n撥打電話", this);
			mDlgDialConfirm = ad.create();
			d = mDlgDialConfirm;
			break;
		default:
			break;
		}

		return d;
	}


	/**
	 * The reply handlers share one status scheme. 0 is success and shows nothing; 1 and 4 show
	 * errStr or WsUtil's text for the status; 5 is a service error whose text depends on
	 * mLastSvcCode, with 199 carrying the server's description; anything else gets a generic
	 * message.
	 */
	private void getAreaListRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		if (!stopUI) {
			String info = null;
			if (apiStatus == 5) {
				if (mCtx.webService.mLastSvcCode == 199) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				} else
					info = "\n目前無法取得相關資訊\n";
			} else if (apiStatus == 0)
				;
			else if (apiStatus == 1
					|| apiStatus == 4) {
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			}else {
				info = "\n目前無法取得相關資訊\n";
			}

			showInfoDialog(info);
		}
	}

	private void commentRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		if (!stopUI) {
			String info;
			// Unlike the other handlers, every non-zero status shows the same retry message; on
			// success PayDB marks the comment as sent.
			if (apiStatus != 0) {
				info = "\n暫時無法連線";
				info += " ，請稍候再試\n";
			} else
			{
				info = "\n評分已經送出\n";
				PayDB db = new PayDB(this);
				db.open();
				db.updateCommentState();
				db.close();

			}
			showInfoDialog(info);
		}
	}

	private void validateRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		// On success the validated contact is saved to the user-location table even while the UI
		// is stopped. This needs mUserLocDBAdapter to have been opened by
		// evtTmcViewReopenUserLocDb; service code 81 gets its own invalid-address message.
		if (apiStatus == 0) {
			ContactInfo contactInfo = mCtx.mTmp.mContactInfo;

			mUserLocDBAdapter.insertItem(contactInfo.mInfo,
					contactInfo.mDescription, contactInfo.mName, mCtx.group);
		}
		if (!stopUI) {
			String info = null;
			if (apiStatus == 5) {
				if (mCtx.webService.mLastSvcCode == 81) {
                    info = "\n此地址無效\n";
				} else if (mCtx.webService.mLastSvcCode == 199) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				} else
					info = "\n暫時無法取得地址座標，請稍候再試\n";
			} else if (apiStatus == 0)
				;
			else if (apiStatus == 1
					|| apiStatus == 4) {
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			} else {
				info = "\n暫時無法取得地址座標，請稍候再試\n";
			}

			showInfoDialog(info);
		}
	}

	private void updateRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		// Success copies the edited profile and addresses from the service and sets updateInfo to
		// "true" for the next type-4 banner launch.
		if (apiStatus == 0) {
			mCtx.mbrProfile = mCtx.webService.mEditResp.mProfile;
			mCtx.mbrAddr = mCtx.webService.mEditResp.mAddrs;
			mCtx.phoneB002 = mCtx.phone;
			mCtx.passwordB002 = mCtx.password;
			mCtx.mTmpPageBean.updateInfo = "true"; //登入後更新會員資料會用
		}
		if (!stopUI) {
			String info = null;
			if (apiStatus == 5) {
				if (mCtx.webService.mLastSvcCode == 199) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				} else
					info = "\n暫時無法更新資料 ，請稍候再試\n";
			} else if (apiStatus == 0)
				;
			else if (apiStatus == 1
					|| apiStatus == 4){
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			}
			else
				info = "暫時無法更新資料 ，請稍候再試";
			showInfoDialog(info);
		}
	}
	
	private void editRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		if (apiStatus == 0) {
			mCtx.webService.mGroup = mCtx.group;
			mCtx.mbrAddr = mCtx.webService.mEditResp.mAddrs;
			mCtx.mbrProfile = mCtx.webService.mEditResp.mProfile;
		} else {
			if (mCtx.group.equals("B002")) {
				mCtx.webService.mLoginResp002 = null;
				mCtx.webService.mLoginResp = mCtx.webService.mLoginResp006;
			} else {
				mCtx.webService.mLoginResp006 = null;
				mCtx.webService.mLoginResp = mCtx.webService.mLoginResp002;
			}
			if (mOldGroup.equals("B002")) {
				mCtx.isDiscount = false;
				mCtx.group = "B002";
			} else if (mOldGroup.equals("B003")) {
				mCtx.isDiscount = true;
				mCtx.group = "B002";
			} else if (mOldGroup.equals("B006")){
				mCtx.isDiscount = false;
				mCtx.group = "B006";
			}
			mCtx.webService.mGroup = mCtx.group;
			L.msg("doProfile() fail, oldGroup "+mOldGroup+", group "+mCtx.group+"\n");
			mOldGroup = "";
		}

		if (!stopUI) {
			String info = null;
			if (apiStatus == 1
					|| apiStatus == 4) {
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			}
			else if (apiStatus != 0) {
				info = "\n目前無法切換車隊\n";
			}
			showInfoDialog(info);
		}
	}

	private void getParamRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		if (!stopUI) {
			String info = null;
			// Status 5 with any code other than 199 leaves info null, so nothing is shown.
			if (apiStatus == 5) {
				if (mCtx.webService.mLastSvcCode == 199) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				}
			}else if (apiStatus == 0)
				;
			else if ( apiStatus == 1
					|| apiStatus == 4){
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			}

			showInfoDialog(info);
		}
	}

	private  void getCondRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");
		if (apiStatus == 5) {
			// Code 299 empties the enterprise id and counts the failure. From the fifth failure
			// on, each one sets enterprise_retry to 24 hours ahead (24*3600*1000 = 86,400,000 ms),
			// and onStop saves both values. The count isn't reset here.
			if (mCtx.webService.mLastSvcCode == 299) {
				mCtx.mEnterpriseId = "";
				mCtx.enterprise_count++;
				if (mCtx.enterprise_count >= 5) {
					mCtx.enterprise_retry = new Date();
					mCtx.enterprise_retry = new Date(mCtx.enterprise_retry.getTime() + 24 * 3600 * 1000L);
				}
			}
		}
		if (!stopUI) {
			String info;
			if (apiStatus == 5) {
				if (mCtx.webService.mLastSvcCode == 199) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				}  else if (mCtx.webService.mLastSvcCode == 299) {
					info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
				} else
					info = "\n目前無法取得專戶號碼資料\n";
			} else if (apiStatus == 0) {
	        	// Success shows the server's own text when it sent one.
	        	if (mCtx.webService.mCmdOk.mInfo != null) {
	        		info = "\n" + mCtx.webService.mCmdOk.mInfo + "\n";
	        	} else
	        		info = "\n已設定您的專戶號碼\n";
	        } else if (apiStatus == 1
					|| apiStatus == 4){
				if (error == null)
					info = WsUtil.ErrorString(apiStatus);
				 else
					info = error;
			} else {
				info = "\n目前無法取得專戶號碼資料\n";
			}
			showInfoDialog(info);
		}
		
	}

	private void cmdRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		// The history database is reopened first, so cancelItem has an open adapter.
		evtTmcViewReopenHistoryDb();
		if (apiStatus == 0) {
			// A successful "disagree" marks the work id cancelled in history, and a successful
			// "agree" records it as cmdAgreeWorkId. Failures name the action in a retry message.
			if (mCtx.cmd.equals("disagree")) {
				mHistoryDBAdapter.cancelItem(mCtx.workId);
			} else if (mCtx.cmd.equals("agree")) {
				mCtx.cmdAgreeWorkId = mCtx.workId;
			}
			
		} else if (!stopUI) {

			String info;

			info = "\n暫時無法";
			if (mCtx.cmd.equals("agree"))
				info += "確認派車";
			else if (mCtx.cmd.equals("disagree"))
				info += "取消派車";
			else
				info += "連線";

			info += " ，請稍候再試\n";
			showInfoDialog(info);
		}
	}

	private void dispatchRespHandler(Bundle b, boolean stopUI) {

		int apiStatus = b.getInt("apiStatus");
		String resp = b.getString("respStr");
		String error = b.getString("errStr");

		DispatchResp dr = mCtx.webService.mDispatchResp;
		DispatchInfo dispatchInfo = mCtx.mTmp.mDispatchInfo;

	    // A booking is recorded only when the reply has a work id, car group and car number,
	    // status 0 and no pending-check "1". All PayDB rows are then linked through the new
	    // history row id.
	    if (dr != null) {
	    	if (dr.mWorkId.length() > 0) {
				if ( dr.mCarGroup.length() > 0) {
					if ( dr.mCarNo.length() > 0) {
						if ((dr.mPendingCheck == null || !dr.mPendingCheck.equals("1")) &&
								apiStatus == 0) {
							evtTmcViewReopenHistoryDb();
                            
							long _id = mHistoryDBAdapter.insertItem(dr.mWorkId, mCtx.group,
									mCtx.phone, dispatchInfo.mAddress, dispatchInfo.mAddrEm,
									dr.mCarGroup, dr.mCarNo, dr.mCarDelay, dr.mCondition);

							PayDB db = new PayDB(this);
			    		    db.open();
							WorkIdBean workIdBean = new WorkIdBean();
							workIdBean.setHistoryRowId(String.valueOf(_id));
							workIdBean.setHistoryWorkID(dr.mWorkId);
							if (mCtx.couponAllow){
								workIdBean.setPayMethod(mCtx.payMethod+"加酬賓券");
							}else{
								workIdBean.setPayMethod(mCtx.payMethod);
							}
							db.insertWorkIdList(workIdBean);
							
							PayBasicBean basicBean = new PayBasicBean();
							basicBean.setCarLicenseNum("");
							basicBean.setTakeTaxiDate(PayBasicBean.getDate());
							basicBean.setCarGroup(mCtx.group);
							basicBean.setCarNo(dr.mCarNo);
							basicBean.setFare("");
							basicBean.setMemo(dispatchInfo.mAddrEm);
							basicBean.setFailedReason("");
							basicBean.setHistoryRowID(String.valueOf(_id));
							basicBean.setHistoryWorkID(dr.mWorkId);
							basicBean.setBusiness(mCtx.business);
							if (mCtx.couponAllow){
								basicBean.setPayMethod(mCtx.payMethod+"+酬賓券");
								basicBean.setCouponAllow(1);
							}else {
								basicBean.setPayMethod(mCtx.payMethod);
								basicBean.setCouponAllow(0);
							}
							basicBean.setPayMethodUI(mCtx.PAY_METHOD_UI);
							db.insertBasicRec(basicBean);
							
							if (mCtx.couponAllow){
								PayCouponBean couponBean = new PayCouponBean();
								couponBean.setCoupon(mCtx.coupon);
								couponBean.setAmt(mCtx.amt);
								couponBean.setEdate(mCtx.edate);
								couponBean.setIsUsed("false");
								couponBean.setMobilePhone(mCtx.phone);
								couponBean.setHistoryRowID(String.valueOf(_id));
								couponBean.setHistoryWorkID(dr.mWorkId);
								db.insertCouponRec(couponBean);
							}
							
							if (mCtx.isCard){
								PayCardRecBean cardRecBean = new PayCardRecBean();
								cardRecBean.setHistoryRowID(String.valueOf(_id));
								cardRecBean.setHistoryWorkID(dr.mWorkId);
								cardRecBean.setTradeDate("");
								cardRecBean.setCarNo(dr.mCarNo);
								cardRecBean.setCarLicenseNum("");
								cardRecBean.setTradeState("");
								cardRecBean.setAmt("");
								cardRecBean.setCardNum(mCtx.cardno);
								db.insertCardRec(cardRecBean);
							}
							
							// The ride-state row starts at dispatch state 2 with hurry and pay
							// state 0, and polling then compares it against the server's states.
							RidecepBean ridecepBean = new RidecepBean();
							ridecepBean.setWorkId(dr.mWorkId);
							ridecepBean.setDispatchState("2");
							ridecepBean.setHurryState("0");
							ridecepBean.setPayState("0");
							// This is just the current time in ms; the polling code ages the entry
							// from it to close stale rides.
							ridecepBean.setWhen(new Date(System.currentTimeMillis()).getTime());
							ridecepBean.setReserve(mCtx.isReserve);
							if (mCtx.isReserve)
								ridecepBean.setReserveWhen(UiHelper.StrToDate(mCtx.reserveDate));
							db.insertWorkState(ridecepBean);
							
							// Restarting resets the delay, so the first state query for the new
							// work id comes a full ridecep_dur after booking and no second run
							// gets queued.
							stopQryState();
							startQryState();
							
							db.close();
							
							// Further booking is blocked until no open work id remains; onResume
							// and the state-6 branch allow it again. It is also written to
							// preferences.
							mCtx.mInDispatchBean.mAllowUse = false;
							getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
							.putBoolean("allowUse", false).commit();

						}
					}
				}
	    	}
	    }

		if (stopUI)
			return;

	    String info;

		if (dr == null || dr.mWorkId.length() == 0
				|| dr.mCarGroup.length() == 0 || dr.mCarNo.length() == 0
				|| apiStatus == 5) {

			// A failed reply is cleared so later reads don't reuse it.
			mCtx.webService.mDispatchResp = null;
			if (dr == null)
				L.msg("dr is null\n");

			// Messages are tried in this order: the server's mInfo, the description for code 199,
			// the desc field parsed from respStr for other status-5 replies, and errStr for status
			// 3. The no-car text covers the rest, including a JSON parse failure.
			if (dr != null && dr.mInfo != null) {
				info = "\n" + dr.mInfo + "\n";
			} else if (apiStatus == 5
					&& mCtx.webService.mLastSvcCode == 199) {
				info = "\n" + mCtx.webService.mCmdError.mDescription + "\n";
			} else if (apiStatus == 5) {
				info = "\n目前附近沒有空車，\n請稍候再試\n";
				JSONObject root;
				try {
					root = new JSONObject(resp);
					info = "\n"+root.getString("desc")+"\n";
				} catch (Exception eE) {}
			} else if (apiStatus == 3) {
				info = "\n" + error + "\n";
			} else
				info = "\n目前附近沒有空車，\n請稍候再試\n";

		} else if (dr.mPendingCheck != null && dr.mPendingCheck.equals("1")) {

			// A booking still awaiting a check shows no message yet.
			return;

		} else {
			if (dr.mCarGroup == null)
				L.msg("carGroup is null\n");
			// Pick flag F1 shows minutes until arrival and keeps the delay in mCtx.delay; other
			// flags show the formatted time of the booking instead.
			if (dr.mPickflag.equals("F1")) {
				info = "車隊: "+ DataUtil.groupFullName(dr.mCarGroupName,dr.mCarGroup) + "\n"
						+ "車輛編號: "+ dr.mCarNo + "\n" + "預計" + dr.mCarDelay + "分鐘左右到達";
				mCtx.delay = String.valueOf(dr.mCarDelay);
			}
			else {
				info = "車隊: "+ DataUtil.groupFullName(dr.mCarGroupName,dr.mCarGroup) + "\n" + "車輛編號: "
						+ dr.mCarNo + "\n" + "預計"+ UiHelper.trDateFormat2(dr.mNeedtime) +"前往上車地";
			}
			
		}

		showInfoDialog(info);
	}

	private void queryRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String error = b.getString("errStr");

		// A query reply while stopped, or a successful one, shows nothing; screens take the data
		// from the intent passed to evtIntent.
		if (stopUI)
			return;

		String info;
		if (apiStatus == 0) {
			return;
		} else if ( apiStatus == 1
				|| apiStatus == 4){
			if (error == null)
				info = WsUtil.ErrorString(apiStatus);
			 else
				info = error;
		} else {
			info = "\n目前無法取得資料，請檢查您的行動網路連線！\n";
		}

		showInfoDialog(info);
	}
	
	// Periodically polls the state of the dispatched work ids
	private final Runnable runnableState = new Runnable() {
		// Each post runs once. getRidecepHandler posts it again after each successful state reply
		// handled in the foreground, and doQryDispatchingList stops posting once no work ids
		// remain.
		public void run() {
			doQryDispatchingList();
		}
	};
	
	/**
	 * Joins all open work ids with commas and sends them in one ride_cep request. For example, ids
	 * A1 and B2 give "A1,B2", because substring drops the trailing comma.
	 */
	private void doQryDispatchingList() {
		PayDB db = new PayDB(this);
	    db.open();
	    ArrayList<RidecepBean> list = db.getWorkIdList();
		if(list.size()!=0){
			StringBuffer strbf = new StringBuffer();
			for (int i=0;i<list.size();i++){  //如果有2筆以上 就 第n筆 加, 字串 加逗號
				strbf.append(list.get(i).getWorkId() + ",");				
			}
            doQryState(strbf.substring(0, strbf.length() - 1).toString());
		}else{
			stopQryState();
		}
		
		db.close();
	}
	
	private void startQryState() {
	        // ridecep_dur is in seconds; a value of 10 posts the poll 10,000 ms later.
	        handlerState.postDelayed(runnableState, mCtx.mInDispatchBean.ridecep_dur * 1000);
	}

	private void stopQryState() {
			handlerState.removeCallbacks(runnableState);
	}

	/**
	 * The JSON body goes to TaxiService as a "request" command, and the reply comes back as a
	 * "cmd" broadcast with _cmd ride_cep, handled by getRidecepHandler.
	 */
	private void doQryState(String workIdStr) {
        String o = null;
        try {
            o = TaskApiRidecep.paramToJsonString(
                    mCtx.webService,
                    workIdStr);


        } catch (Exception e) { 
        	}
        
        TaxiService.actionCommand(this, TaxiService.packCommandBundle(
        		o,
                "request",
                "ride_cep"));
}
	
    private void handleNewIntent(Intent intent, boolean stopReceive) {
    	Bundle b = intent.getExtras();
		if (b != null) {
			// Keeps the latest notification intent as the activity's intent, so getIntent reflects
			// it afterwards.
			setIntent(intent);
            String notification = b.getString("notification");
            // For a "cmd" reply, the loading dialog is dismissed and the matching handler runs.
            // The current screen then gets the same intent to update its own view.
            if ("cmd".equals(notification)) {
    			String cmd = b.getString("_cmd");
    			dismissProgressDialog();
    			if (cmd.equals("ed"))
    				editRespHandler(b, stopReceive);
    			else if (cmd.equals("dispatch"))
    				dispatchRespHandler(b, stopReceive);
    			else if (cmd.equals("cmd"))
    				cmdRespHandler(b, stopReceive);
    			else if (cmd.equals("query"))
    				queryRespHandler(b, stopReceive);
    			else if (cmd.equals("validate"))
    				validateRespHandler(b, stopReceive);
    			else if (cmd.equals("up"))
    				updateRespHandler(b, stopReceive);
    			else if (cmd.equals("getcond"))
    				getCondRespHandler(b, stopReceive);
    			else if (cmd.equals("getarea"))
    				getAreaListRespHandler(b, stopReceive);
    			else if (cmd.equals("param"))
    				getParamRespHandler(b, stopReceive);
    			else if (cmd.equals("comment2"))
    				commentRespHandler(b, stopReceive);
    			else if (cmd.equals("ride_cep")){ 
    				getRidecepHandler(b, stopReceive);}
    			else if (cmd.equals("login")){ 
    				getLoginHandler(b, stopReceive);}

    			mCurUI.evtIntent(intent, stopReceive);
            } else if ("push".equals(notification)) {
            	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
            	try { nm.cancel("com.obtetec.GetTaxi", 0); } catch (Exception e) {}
    			try { nm.cancel("com.obtetec.GetTaxi", 1); } catch (Exception e) {}
    			try { nm.cancel("com.obtetec.GetTaxi", 2); } catch (Exception e) {}
    			try { nm.cancel("com.obtetec.GetTaxi", 4); } catch (Exception e) {}
    			mCtx = (TaxiApp)this.getApplicationContext();

        		// When the push flagged a refresh or an arrival, ride state is queried at once
        		// instead of on the next poll. The pending poll is removed because this query's
        		// reply schedules the next one.
        		if(mCtx.mInDispatchBean.pushToRefresh || ("1").equals(mCtx.mInDispatchBean.pushArrived)){
        			mCtx.mInDispatchBean.pushToRefresh = false;
    				mCtx.mInDispatchBean.pushArrived = "";
        			stopQryState();
    				doQryDispatchingList();
        		}
			} else if ("bonus".equals(notification)) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
            	try { nm.cancel("com.obtetec.GetTaxi", 0); } catch (Exception e) {}
    			try { nm.cancel("com.obtetec.GetTaxi", 1); } catch (Exception e) {}
    			try { nm.cancel("com.obtetec.GetTaxi", 2); } catch (Exception e) {}	
            } else if ("nfc".equals(notification)) {
            	nfcPickup(b.getString("address"), b.getString("memo"));
            } else if ("page".equals(notification)) {
            	openPage(b);
            }
		}
    	
    }

    /**
     * Sends the passenger's reply for a work id to the driver through TaxiService; it is called
     * from the arrival dialog.
     */
    private void doDriverMsg(String work_id, String msg) {
        Bundle b = new Bundle();
        b.putString("work_id", work_id);
        b.putString("msg", msg);
        TaxiService.tagCommand(b, "request", "driver_msg");

        TaxiService.actionCommand(getBaseContext(), b);
    }

    private void getRidecepHandler(Bundle b, boolean stopReceive) {

    	int apiStatus = b.getInt("apiStatus");

    	// Only successful replies handled in the foreground are processed. Otherwise the poll
    	// isn't scheduled again here, and only onResume, a booking or a push restarts it.
    	if (!stopReceive && (apiStatus == 0)) {
    		
    		
    		PayDB db = new PayDB(this);
			db.open();
		    ArrayList<RidecepBean> list = db.getWorkIdList();
			// An empty server list while PayDB still has open ids means none are active any more,
			// so the local list is cleared and re-read before the loop.
			if (list.size() > 0 && mCtx.rideceplist.size() == 0){
				db.updateWorkStateAndCommentState(); //all clear workid-LIST清空資料
	           	list = db.getWorkIdList();
			}
	        for (int i=0 ;i<list.size(); i++) { //做 第一筆 到 第n筆 資料庫動作
	        	String dbworkid = list.get(i).getWorkId(); 
	        	String dbworkState = list.get(i).getDispatchState(); 
				String dbpayState = list.get(i).getPayState();
				boolean dbIsReserve = list.get(i).isReserve();
				Long dbwhen  = list.get(i).getWhen();
				// Non-reserved rides older than 3 hours (10,800,000 ms) and reserved rides older
				// than 7 days (604,800,000 ms) are closed as state 6 with comment state Y instead
				// of being compared.
				Long dbReserveWhen  = list.get(i).getReserveWhen();
				
				
				/**scracthpad 清理WorkidList**/

				if ((new Date(System.currentTimeMillis()).getTime() - dbwhen) > 3* 60* 60 * 1000 && !dbIsReserve){ /*(現在時間 減去 派車時間) 超過3小時候  "超過規定時間司機尚未到達,自動取消派車"*/
					db.updateWorkStateAndCommentStateWhere(dbworkid, "6", "Y"); // 將JOB過久的 workidlist清乾淨                 
				}else if ((new Date(System.currentTimeMillis()).getTime() - dbwhen) > 7* 24 * 60 * 60 * 1000 && dbIsReserve){ /*(現在時間 減去 派車時間) 超過七天候  "超過規定時間司機尚未到達,自動取消派車"*/		    		            	
		            db.updateWorkStateAndCommentStateWhere(dbworkid, "6", "Y"); // 將JOB過久的 workidlist清乾淨
				}else {
				// mCtx.rideceplist holds the states the server just returned, and each open local
				// work id is matched against it by work id.
				for (int j=0; j<mCtx.rideceplist.size(); j++){
                    RidecepBean bean = mCtx.rideceplist.get(j);
					String work = bean.getWorkId();
					String state = bean.getDispatchState();
					String payState = bean.getPayState();
					String dispatchState = bean.getDispatchState();
					
					// A reservation still more than 30 minutes away, reported by the server as
					// 100, keeps state 100 and shows settings. For example, 45 minutes ahead gives
					// 45 - 30 = 15 minutes, which is above 0.
					if(work.equals(dbworkid) && (dbReserveWhen - new Date(System.currentTimeMillis()).getTime()) - 30 * 60 * 1000 > 0  && dispatchState.equals("100")){ //如果還沒到 預約時間半小時 就維持100
						evtTmcViewChange(TmcViewId.SETTING, 0);
						db.updateWorkStateWhere(dbworkid, "100");					
					}
					
					if ( ((dbReserveWhen - new Date(System.currentTimeMillis()).getTime()) - 30 * 60 * 1000 <= 0) || mCtx.rideceplist.get(j).getDispatchState().equals("100") ){ //超過預約時間半小時後 對	
						// Acts only when the server's pay or dispatch state differs from the
						// stored one, and each branch writes the new state back, so every
						// transition fires once.
						if (work.equals(dbworkid) && (!payState.equals(dbpayState) || !dispatchState.equals(dbworkState))  ) {
							// Arrival: the dialog shows the business and car number from the basic
							// pay record. With a single ride booked from the map, the in-dispatch
							// screen opens for it; on in-dispatch without a map booking its list
							// is refreshed; otherwise in-dispatch opens.
							if (state.equals("3")){
								final String workId = dbworkid;
								ArrayList<PayBasicBean> info = db.getPayResultByBasicList("'"+ workId + "'");
                                mDialog = JDialog.showDialog(this, "提示訊息", info.get(0).getBusiness()+info.get(0).getCarNo() +"車輛已到達，請上車。","確認", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            RadioButton arrived = (RadioButton) mDialog.findViewById(R.id.arrived);
                                            RadioButton a_minute = (RadioButton) mDialog.findViewById(R.id.a_minute);
                                            RadioButton three_minute = (RadioButton) mDialog.findViewById(R.id.three_minute);
                                            RadioButton roger_that = (RadioButton) mDialog.findViewById(R.id.roger_that);
                                            if (arrived.isChecked()) {
                                                doDriverMsg(workId, "我在上車地了 ");
                                            } else if (a_minute.isChecked()) {
                                                doDriverMsg(workId, "我一分鐘內上車");
                                            } else if (three_minute.isChecked()) {
                                                doDriverMsg(workId, "我三分鐘內上車");
                                            } else if (roger_that.isChecked()) {
                                                doDriverMsg(workId, "收到了");
                                            }
                                        dialog.dismiss();
                                       }
                                    });
	    							if(list.size() == 1 && mCtx.isGmaploc){
	    								mCtx.cmdAgreeWorkId = dbworkid;
	    								evtTmcViewChange(TmcViewId.IN_DISPATCH, 0);
	    							}else if (mCurUI.equals(mInDispatch) && !mCtx.isGmaploc) mCurUI.doQryInDispatchList(); //refresh 內容	
	        						else evtTmcViewChange(TmcViewId.IN_DISPATCH, 0);
	                            	db.updateWorkStateWhere(dbworkid, "3");
							}else if (state.equals("4")){
	    							// Driver waiting: the screen is chosen as for arrival, except
	    							// that a single map booking only records the work id and stays
	    							// on its screen.
	    							JDialog.showMessage(this, "提示訊息", "司機已等3分鐘，請速上車。");
	    							if(list.size() == 1 && mCtx.isGmaploc){
	    								mCtx.cmdAgreeWorkId = dbworkid;
	    							} else if (mCurUI.equals(mInDispatch) && !mCtx.isGmaploc) mCurUI.doQryInDispatchList(); //refresh 內容		
	        						else evtTmcViewChange(TmcViewId.IN_DISPATCH, 0);	                   	
	                            	db.updateWorkStateWhere(dbworkid, "4");
							}else if (state.equals("5") && payState.equals("0")){
	          					// Ride under way and unpaid: both vibration flags are set,
	          					// showAgain is cleared, and the on-car screen is refreshed or
	          					// opened.
	          					mCtx.mTmp.isVibrationState1 = true;
	          					mCtx.mTmp.isVibrationState2 = true;
	          					mCtx.mInDispatchBean.showAgain = false;
	          						if(mCurUI.equals(mOnCar))       //class ID 比對判斷   
	               				 		mCurUI.doQryOnCarMenu();   //請款Function（要回來 refresh 內容  ）
	          						else evtTmcViewChange(TmcViewId.ON_CAR, 0);	   
	                            		db.updateWorkStateWhere(dbworkid, "5");
							}else if (state.equals("5") && payState.equals("1")){
	                            	// Paid: both states are stored, and the work id is kept with
	                            	// showAgain so the on-car screen can show it again.
	                            	db.updateWorkStateWhere(dbworkid, "5");
	                            	db.updatePayStateWhere(dbworkid, "1");
	                            	mCtx.mInDispatchBean.showAgain = true;
	                            	mCtx.mInDispatchBean.tmpWorkid = dbworkid;
	          					evtTmcViewChange(TmcViewId.ON_CAR, 0);
							}else if (state.equals("6")){
	        						// Finished: booking is allowed again once no open ids remain.
	        						// A single ride with showAgain opens on-car; otherwise history
	        						// opens only if the ride is under 6 hours old (21,600,000 ms).
	        						db.updateWorkStateWhere(dbworkid, "6");
	        						mCtx.mInDispatchBean.tmpWorkid = dbworkid;
	        	            		if (db.getWorkIdList().size() == 0) 
	        	            			mCtx.mInDispatchBean.mAllowUse = true;
	        	            		if( mCtx.mInDispatchBean.showAgain && list.size()== 1 )
	          						evtTmcViewChange(TmcViewId.ON_CAR, 0);
	        	            		else if ((new Date(System.currentTimeMillis()).getTime() - dbwhen) < 6 * 60 * 60 * 1000 
	        	            				) evtTmcViewChange(TmcViewId.HISTORY, 0);
							}else if (state.equals("7")){
	    							// Driver left: outside map mode the in-dispatch screen opens
	    							// so the user can book again.
	    							JDialog.showMessage(this, "提示訊息", "司機等超過五分鐘，已離開。如需要用車請再叫一次。");
	    							if (!mCtx.isGmaploc) evtTmcViewChange(TmcViewId.IN_DISPATCH, 0);
	                            	db.updateWorkStateWhere(dbworkid, "7");
							}else if (state.equals("100")){
	      						evtTmcViewChange(TmcViewId.SETTING, 0);
	      						db.updateWorkStateWhere(dbworkid, "100");
							}else if (state.length() == 0){
								// An empty server state closes the entry like an expired one.
								db.updateWorkStateAndCommentStateWhere(dbworkid, "6", "Y");
							}
						}
					}
				}
				}
	        }
    		db.close();
			// The next poll is scheduled only after a successful reply has been processed in the
			// foreground.
			startQryState();
    	}
    }
    
    private void getLoginHandler(Bundle b, boolean stopReceive) {

    	int apiStatus = b.getInt("apiStatus");

    	if (!stopReceive && (apiStatus == 0)) {
    		// A successful login while visible opens the on-car screen.
    		evtTmcViewChange(TmcViewId.ON_CAR, 0);
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rs = true;

		// Back is only tracked here so that onKeyUp can handle it. Repeated back events and all
		// other keys go to the default handling, with the volume keys first adjusting the music
		// stream explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			event.startTracking();
		} else {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			rs = super.onKeyDown(keyCode, event);
		}

		return rs;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A tracked, uncancelled back press clicks the layout's btnBack through onClick, so the
		// current screen handles it like its own back button. Without that view, the default back
		// behaviour follows.
		if (event.isTracking() && !event.isCanceled()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				View v = findViewById(R.id.btnBack);
				if (v != null) {
					onClick(v);
					return true;
				}
				break;
			default:
				return super.onKeyUp(keyCode, event);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onKsDispatchTouch(MotionEvent ev) {
		mCurUI.onKsDispatchTouch(ev);
	}
	
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The current screen sees every touch before normal dispatch; its return value is ignored,
    	// so views still receive the event.
    	mCurUI.dispatchTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Map camera moves go to the current screen, which owns any map shown.
		mCurUI.onCameraChange(position);
	}
}
