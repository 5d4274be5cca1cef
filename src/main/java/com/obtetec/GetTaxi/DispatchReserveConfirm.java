/*
 * Runs the reserved-taxi confirmation screen. It shows the pickup address and remarks, the
 * destination and the reservation time, and offers three horizontal pickers: a business icon
 * gallery, payment-method tabs and condition tabs, plus a choice of card and coupon. viewActive
 * must run init before findView, because findView reads the business1 and dispatchInfo1 fields
 * that init loads; the DownloadImg task then finishes the setup and dismisses the loading dialog.
 * Picks are stored in the shared app.mTmp.mDispatchInfo1 and in the "BusSetting" preferences, and
 * replies from TaxiService come back through evtIntent, which routes them by their "_cmd" value. A
 * fare estimate is asked for once both a destination and a time are set, and confirming fills
 * dispatchInfo1 and sends a "dispatch" request.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.PayCardAdapter;
import com.obtetec.GetTaxi.Adapter.PayCouponAdapter;
import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.Business1;
import com.obtetec.GetTaxi.Data.Condition;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.PayMethod;
import com.obtetec.GetTaxi.PaySetting.PayCardMgrDetail;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.ws.DispatchResp;
import com.obtetec.GetTaxi.ws.TaskApiCmd;
import com.obtetec.GetTaxi.ws.TaskApiDispatch;
import com.obtetec.GetTaxi.ws.TaskApiFareEst;
import com.obtetec.GetTaxi.ws.TaskApiQryCoupon;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A CommonUI page hosted on a stack. The activity behind mCtx must implement ITmcView, because
 * setClickListener and several handlers cast it to that interface. Clicks registered through
 * setListener come back into onClick.
 */
public class DispatchReserveConfirm extends CommonUI {

	/**
	 * Held weakly. Every use calls get() without a null check, so the activity has to be alive
	 * while the page is active.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * Cached pending-check dialog. showPendingCheckDialog shows it again if it already exists, and
	 * either of its buttons dismisses it and clears the field so the next call builds a new one.
	 */
	private AlertDialog mDlgPendingCheck = null;

	private Button btnBack;
	private LinearLayout pay_scroll = null, condition_scroll = null, cartype_scroll = null;
	private LinearLayout edit_left = null, btnCallTaxi = null, edit_center = null, edit_right = null;
	private TextView fare = null, btnWarring = null;

	/**
	 * Becomes true only when a coupon row other than row 0 is picked in showCouponList. Each tab
	 * click, each user gallery change and each setCoupon call resets it to false, and doDispatch
	 * sends coupon fields only while it is true.
	 */
	private boolean couponAllowUse = false;
	/**
	 * Copy of all_couponlist cut down by removeCoupon to the current condition. Row 0 acts as the
	 * "no coupon" entry, and its getRetmsg text serves as the coupon label.
	 */
	private ArrayList<PayCouponBean> couponlist = new ArrayList<PayCouponBean>();//目前條件底下coupon
	/**
	 * The coupon picked in showCouponList. It is read by doDispatch only while couponAllowUse is
	 * true.
	 */
	private PayCouponBean couponBean;
	private HorizontalScrollView v1scrollView, v2scrollView;
	private LinearLayout v1linearlayout_scroll, v2linearlayout_scroll;
	private LinearLayout v1pay;
	private LinearLayout v1prev, v1next, v2prev, v2next, v3prev, v3next;
	private LinearLayout v3exp;
	private LinearLayout.LayoutParams v1params, v2params;
    private LinearLayout v2condition;
    private TextView info, coupon_num, choose_coupon, btnConfirmWithAddrEm, reserve_datetime, payMethod_desc, condition_desc;
	private EditText edAddr, edAddrEm, edDestination;
    private ImageView card_type_img, pay_type_choice_divider;
	private TextView card_num;
	private LinearLayout pay_type_choice, condition_type_choice;
	
	private View v1;
	private View v2;
	private View v3;
	private View view;
	/**
	 * vNmWidth is the screen width in pixels. vNviewWidth is the width of one tab, computed as
	 * (screen width − prev − next − label) / 3, so three tabs fit across each bar.
	 */
	int v1mWidth, v2mWidth, v3mWidth, v1viewWidth, v2viewWidth, v3viewWidth;
	private Handler v1Handler, v2Handler, v1HandlerDefault, v2HandlerDefault;
	/**
	 * Widths of the arrow and label views measured after layout. They feed both the tab-width
	 * formula and the scroll offset in resetV1ScrollWidth and resetV2ScrollWidth.
	 */
	private int v1nextWidth, v1payWidth, v2nextWidth, v2condtionWidth, v3nextWidth, v3expWidth, v1prevWidth, v2prevWidth, v3prevWidth;

	private Gallery v3GalleryView;

	private Condition[] mCondition;

    private InputFilter[] mTextFilters;
    private InputFilter[] mAddrFilters;

    private TextView coupon_label;

	private Business1[] business1;
	private PayMethod[] payMethods;
	private DownloadImg downloadImg;
	private FragmentActivity activity;
	private SharedPreferences settings, busSetting;
	/**
	 * Titles of the chosen business, payment method and condition. doDispatch joins them into
	 * mParcel, and showInDispatchDialog shows them while the dispatch is waiting.
	 */
	private String sel_business, sel_payM, sel_cond;

	// 餵給伺服器的東西
	private String fleetId;
	/**
	 * Points at the shared app.mTmp.mDispatchInfo1 (set in init and again in doDispatch), so every
	 * index written here is also seen by other screens.
	 */
	private DispatchInfo1 dispatchInfo1;
	private Dialog cardDialog, couponDialog;

	private ArrayList<PayCouponBean> all_couponlist = new ArrayList<PayCouponBean>();

	private ArrayList<LinearLayout> v1linearLayouts = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> v2linearLayouts = new ArrayList<LinearLayout>();

	private ArrayList<TextView> v1textViews = new ArrayList<TextView>();
	private ArrayList<TextView> v2textViews = new ArrayList<TextView>();
	
	/**
	 * Card details filled by setCard or by a pick in the card list. doDispatch copies them into
	 * the request only when sel_payMethod is 1.
	 */
	private String card_type = "", card_no = "", card_ac = "", card_exp = "", card_pass = "";
	private String card_encodedNum = "";
	private String card_no_4, card_no_6;
	private RelativeLayout loInProgress = null;
	private LayoutInflater layoutInflater;
	/**
	 * While true, the gallery listener keeps the stored business, method and condition indices
	 * instead of resetting them. It is set true before leaving for another screen, so a restored
	 * selection does not overwrite the saved choice.
	 */
	private boolean init = true;
	/**
	 * Touch handler for the read-only address and remark fields. It stores the remark and
	 * destination, splits the address into a county part and a road part, then opens the
	 * pickup-location screen.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reacting only to ACTION_DOWN keeps a single tap from pushing the next screen more
			// than once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				init = true;
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				app.mTmp.mLocName = edAddrEm.getText().toString().trim();
                dispatchInfo1.set(edDestination.getText().toString());
                Pattern p = Pattern.compile("[縣市區鄉鎮]");
                // Only the first line is the address. findView appends a hint or a "說明：" line
                // after a newline, and that line must not end up in the place name.
                String addrText = edAddr.getText().toString().split("\n")[0];
                String[] result=p.split(addrText);
                // The regex splits on any county, city, district or township character. For
                // example, "台北市大安區復興南路" splits into ["台北","大安","復興南路"], so the road part becomes
                // "復興南路".
                app.mTmp.mGooglePlaceResult = result[result.length-1];
                // Removing the road part leaves the administrative prefix. In the same example,
                // mCounty becomes "台北市大安區".
                app.mTmp.mCounty = addrText.replace(result[result.length-1], "");
                app.mTmp.mDist = "";
                mStackHost.uiPush(new DispatchRideLoc1(mCtx.get(), mPrefs.get(), mStackHost));
			}
			// Returning false leaves the event unconsumed, so the view still handles it normally.
			return false;
		}
	};
	private String mDoc;
	private int sel_payMethod;
	private String mInDispatch;

	private BitmapFactory.Options options;

	/**
	 * Keeps the context, preferences and stack host. It also builds mTextFilters here, the only
	 * place it is built, which is why viewSave keeps it for the next viewActive.
	 */
	public DispatchReserveConfirm(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
        mTextFilters = new InputFilter[1];
        // The filter checks each inserted chunk. If any character in it is blocked, the whole
        // chunk is dropped rather than just that character.
        mTextFilters[0] = new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end,
                                       Spanned dst, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char v = src.charAt(i);
                    // Character.isSpaceChar matches every Unicode space separator, including the
                    // full-width space. The rest of the list blocks symbols such as slashes (the
                    // full-width slash too), brackets, quotes, '^', '*' and '='.
                    if (Character.isSpaceChar(v)  || (v == '|') || (v == '/') ||
                            (v == '{') || (v == '}') || (v == '<') || (v == '>') ||(v == '\uff0f')||
                            (v == '(') || (v == ')') || (v == '\'') || (v == '"') || (v == '^')||(v == '*') || (v == '=')) {
                        // Returning "" replaces the insertion with nothing. For example, pasting
                        // "A B" inserts nothing at all.
                        return "";
                    }
                }

