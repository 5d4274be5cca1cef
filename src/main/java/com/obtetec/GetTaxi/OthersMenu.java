/*
 * Drives the app's "others" menu screen. viewActive builds the layout, wires the fixed buttons to
 * onClick, and fills main_page with a grid of icons taken from a server response or from the menu
 * rows stored in PayDB. Each icon either reuses onClick through a set view id, pushes another
 * screen on the IStackHost, opens a web page, or launches another installed app with phone,
 * location and purchase extras. Sharing goes through btnShareWithFriend: it first requests the
 * param response when that is missing, resumes in evtIntent, then shows a share list whose items
 * send SMS, email or a Facebook link post. viewSave and viewClose drop the references held between
 * activations.
 */
package com.obtetec.GetTaxi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obtetec.GetTaxi.Adapter.ShareToolAdatper;
import com.obtetec.GetTaxi.PaySetting.CaptureActivity;
import com.obtetec.GetTaxi.PaySetting.PayCardMgr;
import com.obtetec.GetTaxi.PaySetting.PayCouponMgr;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.MainPageBean;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.bean.PaySigningMgr;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.TaskApiGetParam;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.mbc.Activity_Home;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen on the IStackHost stack. The Activity and prefs are held only weakly and read again
 * on each activation, so most fields are valid only between viewActive and viewSave or viewClose.
 */
public class OthersMenu extends CommonUI {

	/**
	 * Page keys that changePage compares against a stored page2 value; ACTIVITYHOME and
	 * ACTIVITY_HOME hold the same text.
	 */
	protected static final String PAYCARDMGR = "PayCardMgr";
	protected static final String PAPSIGNINGMGR = "PaySigningMgr";
	protected static final String PAYCOUPONMGR = "PayCouponMgr";
	protected static final String PAYCOUPONMGRENABLE = "PayCouponMgrEnable";
	protected static final String PAYCARDMGRDETAIL = "PayCardMgrDetail";
	protected static final String PAYSIGNINGMGRQUERY = "PaySigningMgrQuery";
	protected static final String ACTIVITYHOME = "Activity_Home";
	protected static final String CAPTUREACTIVITY = "CaptureActivity";
	protected static final String EDITPROFILE = "EditProfile";
	protected static final String DISPATCHCONFIRM = "DispatchConfirm";
	protected static final String COMMERICALMAINPAGE = "CommercialMainPage";
	protected final static String SHAREWITHFRIEND = "ShareWithFriend";
	protected static final String HOMEDELIVER = "HomeDelivery";
	protected final static String ACTIVITY_HOME = "Activity_Home";

	/**
	 * Contact rows for the open pick dialog; checked state i of the adapter indexes row i here, so
	 * both must come from the same list.
	 */
	private ArrayList<HashMap<String, String>> data;
	private Dialog dialog2;
	private BitmapFactory.Options options;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Set in viewActive from ShareDialog.canShow; when false, doPostStatusUpdate builds the link
	 * content but shows nothing.
	 */
	private boolean canPresentShareDialog;
	private TaxiApp app;
	private SharedPreferences prefs ;
	/**
	 * Last menu change time, read from the UserData prefs and sent as the chgDateTime parameter of
	 * the menu request.
	 */
	private String chgDateTime;
	/**
	 * Scale factor from prefs, default 1, passed to Layoutset when sizing each 175-unit icon.
	 */
	float rateX;
	
	private FragmentActivity activity;
	private LinearLayout main_page, row1, row2;
	private TextView in_dispatch;
	/**
	 * Share targets from UiHelper.getShareList; ItemClick reads the entry at the clicked position,
	 * so this must be the same list the ListView shows.
	 */
	private ArrayList<HashMap<String, Object>> list;
	
	private Location mLoc;

	private String mimeType, body, subject, title, smsBody, recomm_code,
			fbSubject, fbBody, fbLink, mRecommTitle;
	/**
	 * Weak references, so a stacked screen does not keep the Activity alive; each entry point
	 * reads them again, and a cleared reference makes the following calls throw.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	/**
	 * Only stores the references; no view work happens until viewActive.
	 */
	public OthersMenu(FragmentActivity ctx, SharedPreferences pref,IStackHost stack) {

		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	/**
	 * Handles both the fixed buttons (R.id values) and grid icons whose ids DownloadImg set to
	 * 1001–1005 and 2001–2002, so each number case must match the id its icon received there.
	 * Screens go through mStackHost.uiPush; the home and scan pages start separate Activities
	 * instead.
	 */
	public void onClick(View v) {
		activity = mCtx.get();
		app = (TaxiApp) activity.getApplicationContext();
		// The hosting Activity must implement ITmcView; the cast throws otherwise.
		ITmcView itv = (ITmcView) mCtx.get();
	
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.main_fun_call_img:
			// Back and the call image both return to the dispatch view.
			itv.evtTmcViewChange(ITmcView.TmcViewId.DISPATCH, 0);
			break;
		case R.id.setting_fblike_img:
			btnShareWithFriend();
			break;
		case R.id.setting_member_img:
			mStackHost.uiPush(new MemberSetting(activity, mPrefs.get(),mStackHost));
			break;
		case R.id.btnCardImg:
		case 1004:
			mStackHost.uiPush(new PayCardMgr(mCtx.get(), mPrefs.get(),mStackHost));
			break;
		case R.id.btnCouponImg:
		case 1003:
			mStackHost.uiPush(new PayCouponMgr(mCtx.get(), mPrefs.get(),mStackHost));
			break;		
		case R.id.btnMilesBounsImg:		
		case 1002:
			activity.startActivity(new Intent(activity,Activity_Home.class));
			break;
		case R.id.btnGoodiesImg:
		case 2001:
			mStackHost.uiPush(new CommercialMainPage(mCtx.get(), mPrefs.get(), mStackHost));
			break;
		case R.id.btnQRScanImg:
		case 1001:
			activity.startActivity(new Intent(activity,CaptureActivity.class));
			break;
		case R.id.btnSigningImg:
		case 1005:
			mStackHost.uiPush(new PaySigningMgr(mCtx.get(), mPrefs.get(),mStackHost));
			break;
		case R.id.btnHomeDeliveryImg:
		case 2002:
			openOrderTaker();
			break;
		}
	}

