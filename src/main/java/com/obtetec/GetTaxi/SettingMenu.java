/*
 * Drives the settings screen, which is one view in a stack run by an IStackHost: viewActive builds
 * the layout and wires the clicks, and viewSave and viewClose drop the references it built. Taps
 * push the member screen, pop the stack, or pick a hotline from a dialog that remembers the last
 * choice in SharedPreferences. Sharing first needs the parameter response on app.webService. If it
 * is absent, a request goes to TaxiService, and evtIntent shows the share list once a "param"
 * command arrives. Each share entry then sends through SMS, email, Gmail, Facebook or an intent
 * built in advance.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obtetec.GetTaxi.Adapter.ShareToolAdatper;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.ws.TaskApiGetParam;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SettingMenu extends CommonUI {

	/**
	 * Labels for the hotline dialog; index 0, 1 and 2 map to the numbers dialled in onClick, and
	 * the chosen index is stored as "dial_index".
	 */
	private String[] dialOptions = { "大都會衛星55178叫車", "優良衛星551788叫車",
			"貴賓計程車551789叫車" };
	/**
	 * Held weakly, so every use goes through get() and reads whatever activity or preferences are
	 * still reachable.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * The "BusSetting" preferences, opened in viewActive; the hotline dialog reads and writes
	 * "dial_index" here, so viewActive must run before that button is tapped.
	 */
	private SharedPreferences busSetting;
	private FragmentActivity activity;
	private TaxiApp app;
	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Share texts and the recommendation code, copied from the parameter response by showShareList
	 * and read by the share handlers.
	 */
	private String mimeType, body, subject, title, smsBody, recomm_code,
			mRecommTitle, fbBody, fbLink, fbSubject;
	private Dialog dialog2;
	private ImageView btnDialLayout;
	private AlertDialog alertDialog;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private boolean canPresentShareDialog;

	public SettingMenu(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	@Override
	public void onClick(View v) {
		// The host activity is cast to ITmcView for dialling and view switching, so it must
		// implement that interface.
		ITmcView itv = (ITmcView) mCtx.get();
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.main_fun_call_img:
			mStackHost.uiPop();
			break;
		case R.id.setting_fblike_img:
			btnShareWithFriend();
			break;
		case R.id.setting_member_img:
			mStackHost.uiPush(new MemberSetting(mCtx.get(), mPrefs.get(),
					mStackHost));
			break;
		case R.id.btnDialLayout:
			// Preselects the stored index, defaulting to 0 on first use, so the dialog reopens on
			// the last hotline chosen.
			alertDialog = new AlertDialog.Builder(mCtx.get())
					.setTitle("客服電話叫車")
					.setSingleChoiceItems(dialOptions,
							busSetting.getInt("dial_index", 0),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking row 1, for example, dials "551788" and then commits
									// 1, so that row is preselected next time.
									if (itv != null) {
										if (which == 0)
											itv.evtTmcDial("55178");
										else if (which == 1)
											itv.evtTmcDial("551788");
										else if (which == 2)
											itv.evtTmcDial("551789");
									}
									busSetting.edit().putInt("dial_index", which)
											.commit();

									// The field is cleared after dismissing so no stale dialog is
									// kept between openings.
									alertDialog.dismiss();
									alertDialog = null;
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							alertDialog = null;
						}
					}).show();
			break;
		case R.id.btnCustomerService:
			// A local that shadows the app field; it reads the first service phone from the user
			// options held by the web service.
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			itv.evtTmcDial(app.webService.mUserOption.mSvcPhone1);
			break;
		case R.id.btnBackGoodiesImg:
			((ITmcView) mCtx.get()).evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1);
			break;
		}
	}

	@Override
	public void viewActive(int subId) {
		// setContentView has to run before the findViewById calls below, which look the buttons up
		// in the new layout.
		activity = mCtx.get();
		app = ((TaxiApp) activity.getApplicationContext());
		View view = Layoutset.SettingMenu(activity);
		activity.setContentView(view);

		// Mode 0 opens the preferences privately to this app.
		busSetting = activity.getSharedPreferences("BusSetting", 0);

		activity.findViewById(R.id.btnBack).setOnClickListener(this);
		activity.findViewById(R.id.main_fun_call_img).setOnClickListener(this);
		activity.findViewById(R.id.setting_fblike_img).setOnClickListener(this);
		activity.findViewById(R.id.setting_member_img).setOnClickListener(this);
		activity.findViewById(R.id.btnBackGoodiesImg)
				.setOnClickListener(this);
		activity.findViewById(R.id.btnCustomerService)
				.setOnClickListener(this);
		btnDialLayout = (ImageView) activity.findViewById(R.id.btnDialLayout);
		btnDialLayout.setOnClickListener(this);

		shareDialog = new ShareDialog(activity);
		callbackManager = CallbackManager.Factory.create();

		// The instance that stays in shareDialog is this one, and it reports share results to
		// shareCallback through callbackManager.
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// Checked once per activation; doPostStatusUpdate only shows the share dialog when this is
		// true.
		canPresentShareDialog = ShareDialog
				.canShow(ShareLinkContent.class);
		// Refreshes the three tab badge counts for dispatching, on-car and history entries.
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		
		init();
	}

	// 初始化開啟到設定頁面對應的項目
	private void init() {
		// When a target page is pending, looks up its PageMgrBean in PayDB and closes the database
		// before navigating.
		app = ((TaxiApp) mCtx.get().getApplicationContext());

		if (app.mTmpPageBean.target != null) {
			PayDB db = new PayDB(activity);
			db.open();
			PageMgrBean bean = db.getPage(app.mTmpPageBean.target);
			db.close();
			changePage(bean.getPage3(), bean.getPage4());
		}
	}

	// 換頁用
	private void changePage(String page3, String page4) {
		// A null page4 means no further step is pending, so the target is cleared and init will
		// not redirect again on the next activation. For example, page3 "EditProfile" with a null
		// page4 clears the target and pushes EditProfile.
		if (page4 == null)
			app.mTmpPageBean.target = null;

		if ("EditProfile".equals(page3))
			mStackHost.uiPush(new EditProfile(mCtx.get(), mPrefs.get(),
					mStackHost));
	}

	private void btnShareWithFriend() {
		
		Activity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();
		
		// With a cached parameter response the list opens at once. Otherwise a request is sent
		// only if the progress dialog could be shown.
		if (app.webService.mParamResp == null) {
			L.msg("subFunc3");
			if (itv != null
					&& itv.evtTmcShowProgressDialog("查詢中", "請稍候...")) {
				doGetParam();
			}
		} else {
			showShareList();
		}
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		// Returns true only for a "param" command while the UI is not being stopped, telling the
		// caller the intent was consumed.
		boolean resp = false;
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			String cmd = bundle.getString("_cmd");

			if (cmd.equals("param") && !stopUI) {
				getParamRespHandler(bundle);
				resp = true;
			}
		}
		return resp;
	}

	private void getParamRespHandler(Bundle bundle) {
		// The bundle is not read; the share texts come from app.webService.mParamResp.
		showShareList();
	}

	private void showShareList() {
		// Reads through the app field set earlier by viewActive or init, then refreshes activity
		// and app before building the list.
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
		app = ((TaxiApp) activity.getApplicationContext());
		list = UiHelper.getShareList(app, activity);
		ListView share_list = UiHelper.showShareList(app, activity, list,
				mRecommTitle);
		// ItemClick branches on each row's "title", so the row maps from UiHelper.getShareList
		// must carry that key.
		share_list.setOnItemClickListener(ItemClick);
	}

	private AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

			try {
				// index is the row position, which lines up with list because the share list was
				// built from it.
				HashMap<String, Object> map = list.get(index);
				if (map.get("title").equals("簡訊")) {
					data = UiHelper.getAllContactsPhone(activity);
					final ShareToolAdatper<HashMap<String, String>> adapter = new ShareToolAdatper<HashMap<String, String>>(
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
					// With more than 7 contacts the list is fixed to share_list_height so the
					// popup does not grow past the screen.
					if (data.size() > 7)
						share_list
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										mCtx.get()
												.getResources()
												.getDimensionPixelSize(
														R.dimen.share_list_height)));

					Button email_confirm = (Button) dialog2
							.findViewById(R.id.email_confirm);
					email_confirm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							StringBuffer phones = new StringBuffer();
							ArrayList<Boolean> states = adapter
									.getCheckedState();
							String smsPhone = "";
							for (int i = 0; i < states.size(); i++) {
								if (states.get(i)) {
									phones.append(data.get(i).get("phone"))
											.append(";");
								}
							}
							// Removes the trailing ";". For example, two checked numbers give
							// "A;B;" and then "A;B". With nothing checked, smsPhone stays "" and
							// the SMS app opens with no recipient.
							if (phones.length() != 0)
								smsPhone = phones.toString().substring(0,
										phones.toString().length() - 1);
							Intent intent = new Intent(
									Intent.ACTION_SENDTO, Uri.parse("smsto:"
											+ smsPhone));
							// The "@@COUPON_NO@@" placeholder in the SMS text is replaced with the
							// user's recommendation code.
							intent.putExtra("sms_body",
									smsBody.replace("@@COUPON_NO@@", recomm_code));
							activity.startActivity(intent);
							dialog2.dismiss();
							dialog2 = null;
						}
					});

				} else if (map.get("title").equals("電子郵件")) {

					data = UiHelper.getAllContactsEmail(activity);
					final ShareToolAdatper<HashMap<String, String>> adapter = new ShareToolAdatper<HashMap<String, String>>(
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
						share_list
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										mCtx.get()
												.getResources()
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
								if (states.get(i)) {
									mails.append(data.get(i).get("mail"))
											.append(",");
								}
							}
							// All addresses go into one string with a trailing comma, such as
							// "a@x,b@y,", held as the single element of the EXTRA_EMAIL array.
							String[] to = { mails.toString() };
							Intent intent = new Intent(Intent.ACTION_SEND,
									null);
							intent.setType("plain/text");

							// Lists the activities that accept a plain-text send, so one can be
							// targeted explicitly.
							List<ResolveInfo> resInfo = activity
									.getPackageManager().queryIntentActivities(
											intent,
											PackageManager.MATCH_DEFAULT_ONLY
													| PackageManager.GET_RESOLVED_FILTER);
							int i = 0;
							if (!resInfo.isEmpty()) {
								// Stops at the first activity whose package name matches the stock
								// email package, leaving its index in i.
								for (i = 0; i < resInfo.size(); i++) {
									if ("com.google.android.email"
											.equals(resInfo.get(i).activityInfo.packageName
													.toLowerCase()))
										break;
								}
							}
							ResolveInfo ri = resInfo.get(i);
							String packageName = ri.activityInfo.packageName;
							String className = ri.activityInfo.name;

							intent.setClassName(packageName, className);

							intent.putExtra(android.content.Intent.EXTRA_EMAIL,
									to);
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							// Unlike the other channels, this body is prefixed with the code in
							// brackets instead of having the placeholder replaced.
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									"[" + recomm_code + "]" + body);
							activity.startActivity(intent);
							dialog2.dismiss();
							dialog2 = null;
						}
					});
				} else if (map.get("title").equals("Gmail")) {
					data = UiHelper.getAllContactsEmail(activity);
					final ShareToolAdatper<HashMap<String, String>> adapter = new ShareToolAdatper<HashMap<String, String>>(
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
						share_list
								.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										mCtx.get()
												.getResources()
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
								if (states.get(i)) {
									mails.append(data.get(i).get("mail"))
											.append(",");
								}
							}
							String[] to = { mails.toString() };
							Intent intent = new Intent(Intent.ACTION_SEND,
									null);
							intent.setType("plain/text");
							// Addresses the Gmail compose activity directly instead of letting the
							// system choose an app.
							intent.setClassName("com.google.android.gm",
									"com.google.android.gm.ComposeActivityGmail");
							intent.putExtra(android.content.Intent.EXTRA_EMAIL,
									to);
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									body.replace("@@COUPON_NO@@", recomm_code));
							activity.startActivity(intent);
							dialog2.dismiss();
							dialog2 = null;
						}

					});
				} else if (map.get("title").equals("Facebook")) {
					// The loading dialog stays up until onPostExecute cancels it after the banner
					// lookup.
					JDialog.showLoading(activity, "請稍等....");
					new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... params) {
							// Stays "" if the request or the JSON parsing fails, so the share
							// still goes ahead with an empty image address.
							String img = "";
							String baseUrl = "http://banner.example/fbimg";
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet postMethod = new HttpGet(baseUrl);
							try {
								HttpResponse response = httpClient
										.execute(postMethod);
								String result = EntityUtils.toString(
										response.getEntity(), "utf-8");
								JSONObject object = new JSONObject(result);
								// The "banner" value is read as a string and parsed again as a
								// JSON array; only the "img" of its first element is used.
								String value1 = object.getString("banner");
								JSONArray array = new JSONArray(value1);
								JSONObject obj = array.getJSONObject(0);
								img = obj.getString("img");
							} catch (Exception e) {
								e.printStackTrace();
							}
							return img;
						}

						@Override
						protected void onPostExecute(String result) {
							JDialog.cancelLoading();
							doPostStatusUpdate(fbSubject, fbBody, recomm_code, fbLink,
									result);
							super.onPostExecute(result);
						}
					}.execute();
				} else {
					// Any other row carries an Intent built in advance under "intent" and starts
					// it unchanged.
					activity.startActivity((Intent) map.get("intent"));
				}
				// Dismisses the share chooser after any branch; an exception on the way skips this
				// and is logged instead.
				UiHelper.getShareDialog().dismiss();
				UiHelper.mDialog = null;
			} catch (Exception ex) {
				Log.i("SettingMenu",ex.getMessage());
			}
		}
	};

	private void doGetParam() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		// If building the JSON throws, the exception is swallowed and the command is sent with a
		// null payload.
		String paramJson = null;

		try {
			paramJson = TaskApiGetParam.paramToJsonString(app.webService, null);
		} catch (Exception ex) {
		}

		// Sends a "request" command of type "param" to TaxiService; evtIntent handles an intent
		// whose "_cmd" is "param" by opening the share list.
		TaxiService.actionCommand(mCtx.get().getBaseContext(),
				TaxiService.packCommandBundle(paramJson, "request", "param"));
	}

	/**
	 * Only logs the result of a Facebook share; the screen does not change.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("HelloFacebook", "Success!");
		}

	};

	@Override
	public void doPostStatusUpdate(String subject, String body,
			String recomm_code, String mtaxi_url, String img) {
		// For example, a body of "Use @@COUPON_NO@@" with code "AB12" becomes "Use AB12", and the
		// link gets the same substitution. Exceptions are printed and the dialog is not shown.
		try{
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(subject)
				.setContentDescription(body.replace("@@COUPON_NO@@", recomm_code))
				.setImageUrl(Uri.parse(img))
				.setContentUrl(
						Uri.parse(mtaxi_url.replace("@@COUPON_NO@@", recomm_code))).build();
		if (canPresentShareDialog) {
			shareDialog.show(content);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void viewSave() {
		// Drops references built during activation but keeps mStackHost, so viewActive can rebuild
		// the screen when it comes back to the top of the stack.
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
		fbBody = null;
		fbLink = null;
		fbSubject = null;
		recomm_code = null;
		dialog2 = null;
		btnDialLayout = null;
		btnDialLayout = null;
		alertDialog = null;
		shareDialog = null;
	}

	@Override
	public void viewClose() {
		// Unlike viewSave, this also releases the stack host, so this view cannot push or pop
		// afterwards.
		mStackHost = null;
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
		fbBody = null;
		fbLink = null;
		fbSubject = null;
		recomm_code = null;
		dialog2 = null;
		btnDialLayout = null;
		alertDialog = null;
		shareDialog = null;
	}
}