                // Returning null tells Android to accept the source text unchanged.
                return null;
            }
        };
	}

	/**
	 * Handles clicks for every id registered in setListener, taking the application and the
	 * activity from the weak reference each time.
	 */
	@Override
	public void onClick(View v) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		final FragmentActivity activity = mCtx.get();

		// Each case maps to one view id from setListener.
		switch (v.getId()) {
		case R.id.btnBack:// 頁面最左邊的返回鍵
			// Back resets both the reservation (dispatchInfo1) and the instant-dispatch
			// DispatchInfo, then pops the page. The reset and the pop sit in one try block, so the
			// pop only happens when every reset step completes.
			try {
				// The if covers only the one-argument set(""), which runs only while the
				// in-progress overlay is hidden. The calls after it always run.
				if (loInProgress.getVisibility() == View.GONE)
					dispatchInfo1.set("");
				dispatchInfo1.set("", "", "", "" , "" , "", "");
                dispatchInfo1.set("", "", "", "", 0);
                dispatchInfo1.setReserveDate("");
				// Clearing the saved map point and zoom, and raising gmapReserveInit, makes the
				// map screen start fresh on the next reservation.
				app.mTmp.mDispatchInfo1.savePoint = null;
				app.mTmp.mDispatchInfo1.DESTYPE = 0;
                app.mTmp.mDispatchInfo1.mCounty="";
                app.mTmp.mDispatchInfo1.mDist="";
				app.mTmp.mDispatchInfo1.saveZoomLevel = 0;
                app.gmapReserveInit = true;
                // The instant-dispatch data lives apart from the reservation, so it is reset
                // separately.
                DispatchInfo dispatchInfo=app.mTmp.mDispatchInfo;
                dispatchInfo.set("");
                dispatchInfo.set("", "", "", "" , "" , "", "");
                dispatchInfo.set("", "", "", "" , 0);
				mStackHost.uiPop();
				
			} catch (Exception e) {

			}
			break;
		case R.id.btnCallTaxi:// 叫車鍵
			// Checks run in this order: card payment without a stored card id, then a missing
			// reservation time, then a missing destination. Only when all pass is doDispatch
			// called with pending check "1".
			if(sel_payMethod==1&&settings.getString("id", "").equals("")){
				JDialog.showDialog(mCtx.get(), "提示訊息", "您尚未設定信用卡，需要立即設定？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStackHost.uiPush(new PayCardMgrDetail(mCtx.get(), mPrefs.get(), mStackHost));
					}
				}, true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else if(reserve_datetime.getText().length()==0){
				// An empty label means the time was never picked, since the date chooser callback
				// fills it only for valid times.
				JDialog.showMessage(mCtx.get(), "提示訊息", "您尚未選擇預約時間！");
            }else if(edDestination.getText().length()==0){
                JDialog.showMessage(mCtx.get(), "提示訊息", "您尚未填寫或點選目的地！");
            } else {
				// "1" becomes mPendingCheck. A resend from the pending-check dialog uses "0".
				doDispatch("1");
			}
			break;

		case R.id.edDestination:
			init = true;
			// DESTYPE 0 opens the destination entry screen, and any other value opens the
			// destination address screen.
			if (dispatchInfo1.DESTYPE == 0)
				mStackHost.uiPush(new DispatchReserveDestEntry(mCtx.get(), mPrefs.get(), mStackHost));
			else
				mStackHost.uiPush(new DispatchReserveDestAddr(mCtx.get(), mPrefs.get(), mStackHost));
			break;
		case R.id.info:
			// Shows the selected condition's mInDispatch text, which the tab clicks, the gallery
			// and DownloadImg keep up to date.
			DispatchConfirmDialog.setInitData(activity, mInDispatch);
			break;
		case R.id.choose_card://選擇信用卡
			// The card list opens only for card payment with a stored card id. In every other case
			// the user is taken to the card editor.
			if(sel_payMethod==1&&!settings.getString("id", "").equals("")){
				showCardList();
			}else{
				init = true;
				mStackHost.uiPush(new PayCardMgrDetail(mCtx.get(), mPrefs.get(), mStackHost));
			}
			break;
		case R.id.choose_coupon://選取優惠卷
			showCouponList();
			break;
		case R.id.abort://取消叫車鍵
			// Asks for confirmation with the abort message from mInDispatchBean. Only the confirm
			// button calls doAbort.
			JDialog.showDialog(activity, "取消叫車", app.mInDispatchBean.mAbortMsg,
					"確認取消車輛", "不取消了",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doAbort();
						}
					}, true, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.btn_instantly:// 即時
			// uiReplace swaps this page for the instant-dispatch page instead of stacking it, so
			// Back there does not return here.
			init = true;
			mStackHost.uiReplace(new DispatchConfirm(activity,mPrefs.get(),mStackHost));
			break;
		case R.id.reserve_datetime:
			DateTimeChooser mDateTimeChooser = new DateTimeChooser();
			// The chooser returns a comma-separated string. Field 0 is a yyyyMMdd date, fields 1
			// to 3 are the day, hour and minute, and the padded values build the yyyyMMddHHmm key
			// that dateDiff parses.
			mDateTimeChooser.showDateTimeChooser(activity, 40, new DateTimeChooser.OnDismissListener() {

				@Override
				public void DismissListener(String result) {
					String[] results = result.split(",");
					String hour, min;
					// Single digits get a leading zero, so hour "9" and minute "5" become "0905"
					// and the key stays 12 digits.
					if (results[2].length() == 1) {
						hour = "0" + results[2];
					} else
						hour = results[2];
					if (results[3].length() == 1) {
						min = "0" + results[3];
					} else
						min = results[3];
					// Times less than 30 minutes ahead are rejected with a message, and nothing is
					// stored.
					if (!dateDiff(results[0] + hour + min)) {
						JDialog.showMessage(mCtx.get(), "提示訊息", "預約時間必須大於目前時間30分鐘以上!");
					} else {
						// The label uses the unpadded values (for example "5日9點5分"), while
						// dispatchInfo1 gets the padded yyyyMMddHHmm key.
						reserve_datetime.setText(results[1] + "日" + results[2] + "點" + results[3] + "分");
						dispatchInfo1.setReserveDate(results[0] + hour + min);
						// A fare estimate starts only once both a destination and a reservation
						// time exist.
						if (dispatchInfo1.mDestination.length() != 0 && dispatchInfo1.mReserveDate.length() != 0)
							new AsyncCalculate().execute();
					}
				}
			});
			break;
		}
	}

	@Override
	public void viewActive(int subId) {
		activity = mCtx.get();
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		if (!app.mInDispatchBean.mAllowUse) {
			ITmcView itv = (ITmcView) mCtx.get();
			itv.evtTmcViewChange(ITmcView.TmcViewId.DISPATCH, 0);
		} else {

			init();
			findView();
			setListener();

		}
	}
	
	@Override
	public void viewSave() {
		view = null;
		fleetId=null;
		ITmcView itv = (ITmcView) mCtx.get();
		if(itv!=null)itv.evtTmcViewPager(false, null, null, null);
		// Before Jelly Bean the removal method is removeGlobalOnLayoutListener; from Jelly Bean on
		// it is removeOnGlobalLayoutListener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (v2linearlayout_scroll != null)
				v2linearlayout_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(v2Tree);
			if (v1linearlayout_scroll != null)
				v1linearlayout_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(v1Tree);
		} else {
			if (v2linearlayout_scroll != null)
				v2linearlayout_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(v2Tree);
			if (v1linearlayout_scroll != null)
				v1linearlayout_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(v1Tree);
		}
		// The listeners are nulled only after removal, because the remove calls match the same
		// instances that findView added.
		v2Tree = null;
		v1Tree = null;
		// Cancels the icon download only while it is not FINISHED, so its onPostExecute does not
		// touch the nulled views.
		if(downloadImg!=null&&downloadImg.getStatus() != AsyncTask.Status.FINISHED){
			downloadImg.cancel(true);
		}
		downloadImg = null;
		btnBack=null;edAddr=null;edAddrEm = null;mAddrFilters=null;edDestination=null;
		condition_desc = null;
		card_type_img=null;card_num=null;pay_type_choice_divider = null;
		pay_type_choice=null;condition_type_choice=null;info=null;btnCallTaxi=null;
		coupon_num=null;pay_scroll=null;
		v1scrollView = null;v1linearlayout_scroll = null;v1params = null;
		v1prev = null;v1next = null;v1pay = null;v1 = null;
		condition_scroll=null;v2scrollView=null;v2scrollView=null;v2linearlayout_scroll=null;v2params=null;
		v2prev=null;v2next=null;v2condition=null;v2=null;cartype_scroll=null;
		v3exp=null;v3prev=null;v3next=null;v3=null;btnConfirmWithAddrEm=null;
		sel_business=null;sel_payM=null;sel_cond=null;dispatchInfo1=null;options = null;
		info=null;choose_coupon=null;couponDialog=null;cardDialog=null;loInProgress=null;
		activity=null;settings=null;info=null;busSetting=null;mDoc=null;
		payMethods=null;mInDispatch=null;mCondition=null;
		card_type = null;card_no = null;card_ac = null;card_encodedNum = null;card_no_4 = null;card_no_6 = null;card_exp = null;card_pass = null;
		payMethod_desc=null;all_couponlist = null;couponlist = null;reserve_datetime = null;
		fare=null;edit_center=null;edit_left=null;edit_right=null;btnWarring=null;
    }

	@Override
	public void viewClose() {

		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		// Zeroing these makes the next address picker start from the first city and district.
		app.mTmp.city_index=0;
		app.mTmp.dist_index=0;
		view = null;
		fleetId=null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (v2linearlayout_scroll != null)
				v2linearlayout_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(v2Tree);
			if (v1linearlayout_scroll != null)
				v1linearlayout_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(v1Tree);
		} else {
			if (v2linearlayout_scroll != null)
				v2linearlayout_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(v2Tree);
			if (v1linearlayout_scroll != null)
				v1linearlayout_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(v1Tree);
		}
		v2Tree = null;
		v1Tree = null;
		downloadImg = null;
		// The callbacks are removed before the runnables are nulled, because removeCallbacks
		// matches by instance. Otherwise pending selections could still run against views that
		// have been nulled.
		if (v1HandlerDefault != null)
			v1HandlerDefault.removeCallbacks(v1runnableDefault);
		if (v2HandlerDefault != null)
			v2HandlerDefault.removeCallbacks(v2runnableDefault);
		v2runnableDefault = null;
		v2runnableDefault = null;

		if (v1Handler != null)
			v1Handler.removeCallbacks(v1runnable);
		if (v2Handler != null)
			v2Handler.removeCallbacks(v2runnable);
		v1runnable = null;
		v2runnable = null;
		// mTextFilters and the tab lists are nulled here as well, unlike in viewSave.
		edDestination=null;btnBack=null;edAddr=null;edAddrEm=null;mTextFilters=null;mAddrFilters=null;
		condition_desc = null;
		card_type_img=null;card_num=null;pay_type_choice_divider = null;
		pay_type_choice=null;condition_type_choice=null;info=null;btnCallTaxi=null;coupon_num=null;
		pay_scroll=null;v1scrollView = null;v1linearlayout_scroll = null;v1params = null;
		v1prev = null;v1next = null;v1pay = null;v1 = null;v1linearLayouts=null;v1textViews=null;
		condition_scroll=null;v2scrollView=null;v2scrollView=null;v2linearlayout_scroll=null;v2params=null;
		v2prev=null;v2next=null;v2condition=null;v2=null;v2linearLayouts=null;v2textViews=null;cartype_scroll=null;
		v3exp=null;v3prev=null;v3next=null;v3=null;btnConfirmWithAddrEm=null;
		sel_business=null;sel_payM=null;sel_cond=null;dispatchInfo1=null;options = null;
		info=null;choose_coupon=null;couponDialog=null;cardDialog=null;loInProgress=null;
		activity=null;settings=null;info=null;busSetting=null;mDoc=null;
		payMethods=null;mInDispatch=null;mCondition=null;
		card_type = null;card_no = null;card_ac = null;card_encodedNum = null;card_no_4 = null;card_no_6 = null;card_exp = null;card_pass = null;
		payMethod_desc=null;all_couponlist = null;couponlist = null;reserve_datetime = null;
		fare=null;edit_center=null;edit_left=null;edit_right=null;btnWarring=null;
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {

		boolean pushed = false;
		Bundle b = intent.getExtras();
		if (b != null) {
			String cmd = b.getString("_cmd");
			if (cmd.equals("dispatch")) {
				dispatchRespHandler(b, stopUI);
				pushed = true;
			} else if (cmd.equals("cmd")) {
				cmdRespHandler(b, stopUI);
				pushed = true;
			} else if (cmd.equals("qry_coupon")) {
				couponQueryHandler(b, stopUI);
				pushed = true;
			} else if (cmd.equals("fare_est")) {
				fareRespHandler(b, stopUI);
				pushed = true;
			}
		}
		return pushed;
	}

	/**
	 * Builds the whole screen from app state. It shows a loading dialog that
	 * DownloadImg.onPostExecute cancels, so the page stays covered until the icons and the default
	 * tabs are ready.
	 */
	private void findView() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		//取得ui初始化資訊
		final FragmentActivity activity = mCtx.get();

        // Closed in DownloadImg.onPostExecute.
        JDialog.showLoading(activity, "請稍等...");
		
		// Replaces the activity content with the reservation layout, so every findViewById below
		// searches this tree.
		View view = Layoutset.ConfirmWithAddrEmReserve(activity);
		activity.setContentView(view);

		// "BankSetting" holds the chosen card under "id". "BusSetting" keeps the business, method
		// and condition indices that the tab and gallery handlers write.
		settings = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);// 讀卡資料
		busSetting = activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
		// This local refers to the same app object that init put in the field.
		DispatchInfo1 dispatchInfo1 = app.mTmp.mDispatchInfo1;
		mAddrFilters = UiHelper.getAddrFilters(app.mTmp.mDispatchRoad.length());
		edAddr = (EditText) activity.findViewById(R.id.edAddr);
		edAddrEm = (EditText) activity.findViewById(R.id.edAddrEm);
		// Tip text comes from mTip_index: index 0 uses tip1 but stays empty when tip1 parses to 0,
		// indices 1 and 2 use tip2 and tip3, and any other index gives none. A non-numeric tip1
		// makes parseInt throw.
		String tip_info = "";
		if(dispatchInfo1.mTip_index==0){
			if(Integer.parseInt(app.mInDispatchBean.tip1)==0)
				tip_info="";
			else
				tip_info="小費"+app.mInDispatchBean.tip1+"元";
		}else if(dispatchInfo1.mTip_index==1){
			tip_info="小費"+app.mInDispatchBean.tip2+"元";
		}else if(dispatchInfo1.mTip_index==2){
			tip_info="小費"+app.mInDispatchBean.tip3+"元";
		}
		// Strips all three possible tip phrases from the stored remark so the tip is not repeated.
		// With tip1 "50" and a remark of "小費50元 gate", the result is "gate".
		String mAddrEmNoTip = dispatchInfo1.mAddrEm.replace("小費"+app.mInDispatchBean.tip1+"元", "")
				.replace("小費"+app.mInDispatchBean.tip2+"元", "").replace("小費"+app.mInDispatchBean.tip3+"元", "").trim();
		// With no tip and no remark, the address gets a red hint line asking for instructions.
		// Otherwise it gets a black "說明：" line with the tip and remark. The touch handler and
		// showInDispatchDialog split on these same markers, so their text must stay in step.
		if(tip_info.length()==0&&dispatchInfo1.mAddrEm.length()==0){
			String allStr = dispatchInfo1.mAddress+"\n點擊交代事項，增加成功率！";
			SpannableStringBuilder style=new SpannableStringBuilder(allStr);
			style.setSpan(new ForegroundColorSpan(Color.RED),allStr.indexOf("\n點擊交代事項，增加成功率！"), allStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edAddr.setText(style);
		}else{
			String allStr = dispatchInfo1.mAddress+"\n說明："+tip_info+" "+mAddrEmNoTip;
			SpannableStringBuilder style=new SpannableStringBuilder(allStr);
			style.setSpan(new ForegroundColorSpan(Color.BLACK),allStr.indexOf("\n說明："), allStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edAddr.setText(style);
		}
		// A null key listener makes the field read-only, so a touch just opens the location screen
		// through onTouch.
		edAddr.setKeyListener(null);
		edAddr.setOnTouchListener(onTouch);
		edAddr.setFilters(mAddrFilters);
		edAddr.setEnabled(true);
		edAddrEm.setText(dispatchInfo1.mAddrEm);
		// Writes the remark back into the shared info as the tip phrase, then the remark, then
		// trims it. An empty tip and remark give " ", which the trim reduces to "".
		app.mTmp.mDispatchInfo1.mAddrEm=tip_info+" "+mAddrEmNoTip;
		app.mTmp.mDispatchInfo1.mAddrEm = app.mTmp.mDispatchInfo1.mAddrEm.trim();
		edAddrEm.setKeyListener(null);
		edAddrEm.setOnTouchListener(onTouch);
		edAddrEm.setFilters(mTextFilters);
		edDestination = (EditText) activity.findViewById(R.id.edDestination);
		// Read-only as well. A click goes to onClick, which opens the destination screen.
		edDestination.setKeyListener(null);
		edDestination.setOnClickListener(this);
		edDestination.setText(dispatchInfo1.mDestination);
		
		btnConfirmWithAddrEm = (TextView) activity.findViewById(R.id.btnConfirmWithAddrEm);
		condition_desc = (TextView) activity.findViewById(R.id.condition_desc);
		card_type_img = (ImageView) activity.findViewById(R.id.card_type_img);
		card_num = (TextView) activity.findViewById(R.id.card_num);
		pay_type_choice = (LinearLayout) activity.findViewById(R.id.pay_type_choice);
		pay_type_choice_divider = (ImageView) activity.findViewById(R.id.pay_type_choice_divider);
		condition_type_choice = (LinearLayout) activity.findViewById(R.id.condition_type_choice);
		info = (TextView) activity.findViewById(R.id.info);
		btnCallTaxi = (LinearLayout) activity.findViewById(R.id.btnCallTaxi);
		btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);// 重設背景
		btnCallTaxi.setClickable(false);
		coupon_label = (TextView) activity.findViewById(R.id.coupon_label);
		coupon_num = (TextView) activity.findViewById(R.id.coupon_num);
		choose_coupon = (TextView) activity.findViewById(R.id.choose_coupon);
		loInProgress = (RelativeLayout) activity.findViewById(R.id.loInProgress);
		reserve_datetime=(TextView) activity.findViewById(R.id.reserve_datetime);
		// Shows the stored yyyyMMddHHmm key in display form, or nothing if no time is set yet.
		reserve_datetime.setText(UiHelper.trDateFormat(dispatchInfo1.mReserveDate));
		fare = (TextView)activity.findViewById(R.id.fare);
		edit_center  = (LinearLayout)activity.findViewById(R.id.edit_center);
		edit_left   = (LinearLayout)activity.findViewById(R.id.edit_left);
		edit_right  = (LinearLayout)activity.findViewById(R.id.edit_right);
		btnWarring = (TextView)activity.findViewById(R.id.btnWarring);
		// The same list object as the app's coupon list, not a copy. Code that filters works on
		// clones of it.
		all_couponlist = app.mTmpPayBean.couponBeanList;
		
		// The reply arrives later through evtIntent, then couponQueryHandler, then setCoupon.
		doQueryCoupon();
		
		// An out-of-range business index falls back to 0. For example, a stored 5 with only 3
		// businesses throws here and is reset.
		try{
			payMethods = business1[dispatchInfo1.mBusinessIndex].mPayMethods;
		}catch(Exception e){
			dispatchInfo1.mBusinessIndex=0;
			
			payMethods = business1[dispatchInfo1.mBusinessIndex].mPayMethods;
		}
		// The same fallback applies to the payment method inside the chosen business.
		try{
			 mCondition = payMethods[dispatchInfo1.mPayMethodIndex].mConditions;
		}catch(Exception e){
			dispatchInfo1.mPayMethodIndex=0;
			 mCondition = payMethods[dispatchInfo1.mPayMethodIndex].mConditions;
		}
		// A condition index is range-checked directly, so a stale value from another method
		// becomes 0.
		if(dispatchInfo1.mConditionIndex>=mCondition.length)
			dispatchInfo1.mConditionIndex=0;
		// Clears the card and pay flags from any earlier dispatch. doDispatch sets them again.
		app.isCard = false;
		app.cardno = null;
		app.PAY_METHOD_UI = 0;
		// getV1Child and getV2Child append to these lists, and the position of a tab in a list
		// must match its index, so they are emptied before the bars are rebuilt.
		v1linearLayouts.clear();
		v1textViews.clear();
		v2linearLayouts.clear();
		v2textViews.clear();

		pay_scroll = (LinearLayout) activity.findViewById(R.id.pay_scroll);
		layoutInflater = LayoutInflater.from(activity);
		// The pay bar is inflated and attached before its label is looked up through the activity,
		// because that lookup searches the attached tree.
		v1 = layoutInflater.inflate(R.layout.confirm_pay_scroll_menubar, null);
		pay_scroll.addView(v1);
		v1pay = (LinearLayout) activity.findViewById(R.id.pay);
		v1prev = ((LinearLayout) v1.findViewById(R.id.prev));
		v1next = ((LinearLayout) v1.findViewById(R.id.next));

		// The screen width serves as the full width of all three bars.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 取得螢幕解析度 寬裡
		v1mWidth = width;
		v1scrollView = (HorizontalScrollView) v1.findViewById(R.id.horizontalScrollView1);
		v1linearlayout_scroll = ((LinearLayout) v1.findViewById(R.id.linearlayout_scroll));

		payMethod_desc = (TextView) activity.findViewById(R.id.payMethod_desc);
        sel_payM = payMethods[dispatchInfo1.mPayMethodIndex].mTitle;
        sel_payMethod = payMethods[dispatchInfo1.mPayMethodIndex].mPayUI;
        // Adds one tab per payment method. When the selected method uses the card UI (mPayUI 1),
        // the card row is shown, and without a stored card the call button is drawn disabled;
        // onClick then offers card setup.
        for (int i = 0; i < payMethods.length; i++) {
			v1linearlayout_scroll.addView(getV1Child(i, payMethods[i].mTitle, payMethods[i].mPayUI,payMethods[i].mDesc));
			if (dispatchInfo1.mPayMethodIndex == i&&payMethods[i].mPayUI==1){
				pay_type_choice.setVisibility(View.VISIBLE);
				pay_type_choice_divider.setVisibility(View.VISIBLE);
				if(sel_payMethod==1&&settings.getString("id", "").equals(""))
					btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
			}
		}
        payMethod_desc.setText(payMethods[dispatchInfo1.mPayMethodIndex].mDesc);
		// After each layout pass the tab width is recomputed. For example, 1080 − 100 − 100 − 200
		// = 680, and 680 / 3 = 226 pixels per tab, with integer division dropping the remainder.
		v1Tree = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				try {
					v1prevWidth = v1prev.getWidth();
					v1nextWidth = v1next.getWidth();
					v1payWidth = v1pay.getWidth();
					v1viewWidth = v1mWidth - v1nextWidth - v1prevWidth - v1payWidth;
					v1viewWidth = v1viewWidth / 3;
					v1params = new LinearLayout.LayoutParams(v1viewWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

					for (int i = 0; i < v1textViews.size(); i++) {
						TextView temp = v1textViews.get(i);
						// New params ask for one more layout pass, so a tab already this wide is
						// left as it is; otherwise the passes would never end.
						if (temp.getLayoutParams().width != v1viewWidth)
							temp.setLayoutParams(v1params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		v1linearlayout_scroll.getViewTreeObserver().addOnGlobalLayoutListener(v1Tree);

		condition_scroll = (LinearLayout) activity.findViewById(R.id.condition_scroll);
		v2 = layoutInflater.inflate(R.layout.confirm_condition_scroll_menubar, null);
		condition_scroll.addView(v2);
		v2condition = (LinearLayout) activity.findViewById(R.id.condition);
		v2prev = ((LinearLayout) v2.findViewById(R.id.prev));
		v2next = ((LinearLayout) v2.findViewById(R.id.next));

		v2mWidth = v1mWidth;
		v2scrollView = (HorizontalScrollView) v2.findViewById(R.id.horizontalScrollView1);
		v2linearlayout_scroll = ((LinearLayout) v2.findViewById(R.id.linearlayout_scroll));
        sel_cond = mCondition[dispatchInfo1.mConditionIndex].mTitle;
        for (int i = 0; i < mCondition.length; i++) {
			v2linearlayout_scroll.addView(getV2Child(i, mCondition[i].mTitle, mCondition[i].mDescription));
			if (dispatchInfo1.mConditionIndex == i){
				condition_desc.setText(mCondition[i].mDescription);
			}
		}

		// Same width rule for the condition bar, using the condition label in place of the pay
		// label.
		v2Tree = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				try {
					v2prevWidth = v2prev.getWidth();
					v2nextWidth = v2next.getWidth();
					v2condtionWidth = v2condition.getWidth();
					v2viewWidth = v2mWidth - v2nextWidth - v2prevWidth - v2condtionWidth;
					v2viewWidth = v2viewWidth / 3;
					v2params = new LinearLayout.LayoutParams(v2viewWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

					for (int i = 0; i < v2textViews.size(); i++) {
						TextView temp = v2textViews.get(i);
						if (temp.getLayoutParams().width != v2viewWidth)
							temp.setLayoutParams(v2params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		v2linearlayout_scroll.getViewTreeObserver().addOnGlobalLayoutListener(v2Tree);

		// The car-type bar holds the business icon Gallery, whose adapter DownloadImg sets once
		// the icons are on disk.
		cartype_scroll = (LinearLayout) activity.findViewById(R.id.cartype_scroll);
		v3 = layoutInflater.inflate(R.layout.confirm_cartype_scroll_menubar, null);
		cartype_scroll.addView(v3);
		v3exp = (LinearLayout) activity.findViewById(R.id.exp);
		v3prev = ((LinearLayout) v3.findViewById(R.id.prev));
		v3next = ((LinearLayout) v3.findViewById(R.id.next));

		v3mWidth = v1mWidth;
		v3GalleryView = (Gallery) v3.findViewById(R.id.gallery);
		// After a new card was added from the card list, the list opens again straight away so the
		// user can pick the card.
		if (app.isNewCard) {// 有使用者加新卡
			showCardList();
		}
		// Asks TaxiService for the dispatch ad data through actionCommandVpDispatch.
		doGetDispatchVp();
		sel_business = business1[dispatchInfo1.mBusinessIndex].mTitle;
		// Without both a destination and a time, no estimate is requested. The centre panel then
		// shows a warning that a reservation needs the pickup, the drop-off and a time, and the
		// side panels are hidden.
		if (dispatchInfo1.mDestination.length() != 0 && dispatchInfo1.mReserveDate.length() != 0)
			new AsyncCalculate().execute();
		else{
			edit_center.setVisibility(View.VISIBLE);
			edit_right.setVisibility(View.GONE);
			edit_left.setVisibility(View.GONE);
			btnWarring.setText("預約必須填寫上下車地及時間");
		}
			
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		// Finishes the setup asynchronously: it downloads the icons, fills the gallery, sets up
		// the card and restores the tab selection.
		downloadImg = new DownloadImg();
		downloadImg.execute();
	}

	/**
	 * Registers each id with the host activity so its clicks reach onClick. Each id listed here
	 * has a case there.
	 */
	private void setListener() {
		this.setClickListener(R.id.btnBack, true);
		this.setClickListener(R.id.btnCallTaxi, true);
		this.setClickListener(R.id.choose_card, true);
		this.setClickListener(R.id.info, true);
		this.setClickListener(R.id.choose_coupon, true);
		this.setClickListener(R.id.abort, true);
		this.setClickListener(R.id.btn_instantly, true);
		this.setClickListener(R.id.reserve_datetime, true);

	}

	/**
	 * Takes the business tree and the shared reservation info from the application. findView
	 * depends on both.
	 */
	private void init() {

		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		business1 = app.webService.mBusiness1;
		dispatchInfo1 = app.mTmp.mDispatchInfo1;
	}

	// 設定信用卡的圖片，數字等等
	private void setCard() {
		// Fills the card row from the card whose id is stored in "BankSetting". It also caches the
		// card fields that doDispatch sends when paying by card.
		Activity activity = mCtx.get();

		String id = settings.getString("id", "");
		if (!id.equals("")) {
			PayDB db = new PayDB(activity);
			db.open();
			PayCardBean bean = db.getCreditCard(id);
			db.close();

			if ("MASTER".equals(bean.getCardType())) {
				card_type_img.setImageResource(R.drawable.master);
			} else if ("VISA".equals(bean.getCardType())) {
				card_type_img.setImageResource(R.drawable.visa);
			} else if ("JCB".equals(bean.getCardType())) {
				card_type_img.setImageResource(R.drawable.jcb);
			}
			// Masks all but the last four digits. For example, a card ending in 1234 shows
			// "●●●●-●●●●-●●●●-1234".
			card_num.setText("●●●●-●●●●-●●●●-" + bean.getCardNum().substring(bean.getCardNum().length() - 4));
			card_type = bean.getCardType().toLowerCase();
			card_no = bean.getCardNum();
			card_no_4 = bean.getCardNum().substring(bean.getCardNum().length() - 4);
			// card_no_6 holds the first six digits and card_no_4 the last four. Both are sent with
			// a card dispatch.
			card_no_6 = bean.getCardNum().substring(0, 6);
			card_encodedNum = bean.getEncodeNum();
			card_ac = bean.getCardAuthNum();
			// The limit date is reordered from MMyy to yyyyMM. For example, "0527" becomes "20" +
			// "27" + "05", which is "202705".
			card_exp = "20"+bean.getCardLimitDate().substring(2, 4) + bean.getCardLimitDate().substring(0, 2);
			card_pass = "";
		} else {// 無建檔過資料
			// No stored card: the icon is hidden and the row tells the user that a card is needed
			// for this option.
			card_type_img.setVisibility(View.INVISIBLE);
			card_num.setText("本項需有信用卡才能叫車");
		}
	}

	// check File is exist or not
	private boolean isFileExist(String filename) {
		// Looks for the name in the app's private files directory. If building the path throws, it
		// returns false, and DownloadImg then downloads the file again.
		boolean isFileExist = false;
		Activity activity = mCtx.get();
		File file;
		try {
			file = new File(activity.getFilesDir() + "/" + filename);
		} catch (Exception e) {
			return isFileExist;
		}
		if (file.exists()) {
			isFileExist = true;
		}
		return isFileExist;
	}

    /**
     * Rebuilds the pay tabs for the business whose title equals sel_business, and the condition
     * tabs for that business's first method. Callers must clear the v1 and v2 lists first, because
     * the child builders append to them.
     */
    private void setPayMethod() {
		v1linearlayout_scroll.removeAllViews();
		String tmpTitle;
		// The first matching title wins. If no title matches, both bars stay as they were, but the
		// first-tab selection below still runs.
		for (int i = 0; i < business1.length; i++) {
			tmpTitle = business1[i].mTitle;
			if (tmpTitle.equals(sel_business)) {
				PayMethod[] payMethods = business1[i].mPayMethods;
				for (int j = 0; j < payMethods.length; j++) {
					v1linearlayout_scroll.addView(getV1Child(j, payMethods[j].mTitle, payMethods[j].mPayUI, payMethods[j].mDesc));
				}
				Condition[] condition = payMethods[0].mConditions;
				v2linearlayout_scroll.removeAllViews();
				for (int k = 0; k < condition.length; k++) {
					v2linearlayout_scroll.addView(getV2Child(k, condition[k].mTitle, condition[k].mDescription));
				}
				break;
			}
		}

		// The 100 ms delay lets the new tabs lay out, so their widths are known before the first
		// tab is selected and scrolled into view.
		v1Handler = new Handler();
		v1Handler.postDelayed(v1runnable, 100);
		v2Handler = new Handler();
		v2Handler.postDelayed(v2runnable, 100);
	}

	/**
	 * Builds one payment tab. Its click selects the method, resets the condition to 0, recomputes
	 * coupons and rebuilds the condition bar.
	 */
	private View getV1Child(final int id, final String str, final int payMethodUI, final String desc) {
		View child = layoutInflater.inflate(R.layout.confirm_pay_individual_scroll_menubar, null);
		LinearLayout text = (LinearLayout) child.findViewById(R.id.text);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setV1Selected(id);
				// Passing id + 1 scrolls so that the clicked tab and all tabs before it are
				// measured. See resetV1ScrollWidth.
				resetV1ScrollWidth(id + 1);
				
				sel_payM = str;
				sel_payMethod = payMethodUI;
				if(payMethodUI==1){
					pay_type_choice.setVisibility(View.VISIBLE);
					pay_type_choice_divider.setVisibility(View.VISIBLE);
					if(sel_payMethod==1&&settings.getString("id", "").equals(""))
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
					else
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
				}else{
					pay_type_choice.setVisibility(View.GONE);
					pay_type_choice_divider.setVisibility(View.GONE);
					btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
				}
				// Stored both in the shared info and in "BusSetting", so a later findView restores
				// the same tab.
				dispatchInfo1.mPayMethodIndex = id;
				busSetting.edit().putString("mPayMethodIndex1", String.valueOf(id)).commit();
				// Switching method always returns to its first condition, because the old
				// condition index may not exist in the new method.
				dispatchInfo1.mConditionIndex = 0;
				sel_cond = business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mTitle;
				busSetting.edit().putString("mConditionIndex1", "0").commit();
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				//切換付款方式
				if (business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mCouponAllowed&& app.mTmpPayBean.couponBeanList.size() > 0) {
					couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
					removeCoupon(business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mActId);
					if (couponlist.size() == 1) {
						condition_type_choice.setVisibility(View.INVISIBLE);
						coupon_label.setText("");
						choose_coupon.setVisibility(View.GONE);
					} else {
						condition_type_choice.setVisibility(View.VISIBLE);
						coupon_label.setText(couponlist.get(0).getRetmsg());
						choose_coupon.setVisibility(View.VISIBLE);
					}
					couponAllowUse = false;
					coupon_num.setText("");
				} else {
					couponAllowUse = false;
					condition_type_choice.setVisibility(View.INVISIBLE);
					coupon_num.setText("");
					coupon_label.setText("");
                    choose_coupon.setVisibility(View.GONE);
				}

                payMethod_desc.setText(business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mDesc);

                //切換付款方式,連住住條件
                v2linearLayouts.clear();
				// Emptied before setCondition so the new condition tabs start at list index 0.
				v2textViews.clear();
                condition_desc.setText(business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[0].mDescription);
                setCondition();
            }
		});

		TextView text_content = (TextView) child.findViewById(R.id.text_content);
		text_content.setText(str);

		v1linearLayouts.add(text);
		v1textViews.add(text_content);
		return child;
	}

	//切換付款方式,連住住條件
    private void setCondition() {
		// Rebuilds the condition tabs for the current business and method by index.
		v2linearlayout_scroll.removeAllViews();
		for (int i = 0; i < business1.length; i++) {
			if (i == dispatchInfo1.mBusinessIndex) {
				PayMethod[] payMethods = business1[i].mPayMethods;
				for (int j = 0; j < payMethods.length; j++) {
					if (j == dispatchInfo1.mPayMethodIndex) {
						Condition[] condition = payMethods[j].mConditions;
						for (int k = 0; k < condition.length; k++) {
							v2linearlayout_scroll.addView(getV2Child(k, condition[k].mTitle, condition[k].mDescription));
						}
						break;
					}
				}
				break;
			}
		}
		// Selects the first condition tab after 100 ms, once the new tabs have been laid out.
		new Handler().postDelayed(v2runnable, 100);
	}

	/**
	 * Posted by DownloadImg. It restores the saved payment index and falls back to tab 0 if that
	 * throws.
	 */
	private Runnable v1runnableDefault = new Runnable() {
		public void run() {
			try {
				setV1Selected(dispatchInfo1.mPayMethodIndex);
				resetV1ScrollWidth(dispatchInfo1.mPayMethodIndex + 1);
			} catch (Exception e) {
				setV1Selected(0);
				resetV1ScrollWidth(0 + 1);
			}
		}
	};

	/**
	 * Same as above for the saved condition index.
	 */
	private Runnable v2runnableDefault = new Runnable() {
		public void run() {
			try {
				setV2Selected(dispatchInfo1.mConditionIndex);
				resetV2ScrollWidth(dispatchInfo1.mConditionIndex + 1);
			} catch (Exception e) {
				setV2Selected(0);
				resetV2ScrollWidth(0 + 1);
			}
		}
	};

	/**
	 * Used after the bars are rebuilt. It always selects and reveals the first payment tab.
	 */
	private Runnable v1runnable = new Runnable() {
		public void run() {
			try {
				setV1Selected(0);
				resetV1ScrollWidth(0 + 1);
			} catch (Exception e) {
				setV1Selected(0);
				resetV1ScrollWidth(0 + 1);
			}
		}
	};

	/**
	 * Same as above for the first condition tab.
	 */
	private Runnable v2runnable = new Runnable() {
		public void run() {
			try {
				setV2Selected(0);
				resetV2ScrollWidth(0 + 1);
			} catch (Exception e) {
				setV2Selected(0);
				resetV2ScrollWidth(0 + 1);
			}
		}
	};

	/**
	 * Marks one tab: black text and the tab background for the selected one, gray text and a
	 * transparent background (alpha 0) for the rest. An index outside the list leaves every tab
	 * unselected.
	 */
	private void setV1Selected(int selected) {
		for (int i = 0; i < v1textViews.size(); i++) {
			LinearLayout tempLinearLayout = v1linearLayouts.get(i);
			TextView textView = v1textViews.get(i);
			if (i == selected) {
				textView.setTextColor(Color.BLACK);
				tempLinearLayout.setBackgroundResource(R.drawable.tab_bg_shape);
			} else {
				textView.setTextColor(Color.GRAY);
				tempLinearLayout.setBackgroundColor(0x00FFFFFF);
			}
		}
	}

	/**
	 * Builds one condition tab using the same tab layout as the payment bar.
	 */
	private View getV2Child(final int id, final String str, final String desc) {
		View child = layoutInflater.inflate(R.layout.confirm_pay_individual_scroll_menubar, null);

		LinearLayout text = (LinearLayout) child.findViewById(R.id.text);
		// A click stores the condition, its mInDispatch text and its description, persists the
		// index, then recomputes the coupon row exactly as a payment-tab click does.
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setV2Selected(id);
				resetV2ScrollWidth((id + 1));
				sel_cond = str;
				
				dispatchInfo1.mConditionIndex = id;
				// Kept for the info dialog opened from onClick.
				mInDispatch = business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mInDispatch;
				busSetting.edit().putString("mConditionIndex1", String.valueOf(id)).commit();
				condition_desc.setText(desc);
				//點選條件
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				if (business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mCouponAllowed&& app.mTmpPayBean.couponBeanList.size() > 0) {
					couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
					removeCoupon(business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mActId);
					if (couponlist.size() == 1) {
						condition_type_choice.setVisibility(View.INVISIBLE);
						coupon_label.setText("");
                        choose_coupon.setVisibility(View.GONE);
                    } else {
						condition_type_choice.setVisibility(View.VISIBLE);
						coupon_label.setText(couponlist.get(0).getRetmsg());
						choose_coupon.setVisibility(View.VISIBLE);
					}
					couponAllowUse = false;
					coupon_num.setText("");
				} else {
					couponAllowUse = false;
					condition_type_choice.setVisibility(View.INVISIBLE);
					coupon_num.setText("");
					coupon_label.setText("");
                    choose_coupon.setVisibility(View.GONE);
				}

				
			}
		});
		TextView text_content = (TextView) child.findViewById(R.id.text_content);
		text_content.setText(str);
		v2linearLayouts.add(text);
		v2textViews.add(text_content);
		return child;
	}

	/**
	 * Same marking rule as setV1Selected, applied to the condition tabs.
	 */
	private void setV2Selected(int selected) {
		for (int i = 0; i < v2textViews.size(); i++) {
			LinearLayout tempLinearLayout = v2linearLayouts.get(i);
			TextView textView = v2textViews.get(i);
			if (i == selected) {
				textView.setTextColor(Color.BLACK);
				tempLinearLayout.setBackgroundResource(R.drawable.tab_bg_shape);
			} else {
				textView.setTextColor(Color.GRAY);
				tempLinearLayout.setBackgroundColor(0x00FFFFFF);
			}
		}
	}

	/**
	 * Scrolls the payment bar so that the first `index` tabs fit. For example, with 226-pixel
	 * tabs, 100-pixel arrows and a 680-pixel view, index 3 gives right = 678 + 200 = 878, so it
	 * scrolls by 113 + 878 − 680 = 311.
	 */
	private void resetV1ScrollWidth(int index) {
		try {
			ViewGroup parent = (ViewGroup) v1scrollView.getChildAt(0);
			// When index equals the child count, meaning the last tab was clicked, the else branch
			// scrolls fully to the right.
			if (index >= 0 && index < parent.getChildCount()) {
				int left = 0;
				// Adds up the measured widths of the tabs before `index`.
				for (int i = 0; i < index; i++) {
					View view = parent.getChildAt(i);
					view.measure(v1viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					left += view.getMeasuredWidth();
				}

				View view = parent.getChildAt(index);
				view.measure(v1viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				int right = left;
				right += v1prevWidth;
				right += v1nextWidth;
				// If they all fit inside the view, it scrolls back to the start.
				if (right < v1scrollView.getWidth()) {
					v1scrollView.smoothScrollTo(0, 0);
				} else {
					// Otherwise it moves just far enough to show half of the next tab past the
					// right edge.
					int move = view.getMeasuredWidth() / 2 + right - v1scrollView.getWidth();
					v1scrollView.smoothScrollTo(move, 0);
				}
			} else {
				// Reached when index is out of range, such as after a click on the last tab.
				v1scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same scroll rule as resetV1ScrollWidth, applied to the condition bar and its measurements.
	 */
	private void resetV2ScrollWidth(int index) {
		try {
			ViewGroup parent = (ViewGroup) v2scrollView.getChildAt(0);
			if (index >= 0 && index < parent.getChildCount()) {
				int left = 0;
				for (int i = 0; i < index; i++) {
					View view = parent.getChildAt(i);
					view.measure(v2viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					left += view.getMeasuredWidth();
				}

				View view = parent.getChildAt(index);
				view.measure(v2viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				int right = left;
				right += v2prevWidth;
				right += v2nextWidth;
				if (right < v2scrollView.getWidth()) {
					v2scrollView.smoothScrollTo(0, 0);
				} else {
					int move = view.getMeasuredWidth() / 2 + right - v2scrollView.getWidth();
					v2scrollView.smoothScrollTo(move, 0);
				}
			} else {
				v2scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers or unregisters the view id with the host activity, which forwards its clicks to
	 * onClick.
	 */
	private final void setClickListener(final int rscId, final boolean onOff) {
		Activity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

    /**
     * Adapter for a gallery that seems endless. Positions wrap modulo the icon count, so the list
     * must not be empty.
     */
    public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<BitmapDrawable> btDrawables;

		public ImageAdapter(Context c, ArrayList<BitmapDrawable> btDrawables) {
			mContext = c;
			this.btDrawables = btDrawables;
		}

		/**
		 * A huge count lets the gallery scroll in either direction without reaching an end.
		 */
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		/**
		 * Returns the wrapped index, not the drawable. For example, position 402 with 4 icons
		 * gives 2.
		 */
		public Object getItem(int position) {
			int p = position % btDrawables.size();
			return p;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each cell is sized from v3viewWidth, so three cells share the bar as the tabs do.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(mContext);
			UiHelper.setBackground(activity, img, btDrawables.get(position % btDrawables.size()));
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setLayoutParams(new ViewGroup.LayoutParams(v3viewWidth, (int) (v3viewWidth * 0.347)));
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setLayoutParams(new Gallery.LayoutParams(v3viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setPadding(0, 2, 0, 2);
			linearLayout.addView(img);

			return linearLayout;
		}
	}

	/**
	 * Downloads the business icons in the background, then builds the gallery and completes the
	 * screen setup on the UI thread.
	 */
	class DownloadImg extends AsyncTask<Void, Void, Void> {

		/**
		 * Downloads only icons that are not yet cached. The file name is the URL text after the
		 * last slash, so ".../icons/a.png" is saved as "a.png".
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// 下載廠商小圖
			for (int i = 0; i < business1.length; i++) {
				String filename = business1[i].mIconUrl.substring(business1[i].mIconUrl.lastIndexOf("/") + 1, business1[i].mIconUrl.length());
				// 檔案不存在才下載
				if (!isFileExist(filename)) {
					UiHelper.downloadPNG((Activity) mCtx.get(), business1[i].mIconUrl, filename);
				}
			}
			return null;
		}

		/**
		 * Decodes the icons of app.webService.mBusiness from the files directory into the gallery,
		 * then sets up the card, posts the default tab selection and dismisses the loading dialog.
		 */
		protected void onPostExecute(Void result) {
			try {
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				Business[] business = app.webService.mBusiness;
				ArrayList<BitmapDrawable> btDrawables = new ArrayList<BitmapDrawable>();
				for (int i = 0; i < business.length; i++) {
					String filename = business[i].mIconUrl.substring(business[i].mIconUrl.lastIndexOf("/") + 1, business[i].mIconUrl.length());
					BitmapDrawable bdrawable = new BitmapDrawable(mCtx.get().getResources(), 
							BitmapFactory.decodeFile(mCtx.get().getFilesDir() + "/" + filename, options));
					btDrawables.add(bdrawable);
				}
				v3prevWidth = v3prev.getWidth();
				v3nextWidth = v3next.getWidth();
				v3expWidth = v3exp.getWidth();
				// Uses the same one-third rule as the tab bars, with the exp label in place of the
				// pay label.
				v3viewWidth = v3mWidth - v3nextWidth - v3prevWidth - v3expWidth;
				v3viewWidth = v3viewWidth / 3;
				v3GalleryView.setAdapter(new ImageAdapter(mCtx.get(), btDrawables));
				v3GalleryView.setUnselectedAlpha(0.2f);
				v3GalleryView.setFadingEdgeLength(0);
				v3GalleryView.setSpacing(0);
				// Starting at business.length × 100 + index leaves many cells on both sides of the
				// selection. With 4 businesses and index 2, it starts at 402, and 402 % 4 = 2.
				v3GalleryView.setSelection(business.length * 100 + dispatchInfo1.mBusinessIndex);
				v3GalleryView.setAnimationDuration(2000);
				v3GalleryView.setOnItemSelectedListener(selected);
				// The card row is set up only now, once the gallery selection has begun and the
				// shared preferences are loaded.
				setCard();
				// Restores the saved payment and condition tabs after 100 ms, so the tab widths
				// from the layout listeners are known first.
				v1HandlerDefault = new Handler();
				v1HandlerDefault.postDelayed(v1runnableDefault, 100);
				v2HandlerDefault = new Handler();
				v2HandlerDefault.postDelayed(v2runnableDefault, 100);
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				mInDispatch = business[app.mTmp.mDispatchInfo1.mBusinessIndex].mPayMethods[app.mTmp.mDispatchInfo1.mPayMethodIndex].mConditions[app.mTmp.mDispatchInfo1.mConditionIndex].mInDispatch;
				// Closes the dialog opened in findView. If anything above throws, the catch skips
				// this call.
				JDialog.cancelLoading();
				super.onPostExecute(result);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Layout listeners that resize the tabs. They are created in findView and removed in viewSave
	 * and viewClose.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener v1Tree, v2Tree;

	/**
	 * Runs on each gallery selection. It highlights the cell, stores the business title and fleet
	 * id, and for a user change resets the method and condition and rebuilds both bars.
	 */
	private AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
			try {
				// The first selection after findView has no previous cell, so init stays as it was
				// and the restored indices survive. Each later selection clears init.
				if (view != null) {
					view.setBackgroundColor(0x00FFFFFF);
					init = false;
				}
				UiHelper.setBackground(activity, selectedView, activity.getResources().getDrawable(R.drawable.tab_bg_shape));
				view = selectedView;
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				Business[] business = app.webService.mBusiness;
				mDoc = business[dispatchInfo1.mBusinessIndex].mDocs[0];

				// The position wraps to a business index, just as in ImageAdapter.
				btnConfirmWithAddrEm.setText(business[position % business.length].mTitle);
				sel_business = business[position % business.length].mTitle;
				fleetId = business[position % business.length].mFleetId;
				// Only a change by the user rewrites indices and preferences.
				if (!init) {
					dispatchInfo1.mBusinessIndex = position % business.length;
					busSetting.edit().putString("mBusinessIndex1", String.valueOf(position % business.length)).commit();
					// Cleared because setPayMethod rebuilds both bars by appending.
					v1linearLayouts.clear();
					v1textViews.clear();
					v2linearLayouts.clear();
					v2textViews.clear();
					dispatchInfo1.mPayMethodIndex = 0;
					sel_payMethod=business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mPayUI;
					sel_payM=business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mTitle;
					busSetting.edit().putString("mPayMethodIndex1", "0").commit();
					payMethod_desc.setText(business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mDesc);
					// The call button is drawn disabled when the new business's first method needs
					// a card and no card is stored.
					if (business[position % business.length].mPayMethods[0].mPayUI == 1&&
							settings.getString("id", "").equals("")) {
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);// 重設背景
					}else{
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);// 改變背景
					}

					dispatchInfo1.mConditionIndex = 0;
					condition_desc.setText(business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mDescription);
					sel_cond = business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mTitle;
					busSetting.edit().putString("mConditionIndex1", "0").commit();
					// An out-of-range index falls back to the very first condition's text.
					try {
						mInDispatch = business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mInDispatch;
					} catch (IndexOutOfBoundsException e) {
						mInDispatch = business[0].mPayMethods[0].mConditions[0].mInDispatch;
					}

						if (business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mCouponAllowed&& app.mTmpPayBean.couponBeanList.size() > 0) {

						couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
						removeCoupon(business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mActId);
						if (couponlist.size() == 1) {
							condition_type_choice.setVisibility(View.INVISIBLE);
							coupon_label.setText("");
							choose_coupon.setVisibility(View.GONE);
						} else {
							condition_type_choice.setVisibility(View.VISIBLE);
							coupon_label.setText(couponlist.get(0).getRetmsg());
							choose_coupon.setVisibility(View.VISIBLE);
						}
						couponAllowUse = false;
						coupon_num.setText("");

					} else {
						couponAllowUse = false;
						condition_type_choice.setVisibility(View.INVISIBLE);
						coupon_num.setText("");
						coupon_label.setText("");
						choose_coupon.setVisibility(View.GONE);
					}
					if (business[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mPayUI == 1){
						pay_type_choice.setVisibility(View.VISIBLE);
						pay_type_choice_divider.setVisibility(View.VISIBLE);
						if(sel_payMethod==1&&settings.getString("id", "").equals("")){
							btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
						}else
							btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
					}else{
						pay_type_choice.setVisibility(View.GONE);
						pay_type_choice_divider.setVisibility(View.GONE);
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
					}

					
					// Rebuilds the bars last, once all indices point at the new business.
					setPayMethod();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	/**
	 * Shows the in-progress overlay with the pickup address, the chosen business, method and
	 * condition, and the status text. It also shortens the upper area by the login ad height and
	 * starts the ad pager.
	 */
	private void showInDispatchDialog(String title, String message) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity activity = mCtx.get();
		try {
			loInProgress = (RelativeLayout) activity.findViewById(R.id.loInProgress);
			ViewGroup.LayoutParams pp = loInProgress.getLayoutParams();
			RelativeLayout ru = (RelativeLayout) activity.findViewById(R.id.loInProgressUpper);
            ViewPager home_pager = (ViewPager)activity.findViewById(R.id.home_pager);
            home_pager.getLayoutParams().height=(int) (v1mWidth*0.75);
			TextView strAddr = (TextView) activity.findViewById(R.id.strAddr);
			// The address is recovered by cutting the field text at whichever marker findView
			// added, and it is written back to dispatchInfo1.mAddress before the request is built.
			if(edAddr.getText().toString().trim().indexOf("\n點擊交代事項，增加成功率！")!=-1){
				strAddr.setText("上車地址："+edAddr.getText().toString().trim().split("\n點擊交代事項，增加成功率！")[0]);
				dispatchInfo1.mAddress= edAddr.getText().toString().trim().split("\n點擊交代事項，增加成功率！")[0];
			}else{
				strAddr.setText("上車地址："+edAddr.getText().toString().trim().split("\n說明：")[0]);
				dispatchInfo1.mAddress= edAddr.getText().toString().trim().split("\n說明：")[0];
			}
			TextView strDispatchDesc = (TextView) activity.findViewById(R.id.strDispatchDesc);
			strDispatchDesc.setText(sel_business + " " + sel_payM + " " + sel_cond);
			ViewGroup.LayoutParams rp = ru.getLayoutParams();

			TextView tv = (TextView) activity.findViewById(R.id.inProgressText);
			tv.setText(title + "，" + message);

			// mAd is subtracted from the overlay height. When it is 0, the upper area keeps the
			// full height.
			int h = app.webService.mLoginResp.mAd;
			if (h == 0) {
				rp.height = pp.height;
				ru.setLayoutParams(rp);
			} else {
				rp.height = pp.height - h;
				ru.setLayoutParams(rp);
			}
			ITmcView itv = (ITmcView) mCtx.get();
			// Shows the pager with the app's image URLs while the request is pending.
			if(itv!=null)itv.evtTmcViewPager(true, app.imgUrls, null, null);
			loInProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Hides the overlay. Any failure is ignored, for example when the view is gone.
	 */
	private void dismissInDispatchDialog() {
		Activity activity = mCtx.get();
		try {
			View load = activity.findViewById(R.id.loInProgress);
			load.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks what to do when the server reports an existing booking: dispatch another car, or view
	 * the current car's location.
	 */
	private void showPendingCheckDialog() {
		final TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		// Shows the cached dialog again instead of building a second one.
		if (mDlgPendingCheck != null)
			mDlgPendingCheck.show();
		else {
			final Activity activity = mCtx.get();
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setMessage("" + "已有訂車成功了，\n" + "您可點[看車位置]。\n" + "如您要再多叫一輛車，\n" + "請點[多叫一輛]。");
			// Resends with pending check "0", so the server accepts the extra car.
			ad.setPositiveButton("多叫一輛", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mDlgPendingCheck != null)
						mDlgPendingCheck.dismiss();
					mDlgPendingCheck = null;
					doDispatch("0");
				}
			});
			// Switches to the IN_DISPATCH view only when the last reply holds a non-empty work id.
			ad.setNegativeButton("看車位置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mDlgPendingCheck != null)
						mDlgPendingCheck.dismiss();
					mDlgPendingCheck = null;
					DispatchResp dr = app.webService.mDispatchResp;
					if (dr != null && dr.mWorkId != null && dr.mWorkId.length() > 0) {
						ITmcView itv = (ITmcView) mCtx.get();
						itv.evtTmcViewChange(ITmcView.TmcViewId.IN_DISPATCH, 0);
					}
				}
			});
			mDlgPendingCheck = ad.create();
			mDlgPendingCheck.show();
		}
	}

	/**
	 * A successful command (apiStatus 0) moves to the IN_DISPATCH view, unless the UI is stopped.
	 */
	private void cmdRespHandler(Bundle b, boolean stopUI) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		int apiStatus = b.getInt("apiStatus");

		if (apiStatus == 0) {
			if (!stopUI) {
				ITmcView itv = (ITmcView) mCtx.get();
				itv.evtTmcViewChange(ITmcView.TmcViewId.IN_DISPATCH, 0);
			}
		}
	}

	/**
	 * Sends a command for a work id. It proceeds only when the host shows the progress dialog, and
	 * the title depends on whether cmd is "agree".
	 */
	private void doCmd(final String workId, final String cmd) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();
		// app.workId and app.cmd keep the command on the application.
		if (itv.evtTmcShowProgressDialog((cmd.equals("agree") ? "正在確認派車" : "正在取消派車"), "請稍候...")) {
			app.workId = workId;
			app.cmd = cmd;

			// If building the JSON throws, query stays null and the bundle is still sent with it.
			String query = null;
			try {
				query = TaskApiCmd.paramToJsonString(app.webService, workId, cmd);
			} catch (Exception er) {
			}

			Bundle bundle = TaxiService.packCommandBundle(query, "request", "cmd");
			TaxiService.actionCommand((mCtx.get()).getBaseContext(), bundle);
		}
	}

	/**
	 * Handles the dispatch reply. It lifts the touch blockers and the overlay, then either asks
	 * about a pending booking or confirms with "agree".
	 */
	private void dispatchRespHandler(Bundle b, boolean stopUI) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();

		try {
			DispatchResp dr = app.webService.mDispatchResp;
			// Removes the blockers that doDispatch set, so the pickers respond again.
			v3GalleryView.setOnTouchListener(null);
			v2scrollView.setOnTouchListener(null);
			v1scrollView.setOnTouchListener(null);

			dismissInDispatchDialog();
			// Only a reply with a work id moves on. A "1" in mPendingCheck means another booking
			// exists, so the user is asked before anything is confirmed.
			if (dr != null && dr.mWorkId.length() != 0) {
				if (dr.mPendingCheck != null && dr.mPendingCheck.equals("1")) {
					showPendingCheckDialog();
				} else {
					doCmd(dr.mWorkId, "agree");
				}
			} else {
				if (app.webService.mLoginResp.mTaxiNear == 1) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the shared reservation info from the current picks and sends a "dispatch" request. The
	 * pickers are locked until the reply comes back.
	 */
	private void doDispatch(String pendingCheck) {
		v3GalleryView.setOnTouchListener(touched);
		v2scrollView.setOnTouchListener(touched);
		v1scrollView.setOnTouchListener(touched);
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();

		// Re-reads the shared object, so the request uses the app's current instance.
		dispatchInfo1 = app.mTmp.mDispatchInfo1;
		// 等待派車
		String msg = "請稍候...\n預約叫車需司機確認行程表，搜車時間筆馬上叫車長，請諒察。";
		// The condition code and its waiting text come from the selected indices. If lookup fails,
		// the code is empty and only the default message is shown.
		try {
			Condition cond = business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex];
			dispatchInfo1.mCondStr = cond.mCode;
			msg += "\n\n" + cond.mInDispatch;
		} catch (Exception e) {
			dispatchInfo1.mCondStr = "";
		}

		// The coupon fields are first set to "no coupon" values, and a chosen coupon overwrites
		// them below.
		dispatchInfo1.mGroupHunting = app.mbrProfile.mGroupHunting;
		dispatchInfo1.mPendingCheck = pendingCheck;
		dispatchInfo1.mCoupon = "";
		dispatchInfo1.mAmt = "0";
		dispatchInfo1.mCallflag = "";
		// The payment method goes as its mPayUI number in text form, for example "1" for card.
		dispatchInfo1.mPayMethod=String.valueOf(sel_payMethod);
		dispatchInfo1.mFleetId=fleetId;
		// 使用優惠券且優惠劵可使用
		if (couponAllowUse) {
			// Sends the coupon, its amount and its callflag only while couponAllowUse is true.
			dispatchInfo1.mCoupon = couponBean.getCoupon();
			dispatchInfo1.mAmt = couponBean.getAmt();
			dispatchInfo1.mCallflag = couponBean.getCallflag();
			dispatchInfo1.mPayMethod=String.valueOf(sel_payMethod);
			// mParcel is business@method@coupon@amount@end-date.
			dispatchInfo1.mParcel = sel_business + "@" + sel_payM + "@" + couponBean.getCoupon() + "@" + couponBean.getAmt() + "@" + couponBean.getEdate();
		}
		// 沒使用優惠券或單純為現金所以優惠券不能用
		else {
			// Without a coupon it still has five fields, for example "A@Cash@@@".
			dispatchInfo1.mParcel = sel_business + "@" + sel_payM + "@@@";
		}

		// Clearing the card fields first ensures that a non-card dispatch sends none left over
		// from an earlier card dispatch.
		dispatchInfo1.card_type = "";
		dispatchInfo1.card_encodeNum = "";
		dispatchInfo1.card_no_4 = "";
		dispatchInfo1.card_no_6 = "";
		dispatchInfo1.card_ac = "";
		dispatchInfo1.card_exp = "";
		dispatchInfo1.card_pass = "";
		
		// Card payment copies the cached card fields. The expiry and password go out empty.
		if (sel_payMethod == 1) {
			dispatchInfo1.card_type = card_type;
			dispatchInfo1.card_encodeNum = card_encodedNum;
			dispatchInfo1.card_no_4 = card_no_4;
			dispatchInfo1.card_no_6 = card_no_6;
			dispatchInfo1.card_ac = card_ac;
			dispatchInfo1.card_exp = "";
			dispatchInfo1.card_pass = "";		
			app.isCard = true;
			app.cardno = card_no;
		}
		
		// The pay UI, the reservation flag and the date stay on the application for the screens
		// that follow.
		app.PAY_METHOD_UI = sel_payMethod;
		app.isReserve = true;
		app.reserveDate = dispatchInfo1.mReserveDate;
		// The overlay is shown before sending, so the user sees the wait at once.
		showInDispatchDialog("連線派車中", msg); // for waitDispatch screen

		String query = null;

		// If building the JSON throws, the request goes out with a null query.
		try {
			query = TaskApiDispatch.paramToJsonString(app.webService, dispatchInfo1);
		} catch (Exception er) {
		}

		Bundle bundle = TaxiService.packCommandBundle(query, "request", "dispatch");
		TaxiService.actionCommand((mCtx.get()).getBaseContext(), bundle);
	}

	/**
	 * Asks TaxiService to abort, but only when the app and its web service exist.
	 */
	private void doAbort() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity activity = mCtx.get();
		if (app != null && app.webService != null) {
			TaxiService.actionCommandAbort(activity);
		}
	}

	/**
	 * Requests the dispatch ad data when the app and its web service exist.
	 */
	private void doGetDispatchVp() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity activity = mCtx.get();
		if (app != null && app.webService != null) {
			TaxiService.actionCommandVpDispatch(activity);
		}
	}

	/**
	 * Sends the coupon query. Its reply updates app.mTmpPayBean.couponBeanList before setCoupon
	 * runs.
	 */
	private void doQueryCoupon() {
		String query = null;
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		try {
			query = TaskApiQryCoupon.paramToJsonString(app.webService, "0C");
		} catch (Exception er) {
		}

		Bundle bundle = TaxiService.packCommandBundle(query, "request", "qry_coupon");
		TaxiService.actionCommand(mCtx.get().getBaseContext(), bundle);
	}

	/**
	 * Only a successful reply refreshes the coupon row.
	 */
	private void couponQueryHandler(Bundle b, boolean stopUI) {

		int apiStatus = b.getInt("apiStatus");
		if (apiStatus == 0) {
			setCoupon();
		}
	}

	/**
	 * Rebuilds the coupon state for the current condition. There are three cases: coupons exist
	 * and are allowed, coupons exist but are not allowed, or there are none.
	 */
	private void setCoupon() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		// Read before the try, so an out-of-range index throws here rather than being caught.
		boolean mCouponAllowed = business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mCouponAllowed;
		try {
			// Allowed: it clones and filters the coupons and shows the row only when more than the
			// row-0 entry remains.
			if (app.mTmpPayBean.couponBeanList.size() > 0 && mCouponAllowed) {

				couponlist = app.mTmpPayBean.couponBeanList;
				all_couponlist = app.mTmpPayBean.couponBeanList;
				couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();

				removeCoupon(business1[dispatchInfo1.mBusinessIndex].mPayMethods[dispatchInfo1.mPayMethodIndex].mConditions[dispatchInfo1.mConditionIndex].mActId);
				if (couponlist.size() == 1) {
					coupon_label.setText("");
                    choose_coupon.setVisibility(View.GONE);
				} else {
					coupon_label.setText(couponlist.get(0).getRetmsg());
					choose_coupon.setVisibility(View.VISIBLE);
				}
				couponAllowUse = false;
				coupon_num.setText("");
            } else if (app.mTmpPayBean.couponBeanList.size() > 0 && !mCouponAllowed) {
				// Not allowed: it keeps an unfiltered copy for later condition switches but hides
				// the row.
				all_couponlist = app.mTmpPayBean.couponBeanList;
				couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
				
				coupon_num.setText("");
				coupon_label.setText("");
                choose_coupon.setVisibility(View.GONE);
				couponAllowUse = false;
			}
            else {
                coupon_num.setText("");
                coupon_label.setText("");
                choose_coupon.setVisibility(View.GONE);
                couponAllowUse = false;
                // No coupons: couponlist becomes null.
                couponlist = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a popup listing couponlist. Row 0 clears the choice, and any other row selects that
	 * coupon.
	 */
	private void showCouponList() {
		PayCouponAdapter adapter = new PayCouponAdapter(mCtx.get(), couponlist);
		couponDialog = new Dialog(mCtx.get());
		couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		couponDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		couponDialog.setCanceledOnTouchOutside(true);
		// setContentView runs after show, so the popup's list is found in the content that has
		// just been set.
		couponDialog.show();
		couponDialog.setContentView(R.layout.pay_coupon_list_popup);
		ListView coupon_list = (ListView) couponDialog.findViewById(R.id.coupon_list);
		coupon_list.setAdapter(adapter);
		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Row 0 restores the default label and turns coupon use off.
				if (pos == 0) {
					coupon_label.setText(couponlist.get(0).getRetmsg());
					couponAllowUse = false;
					coupon_num.setText("");
					choose_coupon.setVisibility(View.VISIBLE);
				}
				// 選擇優惠卷選項
				else {
					// Another row turns coupon use on, labels the row as a reward coupon and shows
					// the coupon number.
					couponAllowUse = true;
					coupon_label.setText("酬賓券");
					coupon_num.setText(couponlist.get(pos).getCoupon());
					couponBean = couponlist.get(pos);
				}
				couponDialog.dismiss();
				couponDialog = null;

			}
		});
	}
	/**
	 * Cards loaded from PayDB for the popup. A click indexes into this list.
	 */
	private ArrayList<PayCardBean> cardlist;
	/**
	 * Opens the card popup. Adding a card opens the card editor, and picking a card makes it the
	 * stored card and caches its fields.
	 */
	private void showCardList() {
		final TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		
		PayDB db = new PayDB(mCtx.get());
		db.open();
		cardlist = db.getCreditCardList();
		db.close();
		PayCardAdapter adapter = new PayCardAdapter(mCtx.get(), cardlist);
		cardDialog = new Dialog(mCtx.get());
		cardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cardDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		cardDialog.setCanceledOnTouchOutside(true);
		cardDialog.show();
		cardDialog.setContentView(R.layout.pay_card_list_popup);
		ListView card_list = (ListView) cardDialog.findViewById(R.id.card_list);
		Button add_card = (Button) cardDialog.findViewById(R.id.add_card);
		// isNewCard tells findView to reopen this list on return, and clearing cardBean makes the
		// editor start with no card loaded.
		add_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDialog.dismiss();
				cardDialog = null;
				app.isNewCard = true;
				app.mTmpPayBean.cardBean = null;
				mStackHost.uiPush(new PayCardMgrDetail(mCtx.get(), mPrefs.get(), mStackHost));
			}
		});

		card_list.setAdapter(adapter);
		// Handles a card pick with the same masking and field rules as setCard.
		card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				app.isNewCard = false;
				PayCardBean cardBean = cardlist.get(pos);
				if ("MASTER".equals(cardBean.getCardType())) {
					card_type_img.setImageResource(R.drawable.master);
				} else if ("VISA".equals(cardBean.getCardType())) {
					card_type_img.setImageResource(R.drawable.visa);
				} else if ("JCB".equals(cardBean.getCardType())) {
					card_type_img.setImageResource(R.drawable.jcb);
				}
				card_encodedNum = cardBean.getEncodeNum();
				card_num.setText("●●●●-●●●●-●●●●-" + cardBean.getCardNum().substring(cardBean.getCardNum().length() - 4));
				// Saving the id makes setCard and the call-button checks find this card.
				settings.edit().putString("id", cardBean.getId()).commit();
				// 使用者點選信用卡照片之後，存下來信用卡類型與後4碼
				card_type = cardBean.getCardType().toLowerCase();
				card_no = cardBean.getCardNum();
				card_no_4 = cardBean.getCardNum().substring(cardBean.getCardNum().length() - 4);
				card_no_6 = cardBean.getCardNum().substring(0, 6);
				card_ac = cardBean.getCardAuthNum();
				// The limit date is reordered from MMyy to yyyyMM. For example, "0527" becomes
				// "202705".
				card_exp = "20"+cardBean.getCardLimitDate().substring(2, 4) + cardBean.getCardLimitDate().substring(0, 2);
				card_pass = "";
				cardDialog.dismiss();
				cardDialog = null;
			}
		});
	}

	/**
	 * Filters couponlist in place for the current condition. An empty currentActId removes
	 * nothing. Coupons with a null activity id are always kept. Under a condition of an activity
	 * only that activity's coupons stay, each looked at once.
	 */
	private void removeCoupon(String currentActId) {
		// Stepping i back after a removal lets the element that shifted into slot i be checked.
		// For example, with [A, B(X), C(Y)] and activity id X, only C is removed.
		for (int i = 0; i < couponlist.size(); i++) {
			PayCouponBean bean = couponlist.get(i);
			if (bean.getActId() != null && !currentActId.equals(bean.getActId()) && currentActId.length() != 0) {
				couponlist.remove(i);
				i--;
			}
		}
	}

	/**
	 * Applies the fare estimate. On failure the side panels are shown without a fare, a stopped UI
	 * ignores the reply, and a short trip shows a warning.
	 */
	private void fareRespHandler(Bundle b, boolean stopUI){
		int apiStatus = b.getInt("apiStatus");
		String resp = b.getString("respStr");
		// A failed estimate still shows the side panels, so booking goes ahead without a fare.
		if(apiStatus != 0){
			edit_center.setVisibility(View.GONE);
			edit_right.setVisibility(View.VISIBLE);
			edit_left.setVisibility(View.VISIBLE);
			fare.setVisibility(View.GONE);
			return;
		}else{	
			// The reply is ignored while the UI is stopped.
			if(stopUI){
				return;
			}else{
					try {
						JSONObject jo = new JSONObject(resp);
						// Fares under 300 hide the side panels and warn that short trips of 300 or
						// less cannot be reserved. Otherwise the fare is shown. A parse failure
						// leaves the panels as they were.
						if(Integer.parseInt(jo.getString("fare"))<300){
							edit_center.setVisibility(View.VISIBLE);
							btnWarring.setText("300元以下短途，不提供預約!");
							edit_right.setVisibility(View.GONE);
							edit_left.setVisibility(View.GONE);
						}else{
							fare.setText("預估車資:\n"+jo.getString("fare")+"元");
							edit_center.setVisibility(View.GONE);
							edit_right.setVisibility(View.VISIBLE);
							edit_left.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
			}
				
		}	
	}

	/**
	 * Gets the driving distance off the UI thread, then sends a "fare_est" request.
	 */
	private class AsyncCalculate extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// An empty string means the distance lookup failed.
			String distince = doCalculate();
			return distince;
		}

		 /**
		  * Sends the distance, reservation time, pickup area and address, and destination area and
		  * address. The pickup area is taken from app.mTmp, and the destination area from
		  * dispatchInfo1.
		  */
		 @Override
	     protected void onPostExecute(String distince) {
			 super.onPostExecute(distince);
			 TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
	    	   String query = null;
	    	   try {
				// If building the JSON throws, the request goes out with a null query.
				query = TaskApiFareEst.paramToJsonString(app.webService, distince,dispatchInfo1.mReserveDate,
						app.mTmp.mCounty+app.mTmp.mDist, dispatchInfo1.mAddress, "", 
						dispatchInfo1.mCounty+dispatchInfo1.mDist, dispatchInfo1.mDestination, "");
	    	   } catch (Exception e) {
			}
	    	      Bundle bundle = TaxiService.packCommandBundle(query, "request", "fare_est");
	    	      TaxiService.actionCommand((mCtx.get()).getBaseContext(), bundle);
	     }
	}

	/**
	 * Queries the Google Distance Matrix service from the pickup address to the destination and
	 * returns the first element's distance in meters as text, or "" on any failure.
	 */
	private String doCalculate() {
		String limitWarn=""; 
		try {
			// Both addresses are URL-encoded in UTF-8, so Chinese text and spaces are sent safely.
			String baseUrl = "http://maps.googleapis.com/maps/api/distancematrix/json?" + "origins=" + URLEncoder.encode(dispatchInfo1.mAddress, "UTF-8")
					+ "&destinations=" + URLEncoder.encode(dispatchInfo1.mDestination, "UTF-8")
					+ "&language=zh_tw&sensor=false";

			// Connect and read each time out after 10 seconds. A timeout lands in the catch and
			// returns "".
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet getMethod = new HttpGet(baseUrl);
			HttpResponse response = httpClient.execute(getMethod);

			String xmlStr = EntityUtils.toString(response.getEntity(), "utf-8");// 以utf-8 encode

			JSONObject jo = new JSONObject(xmlStr);
			// Reads rows[0].elements[0].distance.value. Any missing level throws, and the result
			// becomes "".
			String rows = jo.getString("rows");
			JSONArray jArray1 = new JSONArray(rows);
			String elements = jArray1.getJSONObject(0).getString("elements");
			JSONArray jArray2 = new JSONArray(elements);
			JSONObject jelements = jArray2.getJSONObject(0);
			JSONObject jdistance = jelements.getJSONObject("distance");
			limitWarn = String.valueOf(jdistance.getInt("value"));
		} catch (Exception er) {
			limitWarn = "";
		}
		return limitWarn;
	}

	/**
	 * Tells whether a yyyyMMddHHmm time is at least 30 minutes from now. If the text cannot be
	 * parsed, the result stays true.
	 */
	public Boolean dateDiff(String endTime) {
		boolean minDiff = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			Date d1 = df.parse(endTime);
			Date d2 = new Date();

			// 毫秒ms
			long diff = d1.getTime() - d2.getTime();
			// Division drops the remainder. A time 29 minutes 59 seconds ahead counts as 29
			// minutes and is rejected, while exactly 30 minutes passes.
			long minutes = diff / 60000;
			if (minutes >= 30)
				minDiff = true;
			else
				minDiff = false;
		} catch (Exception e) {
		}
		return minDiff;
	}
	
	/**
	 * Consumes every touch. doDispatch puts it on the gallery and both bars to lock the picks, and
	 * dispatchRespHandler removes it.
	 */
	private View.OnTouchListener touched=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
}