	/**
	 * Rebuilds the whole screen on each activation. The loading dialog shown here is cancelled
	 * only at the end of DownloadImg.onPostExecute or in the fallback branches that show the
	 * static rows.
	 */
	@Override
	public void viewActive(int subId) {
		
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext();
		View view = Layoutset.OthersMenu(activity);		
		activity.setContentView(view);	

		JDialog.showLoading(activity, "請稍等..");
		activity.findViewById(R.id.btnBack).setOnClickListener(this);
		activity.findViewById(R.id.main_fun_call_img).setOnClickListener(this);
		activity.findViewById(R.id.setting_fblike_img).setOnClickListener(this);
		activity.findViewById(R.id.setting_member_img).setOnClickListener(this);
		activity.findViewById(R.id.btnCardImg).setOnClickListener(this);
		activity.findViewById(R.id.btnCouponImg).setOnClickListener(this);
		activity.findViewById(R.id.btnMilesBounsImg).setOnClickListener(this);
		activity.findViewById(R.id.btnGoodiesImg).setOnClickListener(this);
		activity.findViewById(R.id.btnQRScanImg).setOnClickListener(this);
		activity.findViewById(R.id.btnSigningImg).setOnClickListener(this);
		activity.findViewById(R.id.btnHomeDeliveryImg).setOnClickListener(this);
					
		main_page = (LinearLayout) activity.findViewById(R.id.main_page);
		row1 = (LinearLayout) activity.findViewById(R.id.row1);
		row2 = (LinearLayout) activity.findViewById(R.id.row2);
		
		in_dispatch = (TextView) activity.findViewById(R.id.in_dispatch);
		// The in-dispatch label shows only when PayDB holds at least one work id of kind "2".
		if (isInDispatch())
			in_dispatch.setVisibility(View.VISIBLE);
		else
			in_dispatch.setVisibility(View.GONE);
		
		// The callback manager and share dialog are created again on each activation because
		// viewSave and viewClose null shareDialog.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		
		shareDialog.registerCallback(callbackManager, shareCallback);
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		
		//Main Page Menu
		prefs = activity.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		// An empty default means a first run sends an empty change time.
		chgDateTime = prefs.getString("chgDateTime", "");
		// The yyyy-MM-dd HH:mm:ss layout sorts the same as text and as time, so any stored value
		// older than the fixed cutoff compares below zero and is reset to empty before the
		// request.
		if (chgDateTime.compareTo("2015-11-25 19:00:00") < 0)
			chgDateTime = "";
		rateX = prefs.getFloat("rateX",1);
		
		// mainPageInit is cleared before the request, so an activation while the task runs reads
		// the DB instead of starting another request. The fallback paths set it back to true, so
		// the next activation asks the server again.
		if (app.mTmpPageBean.mainPageInit) //需要初始化時向伺服器取得menu，否則從DB讀取
		{
			app.mTmpPageBean.mainPageInit = false;
			new AsyncTask<Void, Void, Boolean>()
			{				
				
				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs the network request and the DB write off the UI thread.
					return GetMainMenu(chgDateTime);
				}				

				// On the UI thread: the new menu's icons, else the menu saved in the DB, else
				// the static rows.
				@Override
				protected void onPostExecute(Boolean fresh) {
					try {
						// GetMainMenu fills mMainPageList only when it got items, so on false the
						// list is read again from the DB.
						if (!fresh)
							getMainPageList(); //從DB取得MainPage
						// In either case DownloadImg builds the grid from mMainPageList; with no
						// items at all the static rows show and the flag is raised again.
						if (fresh || app.mTmpPageBean.mMainPageList.size() > 0)
							new DownloadImg().execute(); //下載圖片
						else {
							row1.setVisibility(View.VISIBLE);
							row2.setVisibility(View.VISIBLE);
							app.mTmpPageBean.mainPageInit = true;
							JDialog.cancelLoading();
						}
					} catch (Exception e) {}
				}
			}.execute();		
		}
		else
		{			
			// The static rows are hidden first and shown again only when the DB holds no menu.
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			getMainPageList();
			if (app.mTmpPageBean.mMainPageList.size() > 0)
				new DownloadImg().execute();
			else
			{
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				app.mTmpPageBean.mainPageInit = true;			
				JDialog.cancelLoading();
			}
		}
	}
		
	/**
	 * Opens and closes its own PayDB for a single query; needs activity to be set.
	 */
	private boolean isInDispatch()
	{
		PayDB db = new PayDB(activity);
		db.open();
		ArrayList<RidecepBean> list = db.getWorkIdList("2");
		db.close();		
		
		return list.size() > 0;
	}
	
	/**
	 * Shares only once the server param response is present. Otherwise it requests it, and the
	 * share list is shown later from evtIntent; the request is sent only when the view agrees to
	 * show its progress dialog.
	 */
	private void btnShareWithFriend()
	{
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();
		
		if (app.webService.mParamResp == null){
			// 要先要求取得param
			L.msg("subFunc3");
			if (itv != null &&
					itv.evtTmcShowProgressDialog("查詢中", "請稍候...")) {
				
				doGetParam();
			}
		}else
			showShareList();
	}
	
	/**
	 * Sends a "request"/"param" command bundle to TaxiService; if serialising fails, paramJson
	 * stays null and is still sent.
	 */
	private void doGetParam()
	{
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();

		String paramJson = null;

		try {
			paramJson = TaskApiGetParam.paramToJsonString(app.webService, null);
		} catch (Exception e) {
		}
		TaxiService.actionCommand(mCtx.get().getBaseContext(),
				TaxiService.packCommandBundle(paramJson, "request", "param"));
	}
	
	// 處理取得param的回應
	public boolean evtIntent(Intent intent, boolean stopUI) {
		// Returns true only for a "param" reply handled while the UI is not stopped; other
		// commands, and a stopped UI, are left to the caller.
		boolean handled = false;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("_cmd").equals("param")) {
				if (!stopUI) {
					getParamRespHandler(bundle);
					handled = true;
				}
			}
		}
		return handled;
	}
	/**
	 * Ignores the bundle, because showShareList reads the response from app.webService.mParamResp.
	 */
	private void getParamRespHandler(Bundle bundle) {
		showShareList();
	}	
	
	
	/**
	 * Drops the Activity, app and per-screen state when another screen covers this one.
	 * mStackHost, mCtx and mPrefs are kept, so the screen can return through viewActive.
	 */
	public void viewSave() {
		
		activity = null;		
		app = null;
		
		list = null;
		data = null;
		mimeType = null;
		body = null;
		subject = null;
		title = null;
		smsBody = null;
		recomm_code = null;
		fbSubject = null;
		fbBody = null;
		fbLink = null;
		dialog2 = null;
		main_page = null;
		row1 = null;
		row2 = null;	
		options = null;
		prefs = null;
		chgDateTime = null;		
		mLoc = null;
		shareDialog = null;	
	}
	
	/**
	 * Final teardown: clears the same fields as viewSave, plus the stack host and the pending QR
	 * code in app.mTmpPayBean; the QR code is cleared only if app was still set.
	 */
	public void viewClose() {
		mStackHost = null;
		activity = null;		
		if (app != null)
			app.mTmpPayBean.QRCode = null;
		app = null;
		
		list = null;
		data = null;
		mimeType = null;
		body = null;
		subject = null;
		title = null;
		smsBody = null;
		recomm_code = null;
		fbSubject = null;
		fbBody = null;
		fbLink = null;
		dialog2 = null;
		main_page = null;
		row1 = null;
		row2 = null;	
		options = null;
		prefs = null;
		chgDateTime = null;		
		mLoc = null;
		shareDialog = null;	
	}

	/**
	 * Copies the share texts from mParamResp first, using the app field set by the caller. It then
	 * reads activity and app again and shows the share list dialog with ItemClick attached.
	 */
	protected void showShareList() {		
		mRecommTitle = app.webService.mParamResp.mRecommTitle;
		mimeType = app.webService.mParamResp.mMailMimeType;
		body = app.webService.mParamResp.mMailBody;
		subject = app.webService.mParamResp.mMailSubject;
		title = app.webService.mParamResp.mMailTitle;
		smsBody = app.webService.mParamResp.mSmsBody;
		recomm_code = app.webService.mParamResp.mRecommCode;

		fbSubject = app.webService.mParamResp.mFBSubject;
		fbBody = app.webService.mParamResp.mFBBody;
		fbLink = app.webService.mParamResp.mFBLink;

		activity = mCtx.get();
		app = (TaxiApp) activity.getApplicationContext();
		list = UiHelper.getShareList(app, activity);
		ListView share_list = UiHelper.showShareList(app, activity, list,
				mRecommTitle);
		share_list.setOnItemClickListener(ItemClick);
	}
	
	/**
	 * Dispatches on the entry's "title". The SMS and the two mail entries open a contact picker
	 * dialog, Facebook fetches an image before posting, and any other entry starts its prepared
	 * intent. The shared list dialog is dismissed after any branch that does not throw, and
	 * failures are only logged.
	 */
	private AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				final HashMap<String, Object> map = list.get(position);

				if (map.get("title").equals("簡訊")) {
					data = UiHelper.getAllContactsPhone(activity);
					final ShareToolAdatper adapter = new ShareToolAdatper(
							activity, data);

					dialog2 = new Dialog(activity);
					dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog2.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog2.setCanceledOnTouchOutside(true);

					dialog2.show();
					dialog2.setContentView(R.layout.share_popup_mail);

					ListView share_list = (ListView) dialog2
							.findViewById(R.id.share_list);
					share_list.setAdapter(adapter);

					// Above seven contacts the list is capped at share_list_height; seven or fewer
					// keep the layout's own height.
					if (data.size() > 7)
						share_list.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, mCtx
										.get().getResources()
										.getDimensionPixelSize(
												R.dimen.share_list_height)));

					Button email_confirm = (Button) dialog2
							.findViewById(R.id.email_confirm);
					email_confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Joins the checked phones with ";" and cuts the trailing one, e.g.
							// checked rows A and C give "smsto:A;C". With none checked the URI is
							// "smsto:" with no number.
							StringBuffer phones = new StringBuffer();
							ArrayList<Boolean> states = adapter
									.getCheckedState();
							for (int i = 0; i < states.size(); i++) {
								if (states.get(i))
									phones.append(
											(String) data.get(i).get("phone"))
											.append(";");
							}

							String smsPhone = "";
							if (phones.length() != 0)
								smsPhone = phones.toString().substring(0,
										phones.toString().length() - 1);

							Intent smsIntent = new Intent(
									Intent.ACTION_SENDTO, Uri.parse("smsto:"
											+ smsPhone));

							// The @@COUPON_NO@@ placeholder in the SMS text is replaced by the
							// user's recommend code.
							smsIntent.putExtra("sms_body", smsBody.replace(
									"@@COUPON_NO@@", recomm_code));

							activity.startActivity(smsIntent);

							dialog2.dismiss();
							dialog2 = null;
						}
					});

				} else if (map.get("title").equals("電子郵件")) {
					data = UiHelper.getAllContactsEmail(activity);
					final ShareToolAdatper adapter = new ShareToolAdatper(
							activity, data);

					dialog2 = new Dialog(activity);
					dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog2.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog2.setCanceledOnTouchOutside(true);

					dialog2.show();
					dialog2.setContentView(R.layout.share_popup_mail);

					ListView share_list = (ListView) dialog2
							.findViewById(R.id.share_list);
					share_list.setAdapter(adapter);

					if (data.size() > 7)
						share_list.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, mCtx
										.get().getResources()
										.getDimensionPixelSize(
												R.dimen.share_list_height)));

					Button email_confirm = (Button) dialog2
							.findViewById(R.id.email_confirm);
					email_confirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Addresses are joined with ",", the trailing comma is kept, and the
							// whole string goes in as a single EXTRA_EMAIL entry.
							StringBuffer mails = new StringBuffer();
							ArrayList<Boolean> states = adapter
									.getCheckedState();
							for (int i = 0; i < states.size(); i++) {
								if (states.get(i))
									mails.append(
											(String) data.get(i).get("mail"))
											.append(",");
							}

							String[] to = { mails.toString() };

							Intent intent = new Intent(Intent.ACTION_SEND,
									null);
							intent.setType("plain/text");

							// count walks the plain/text send handlers until it reaches the first
							// one whose lower-cased package equals com.google.android.email, and
							// that handler is targeted by class name.
							int count = 0;
							List<ResolveInfo> pkgAppsList = activity
									.getPackageManager()
									.queryIntentActivities(intent,
											PackageManager.MATCH_DEFAULT_ONLY
													| PackageManager.GET_RESOLVED_FILTER);

							if (!pkgAppsList.isEmpty()) {
								while ((count < pkgAppsList.size()) && 
										(!"com.google.android.email"
											.equals(pkgAppsList.get(count).activityInfo.packageName
													.toLowerCase()))) {
									count++;
								}
							}
							ResolveInfo info = pkgAppsList.get(count);
							String packageName = info.activityInfo.packageName;
							String className = info.activityInfo.name;
							
							intent.setClassName(packageName, className);

							intent.putExtra(Intent.EXTRA_EMAIL, to);
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							// Unlike the other branches, this one prefixes the code in brackets
							// instead of replacing a placeholder, e.g. code X1 gives "[X1]"
							// followed by the body.
							intent.putExtra(Intent.EXTRA_TEXT, "[" + recomm_code + "]" + body);
							
							activity.startActivity(intent);

							dialog2.dismiss();
							dialog2 = null;
						}
					});

				} else if (map.get("title").equals("Gmail")) {
					data = UiHelper.getAllContactsEmail(activity);
					final ShareToolAdatper adapter = new ShareToolAdatper(
							activity, data);

					dialog2 = new Dialog(activity);
					dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog2.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog2.setCanceledOnTouchOutside(true);

					dialog2.show();
					dialog2.setContentView(R.layout.share_popup_mail);

					ListView share_list = (ListView) dialog2
							.findViewById(R.id.share_list);
					share_list.setAdapter(adapter);

					if (data.size() > 7)
						share_list.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, mCtx
										.get().getResources()
										.getDimensionPixelSize(
												R.dimen.share_list_height)));

					Button email_confirm = (Button) dialog2
							.findViewById(R.id.email_confirm);
					email_confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StringBuffer mails = new StringBuffer();
							ArrayList<Boolean> states = adapter
									.getCheckedState();
							for (int i = 0; i < states.size(); i++) {
								if (states.get(i))
									mails.append(
											(String) data.get(i).get("mail"))
											.append(",");
							}

							String[] to = { mails.toString() };

							Intent intent = new Intent(Intent.ACTION_SEND,
									null);
							intent.setType("plain/text");
							// Targets a fixed compose activity by package and class name, so no
							// chooser appears.
							intent.setClassName("com.google.android.gm",
									"com.google.android.gm.ComposeActivityGmail");

							intent.putExtra(Intent.EXTRA_EMAIL, to);
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							// The placeholder in the mail body is replaced with recomm_code here.
							intent.putExtra(Intent.EXTRA_TEXT, body.replace(
									"@@COUPON_NO@@", recomm_code));
							
							activity.startActivity(intent);

							dialog2.dismiss();
							dialog2 = null;
						}
					});
				} else if (map.get("title").equals("Facebook")) {
					// onPostExecute cancels this dialog before posting.
					JDialog.showLoading(activity, "請稍等....");

					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... arg0) {
							// Returns "" when the request or the JSON parse fails; the link is
							// still posted with that image string.
							String img = "";
							String baseUrl = "https://ad.taxi.example/fbimg";
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet postMethod = new HttpGet(baseUrl);
							try {
								HttpResponse response = httpClient
										.execute(postMethod);
								String result = EntityUtils.toString(
										response.getEntity(), "utf-8");
								JSONObject jo = new JSONObject(result);
								String value1 = jo.getString("banner");
								JSONArray jArray = new JSONArray(value1);
								// Only the first entry of the "banner" array supplies the image.
								JSONObject json = jArray.getJSONObject(0);
								img = json.getString("img");
							} catch (Exception e) {
								e.printStackTrace();
							}

							return img;
						}

						@Override
						protected void onPostExecute(String img) {
							JDialog.cancelLoading();
							doPostStatusUpdate(fbSubject, fbBody, recomm_code,
									fbLink, img);
							super.onPostExecute(img);
						}
					}.execute();

				} else {
					activity.startActivity((Intent) map.get("intent"));
				}

				// UiHelper holds the share list dialog statically; it is dismissed and the static
				// reference is cleared once an item is chosen.
				UiHelper.getShareDialog().dismiss();
				UiHelper.mDialog = null;
			} catch (Exception e) {
				Log.i("OthersMenu", e.getMessage());
			}
		}
	};
	/**
	 * Only logs the share outcome; nothing in the screen changes.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("HelloFacebook", "Success!");
		}

	};

	@Override
	public void doPostStatusUpdate(String subject, String body,
			String recomm_code, String mtaxi_url, String img) {

		try {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(subject)
					.setContentDescription(
							body.replace("@@COUPON_NO@@", recomm_code))
					.setImageUrl(Uri.parse(img))
					.setContentUrl(
							Uri.parse(mtaxi_url.replace("@@COUPON_NO@@",
									recomm_code))).build();
			if (canPresentShareDialog) {
				shareDialog.show(linkContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces mMainPageList with the rows GetMainMenu stored; needs activity and app to be set.
	 */
	private void getMainPageList()
	{
		PayDB db = new PayDB(activity);
		db.open();
		app.mTmpPageBean.mMainPageList = db.getMainPageList();
		db.close();
	}
	
	/**
	 * Maps a page2 key from PayDB's PageMgrBean to the same actions onClick uses. A null page3
	 * clears the pending page target, otherwise it stays set; unknown keys do nothing.
	 */
	private void changePage(String page2, String page3)
	{
		if (page3 == null)
			app.mTmpPageBean.target = null;
		
		if (PAYCARDMGR.equals(page2))
			mStackHost.uiPush(new PayCardMgr(mCtx.get(), mPrefs.get(),mStackHost));
		else if (PAYCOUPONMGR.equals(page2))
			mStackHost.uiPush(new PayCouponMgr(mCtx.get(), mPrefs.get(),mStackHost));
		else if (ACTIVITY_HOME.equals(page2))
			mCtx.get().startActivity(new Intent(mCtx.get(),Activity_Home.class));
		else if (COMMERICALMAINPAGE.equals(page2))
			mStackHost.uiPush(new CommercialMainPage(mCtx.get(), mPrefs.get(), mStackHost));
		else if (PAPSIGNINGMGR.equals(page2))
			mStackHost.uiPush(new PaySigningMgr(mCtx.get(), mPrefs.get(),mStackHost));
		else if ("SettingMenu".equals(page2))
			mStackHost.uiPush(new MemberSetting(mCtx.get(), mPrefs.get(),mStackHost));
		else if (SHAREWITHFRIEND.equals(page2))
			btnShareWithFriend();
		else if (HOMEDELIVER.equals(page2))
			openOrderTaker();		
	}
	
	/** Asks for the icon menu and stores a new one in the DB; true when there was a new one. */
	private boolean GetMainMenu(String chgtime)
	{			                	          				
		// The app's versionCode is sent with the request, defaulting to 1 when the package lookup
		// fails.
		PackageInfo info = null;
		
		int ver = 1;
    	try {
        	info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        	ver = info.versionCode;
    	}
    	catch (PackageManager.NameNotFoundException e) {
    		ver = 1;
    	}
    	
    	String baseUrl = "https://ad.taxi.example/dynamicicon/querydynamicicondata";

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("chgDateTime",chgtime));		
		params.add(new BasicNameValuePair("phoneNum", app.phone));
		params.add(new BasicNameValuePair("type","android"));
		params.add(new BasicNameValuePair("version",String.valueOf(ver)));
		
		try
		{
			HttpParams httpParams = new BasicHttpParams();
	        // 10 s connect timeout and 20 s read timeout; any failure, timeouts included, falls
	        // into the empty catch and returns false.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(httpParams, 20000);

	        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
	        HttpClient httpClient = new DefaultHttpClient(httpParams);
	        
      
	        HttpPost postMethod = new HttpPost(baseUrl);
	        postMethod.setEntity (new UrlEncodedFormEntity(params, "utf-8"));
	        HttpResponse response = httpClient.execute(postMethod);
	        String xmlStr = EntityUtils.toString(response.getEntity(), "utf-8");
	        
	        JSONObject jo = new JSONObject(xmlStr);
	        String linkAndroid = "";
	        // The reply's chgDateTime is kept in memory and saved to prefs only when items came
	        // back.
	        app.mTmpPageBean.chgDateTime = jo.getString("chgDateTime");	        
	        String mainpage = jo.getString("MainPage");		        
	        JSONArray jArray = new JSONArray(mainpage);	        
	        
	        // The stored menu is replaced only when the reply has items; an empty array leaves
	        // both the DB and mMainPageList as they were.
	        if (jArray.length() > 0) //如果有資料的話，把轉存到DB
	        {
	        	PayDB db = new PayDB(activity); 
	        	db.open();
	        	db.deleteMainPage();
	        	app.mTmpPageBean.mMainPageList = new ArrayList<MainPageBean>();

	                for (int i = 0; i< jArray.length(); i++)
	            	{
	            		JSONObject jsonObj = jArray.getJSONObject(i);
	            		String _id = jsonObj.getString("id");
	            		String type = jsonObj.getString("type");
	            		String img = jsonObj.getString("img");
	            		String link = jsonObj.getString("link");		            		
	            		String alink = jsonObj.getString("alink");
	            		String astore = jsonObj.getString("astore");
	            		
	            		// linkAndroid is set only for type "2"; other items carry "".
	            		linkAndroid = "";
	            		if (type.equals("2"))
	            			linkAndroid = "file:///android_asset/"+link;	            		
	            		
	            		String openWindows = jsonObj.getString("openWindows");
	            		String phone = jsonObj.getString("phone");
	            		String gps = jsonObj.getString("gps");
	           			           			           		
	            		//type 4 且沒有alink時不顯示
	            		if (("4".equals(type)) && (alink.length() == 0))
	            			;
	            		else
	            		{
	            			// Reached for every item except type "4" with an empty alink; the bean
	            			// goes to both mMainPageList and the DB, so later activations read the
	            			// same set.
	            			MainPageBean bean = new MainPageBean();
	                		bean.setId(_id);
	                		bean.setType(type);
	                		bean.setImg(img);
	                		bean.setLink(link);
	                		bean.setLinkAndroid(linkAndroid);
	                		bean.setAlink(alink);
	                		bean.setAstore(astore);	        			                		
	                		bean.setOpenWindows(openWindows);
	                		bean.setPhone(phone);
	                		bean.setGps(gps);

	                		app.mTmpPageBean.mMainPageList.add(bean);
	                		db.insertMainPage(bean);
	            		}	            	
	            	}
					       
	        	db.close();	         	
	        }
	        	        
		    // Returning true tells onPostExecute to skip the DB reread; the commit records the new
		    // change time for the next request.
		    if (jArray.length() > 0) //有找到新的Menu
		    {
		    	Log.i("OtherMenu", "重新取得Menu.......");
		    	prefs.edit().putString("chgDateTime", app.mTmpPageBean.chgDateTime).commit();
		    	return true;
		    }
		    Log.i("OtherMenu", "不需要重新取得Menu.......");
		} catch (Exception e){
		}
		return false;
	}
	
	/**
	 * Launches the order-taker app when its package is installed, passing phone, location, card
	 * info, the update flag and any pending shop, product and sales selection as extras. If the
	 * package is missing, it opens the store page instead. Pending purchase fields and the target
	 * are cleared once passed, and updateInfo becomes "false".
	 */
	private void openOrderTaker()
	{
		Intent intent = null;
		try {
			activity.getPackageManager().getPackageInfo(
					"com.obtetec.goods.OrderTaker", PackageManager.GET_ACTIVITIES);
			
			mLoc = UiHelper.getLocation(activity);
			String lat,lng;
			if (mLoc != null)
            {
            	lat = String.valueOf(mLoc.getLatitude());
            	lng = String.valueOf(mLoc.getLongitude());
            }
            else
            {
            	// Fixed fallback coordinates, used when no location is available.
            	lat = "25.034727";
            	lng = "121.521622";
            }
			
			String activityInfo = "";
			try {
				// activityInfo is built only when a shopId is pending; e.g. shopId "5" with no
				// product or sales id gives a JSON object with shopId "5" and empty productId and
				// salesId.
				if (app.mTmpPayBean.shopId != null) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("shopId",
							app.mTmpPayBean.shopId == null ? "" : app.mTmpPayBean.shopId);
					jsonObject.put("productId",
							app.mTmpPayBean.productId == null ? "" : app.mTmpPayBean.productId);
					jsonObject.put("salesId",
							app.mTmpPayBean.salesId == null ? "" : app.mTmpPayBean.salesId);
					activityInfo = jsonObject.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent intentBean = new Intent();
			intent = activity.getPackageManager()
					.getLaunchIntentForPackage("com.obtetec.goods.OrderTaker");
			intent.addCategory(intentBean.CATEGORY_LAUNCHER);
			Bundle bundle = new Bundle();
			bundle.putString("phoneNum", app.phone);
			bundle.putString("lat", lat);
			bundle.putString("lng", lng);
			bundle.putString("drive", "android");
			bundle.putString("updateInfo", app.mTmpPageBean.updateInfo);
			bundle.putString("creditcardinfo",UiHelper.getCardInfo(activity));
			bundle.putString("activityInfo", activityInfo);
			intent.putExtras(bundle);
			app.mTmpPageBean.updateInfo = "false";
			
			app.mTmpPayBean.target = null;
			app.mTmpPayBean.shopId = null;
			app.mTmpPayBean.productId = null;
			app.mTmpPayBean.salesId = null;
		} catch (PackageManager.NameNotFoundException e) {
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse("https://play.google.com/store/apps/details?id=com.obtetec.goods.OrderTaker"));
		}
		activity.startActivity(intent);		
	}
	
	/**
	 * Works in two phases. doInBackground fetches any icon file not yet cached. onPostExecute
	 * builds the ImageViews, lays them out in rows of three under main_page, then runs a pending
	 * order-taker launch or page jump.
	 */
	class DownloadImg extends AsyncTask<Void, Void, Void>
	{
		 @Override	     
		 protected Void doInBackground(Void... args) {
			 
			 try
			 {
				for(int i = 0; i < app.mTmpPageBean.mMainPageList.size(); i++)
				{
					 String url = app.mTmpPageBean.mMainPageList.get(i).getImg();
					 // An icon is cached under the last path segment of its URL, e.g.
					 // ".../icons/a.png" becomes a.png in the files dir; a file that already
					 // exists is not fetched again.
					 String filename = url.substring( url.lastIndexOf("/")+1, url.length());
					 
					 if (!UiHelper.isFileExist(activity, filename))
						 UiHelper.downloadPNG(activity, url, filename);
				}
			 }
			 catch (Exception e)
			 {
				//如果下載失敗，試著從DB取得menu
				getMainPageList();
			 }

			return null;
		 }
		 
		 protected void onPostExecute(Void result) 
		 {
			try
			{
				String img = null, filename = null, type = null;
				BitmapDrawable bdrawable = null;
				ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
				
				for (int i = 0; i < app.mTmpPageBean.mMainPageList.size(); i++)
				{
					final MainPageBean bean = app.mTmpPageBean.mMainPageList.get(i);
					img = bean.getImg();
					filename = img.substring( img.lastIndexOf("/")+1, img.length());
					// Decodes the cached file into the drawable used as the icon background.
					bdrawable = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(activity.getFilesDir() +  "/" + filename, options));
					ImageView image = new ImageView(mCtx.get());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

					// The first three icons, the first row, get a larger top margin.
					if (i < 3)
						 params.setMargins(5, 10, 5, 5);
					else
						 params.setMargins(5, 5, 5, 5);

					 image.setLayoutParams(params);
					 
					 Layoutset.setViewWidthHeight(image, 175, rateX, 175, rateX);
					 UiHelper.setBackground(activity, image, bdrawable);
					 					 
					 type = bean.getType();

					 // Types 3 and 4 get their own click handlers; every other type is routed to
					 // onClick through a fixed id.
					 if ("3".equals(type) || "4".equals(type))
					 {							 
						 if (type.equals("3"))
						 {
							 image.setOnClickListener(new View.OnClickListener() {									 
								 public void onClick(View arg0) {
									 Intent intent;
									 String link = bean.getLink();
									 // An empty link makes the icon do nothing.
									 if (link.length() != 0)
									 {
										 String openWindows = bean.getOpenWindows();											 
										 if ("Y".equals(bean.getGps()))
										 {
											 mLoc = UiHelper.getLocation(activity);
											 String lat, lng;
											 if (mLoc != null)
											 {
												 lat = String.valueOf(mLoc.getLatitude());
												 lng = String.valueOf(mLoc.getLongitude());
											 }
											 else
											 {
												 lat = "25.034727";
												 lng = "121.521622";
											 }
											 // With gps "Y" the query starts with lat and lng and
											 // the phone is appended with "&"; with gps "N" the
											 // phone starts the query. Example: link L with gps
											 // and phone both "Y" gives L?lat=a&lng=b&phoneNum=p.
											 link += "?lat=" + lat + "&lng=" + lng;
										 }
										 
										 if ("Y".equals(bean.getPhone()))
										 {
											 String phone = app.phone;
											 if ("N".equals(bean.getGps()))
												 link += "?phoneNum=" + phone;
											 else
												 link += "&phoneNum=" + phone;
										 }												 												 					 
										 Log.i("link", link);
										 
										 // openWindows "Y" hands the link to an external VIEW
										 // intent; any other value loads it in KsWebView.
										 if (openWindows.equals("Y"))
											 intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
										 else
										 {
											intent = new Intent(activity, KsWebView.class);									
											Bundle b = new Bundle();
											b.putString("url", link);
											intent.putExtras(b);
										 }
								         activity.startActivity(intent);									
									 }										 
								 }
							 });
						 }
						 else if (type.equals("4"))
						 {
							 image.setOnClickListener(new View.OnClickListener() {									 
								 public void onClick(View v) {										 
									 Intent intent = null;
									 try {
										 // alink is a package name; the lookup throws when that
										 // package is not installed, and the bean's astore URL is
										 // opened instead.
										 activity.getPackageManager().getPackageInfo(bean.getAlink(), PackageManager.GET_ACTIVITIES);
										 
										 mLoc = UiHelper.getLocation(activity);
										 String lat, lng;
				                         if (mLoc != null)
				                         {
				                        	 lat = String.valueOf(mLoc.getLatitude());
				                        	 lng = String.valueOf(mLoc.getLongitude());
				                         }
				                         else
				                         {
				                         	lat = "25.034727";
				                         	lng = "121.521622";
				                         }
				                         
				                         Intent intentBean = new Intent();
				                         PackageManager manager = activity.getPackageManager();
				                         intent = manager.getLaunchIntentForPackage(bean.getAlink());
				                         intent.addCategory(intentBean.CATEGORY_LAUNCHER);

				                         Bundle bundle = new Bundle();
				                         bundle.putString("phoneNum", app.phone);
				                 		 bundle.putString("lat", lat);
				                 		 bundle.putString("lng", lng);        
				                 		 
				                 		 if (bean.getId().equals("tmc")) //只有tmc需要下面的參數
				                 		 {
				                 			 bundle.putString("drive", "android");
						                 	 bundle.putString("updateInfo", app.mTmpPageBean.updateInfo);
						                 	 bundle.putString("creditcardinfo", UiHelper.getCardInfo(activity));
						                 	 bundle.putString("activityInfo", "");					                 		 
				                 		 }
						                 
						                 intent.putExtras(bundle);
						                 app.mTmpPageBean.updateInfo = "false";												 
									 } catch (PackageManager.NameNotFoundException e) {
										 intent = new Intent("android.intent.action.VIEW", Uri.parse(bean.getAstore()));											 											 
					                 }
									 activity.startActivity(intent);										 
								 }
							 });
						 }			            	 		            	 							 
					 }			               
					 else
					 {
						 // These ids must match the number cases in onClick; an unmatched id keeps
						 // the default and does nothing there.
						 if (bean.getId().equals("CaptureActivity"))
							 image.setId(1001);
						 else if (bean.getId().equals("Activity_Home"))
							 image.setId(1002);
						 else if (bean.getId().equals("PayCouponMgr"))
							 image.setId(1003);
						 else if (bean.getId().equals("PayCardMgr"))
							 image.setId(1004);
						 else if (bean.getId().equals("PaySigningMgr"))
							 image.setId(1005);			        						
						 else if (bean.getId().equals("CommercialMainPage"))
							 image.setId(2001);
						 else if (bean.getId().equals("HomeDelivery"))
							 image.setId(2002);
						 image.setOnClickListener(OthersMenu.this);
					 }
					 
					 imgViews.add(image);
				}
				
				// j runs from 1 to n. Each multiple of three emits a full row of icons j-3 to j-1,
				// and the last j adds a padded row for one or two leftover icons. Example: 5 icons
				// give a row at j=3, then at j=5 remainder 2 places icons 3 and 4 plus one blank.
				for (int j = 1; j < imgViews.size() +1 ; j++)
				{
					if (j % 3 == 0)
					{
						LinearLayout linearLayout = 
								new LinearLayout(mCtx.get());
						
						linearLayout.setLayoutParams
							(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT));
						
						linearLayout.addView(imgViews.get(j-3));
						linearLayout.addView(imgViews.get(j-2));
						linearLayout.addView(imgViews.get(j-1));
						
						main_page.addView(linearLayout);							
					}
					else if ((j == imgViews.size()) && 
							(app.mTmpPageBean.mMainPageList.size() % 3 != 0))
					{
						int remainder = app.mTmpPageBean.mMainPageList.size() % 3;

						LinearLayout.LayoutParams params = 
								new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
						
						// empty and empty1 share one LayoutParams and only take up space, so the
						// leftover icons keep one-third width.
						ImageView empty = new ImageView(mCtx.get());
						params.setMargins(5, 5, 5, 5);
						empty.setLayoutParams(params);							 
						Layoutset.setViewWidthHeight(empty, 175, rateX, 175, rateX);
											
						ImageView empty1 = new ImageView(mCtx.get());
						empty1.setLayoutParams(params);							 
						Layoutset.setViewWidthHeight(empty1, 175, rateX, 175, rateX);
						
						LinearLayout linearLayout = 
								new LinearLayout(mCtx.get());
						
						linearLayout.setLayoutParams
							(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT));
						
						if (remainder == 1)
						{
							linearLayout.addView(imgViews.get(imgViews.size() - 1));
							linearLayout.addView(empty);
							linearLayout.addView(empty1);
						}
						else if (remainder == 2)
						{
							linearLayout.addView(imgViews.get(imgViews.size() - 2));
							linearLayout.addView(imgViews.get(imgViews.size() - 1));
							linearLayout.addView(empty);
						}
								
						main_page.addView(linearLayout);						
					}
				}
					
				JDialog.cancelLoading();
				// A pending purchase target opens the order taker right after the grid is built.
				if (app.mTmpPayBean.target != null)
				{
					openOrderTaker();
				}
				// A pending page target is looked up in PayDB and replayed through changePage.
				if (app.mTmpPageBean.target != null)
				{
					PayDB db = new PayDB(activity);
					db.open();
					PageMgrBean bean = db.getPage(app.mTmpPageBean.target);
					db.close();

					changePage(bean.getPage2(), bean.getPage3());
				}
				super.onPostExecute(result); 
			}
			catch (Exception e){
				e.printStackTrace();
			}
		 }
	}	
}
