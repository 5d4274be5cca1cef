/*
 * Confirms a taxi request before it is sent. The user picks a fleet from an endless icon gallery,
 * then a pay method and a condition from two sideways tab strips, and may add a credit card and a
 * coupon; the request then goes out through TaxiService. viewActive runs init, findView and
 * setListener in that order. findView builds the screen, asks for coupons and starts DownloadImg,
 * whose onPostExecute fills the gallery, loads the card, posts the runnables that restore the
 * saved tabs and asks for the car list. Replies come back through evtIntent, keyed on the "_cmd"
 * extra, and go to the dispatch, cmd, coupon or car-list handler. The chosen indexes live in the
 * app-wide app.mTmp.mDispatchInfo and are copied into the "BusSetting" preferences; viewSave and
 * viewClose drop the views, layout listeners and callbacks.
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
import android.util.Log;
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

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Adapter.PayCardAdapter;
import com.obtetec.GetTaxi.Adapter.PayCouponAdapter;
import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.Condition;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.PayMethod;
import com.obtetec.GetTaxi.PaySetting.PayCardMgrDetail;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.ws.DispatchResp;
import com.obtetec.GetTaxi.ws.TaskApiCarlist;
import com.obtetec.GetTaxi.ws.TaskApiCmd;
import com.obtetec.GetTaxi.ws.TaskApiDispatch;
import com.obtetec.GetTaxi.ws.TaskApiQryCoupon;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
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
 * Screen object driven by a stack host. The activity and preferences are held through weak
 * references, so this object does not keep them alive. Every method still calls mCtx.get() and
 * uses the result without a null check, so they assume the activity exists while the screen is in
 * use.
 */
public class DispatchConfirm extends CommonUI {

	/**
	 * Source of the activity, the TaxiApp instance and the base context for every service call
	 * made by this screen.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	/**
	 * Navigation target: uiPush stacks another screen over this one, uiReplace swaps this one out,
	 * and uiPop leaves it.
	 */
	private IStackHost mStackHost;
	/**
	 * Cached pending-check dialog; both of its buttons set it back to null, so the next
	 * showPendingCheckDialog builds a fresh one.
	 */
	private AlertDialog mDlgPendingCheck = null;
	
	/**
	 * Builds mTextFilters once, here, for the remarks field; findView reuses it on every rebuild,
	 * and only viewClose drops it.
	 */
	public DispatchConfirm (FragmentActivity ctx, SharedPreferences sp, IStackHost stackhost) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(sp);
		mStackHost = stackhost;
		mTextFilters = new InputFilter[1];
		mTextFilters[0] = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
		    	String result = null;
		        for (int i = start; i < end; i++) {
		            char ch = src.charAt(i);
		            if (Character.isSpaceChar(ch) || ch == '|' || ch == '/' || ch =='{' || ch =='}' || ch =='<' || ch =='>' ||
		                ch == '(' || ch == ')' || ch == '\'' || ch == '"' || ch == '^' || ch == '*' || ch == '=' || ch == '／') { 
		                result = "";  // Prevent entering this character
		                break;
		            } 
		        } 
		        // Under the InputFilter contract, null keeps the inserted text as typed, while the
		        // empty string set above throws the whole chunk away.
		        return result;
		   }
		};
	}
	
	/**
	 * Handles the ids registered in setListener and edDestination, which findView wires directly
	 * to this listener. Each case either moves to another screen, opens a chooser or dialog, or
	 * starts the dispatch.
	 */
	@Override
	public void onClick(View v) 
	{
		TaxiApp app = (TaxiApp)mCtx.get().getApplicationContext();
		final FragmentActivity activity = mCtx.get(); 
		switch (v.getId()) 
		{
		// Back: clears the pickup data in both dispatch holders and then pops this screen. Any
		// exception during the resets is swallowed and skips uiPop, so the screen stays open.
		case R.id.btnBack:
			try {
				// The one-string set is cleared only when the in-progress overlay is hidden, so
				// pressing back while a dispatch runs keeps that value.
				if (loInProgress.getVisibility() == View.GONE) {
					dispatchInfo.set("");
				}
				dispatchInfo.set("", "", "", "", "", "", "");
				dispatchInfo.set("", "", "", "", 0);
				DispatchInfo1 dispatchInfo1 = app.mTmp.mDispatchInfo1;
				dispatchInfo1.set("");
				dispatchInfo1.set("", "", "", "", "", "", "");
				dispatchInfo1.set("", "", "", "", 0);
				dispatchInfo1.setReserveDate("");
				app.mTmp.mDispatchInfo1.savePoint = null;
				app.mTmp.mDispatchInfo1.DESTYPE = 0;
				app.mTmp.mDispatchInfo1.mCounty = ""; 
				app.mTmp.mDispatchInfo1.mDist = "";
				app.mTmp.mDispatchInfo1.saveZoomLevel = 0;
				// Raised before the pop so the next reservation map screen sees that it must start
				// fresh.
				app.gmapReserveInit = true;
				mStackHost.uiPop();
			} catch (Exception e) {
			}
			break;
		// Reservation: copies the current address, coordinates and method into mDispatchInfo1 only
		// when it has no address yet, so an address already picked for the reservation is kept.
		// uiReplace swaps screens instead of stacking them.
		case R.id.btn_reserve:
			// Setting init before leaving makes the gallery selection that fires on the rebuilt
			// screen only refresh labels; it then keeps the saved business, pay and condition
			// indexes.
			init = true;
			DispatchInfo1 dispatchInfo1 = app.mTmp.mDispatchInfo1;
			if (dispatchInfo1.mAddress.length() == 0) {
				dispatchInfo1.setMethod(dispatchInfo.mMethod);
				dispatchInfo1.set(dispatchInfo.mAddress, dispatchInfo.mLongitude, dispatchInfo.mLatitude);
			}
			mStackHost.uiReplace(new DispatchReserveConfirm(
					(FragmentActivity)mCtx.get(), 
					(SharedPreferences)mPrefs.get(),
					mStackHost));
			break;
		// With pay UI 1 (card) and no card id stored under "id" in BankSetting, this offers to
		// open the card manager instead of dispatching. Otherwise it dispatches with pending check
		// "1"; the server may reply with a pending check, and showPendingCheckDialog then resends
		// with "0".
		case R.id.btnCallTaxi:
			if(sel_payMethod == 1 && settings.getString("id","").equals(""))
			{
				JDialog.showDialog(mCtx.get(), "提示訊息", "您尚未設定信用卡，需要立即設定？", 
						new DialogInterface.OnClickListener() 
						{ 
					public void onClick(DialogInterface dialog, int which) 
					{ 
						mStackHost.uiPush(new PayCardMgrDetail(
								(FragmentActivity)mCtx.get(), 
								(SharedPreferences)mPrefs.get(),
								mStackHost)); 
					}
				}, true, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
					} 
				});
			}
			else
			{
				doDispatch("1");
			}
			break;
		case R.id.edDestination:
			init = true;
			mStackHost.uiPush(new DispatchDestination(
					mCtx.get(),
					(SharedPreferences)mPrefs.get(),
					mStackHost));
			break;
		// Shows the in-dispatch text of the chosen condition, which is set by the gallery
		// listener, the condition tabs and DownloadImg.
		case R.id.info:
			DispatchConfirmDialog.setInitData(activity, mInDispatch); 
			break;
		// With pay UI 1 and a stored card, a chooser over the saved cards opens; in every other
		// case the card manager is pushed so a card can be added.
		case R.id.choose_card:
			if(sel_payMethod == 1 && !settings.getString("id","").equals(""))
			{
				showCardList();
			} 
			else
			{
				init = true;
				mStackHost.uiPush(new PayCardMgrDetail(
						mCtx.get(), 
						(SharedPreferences)mPrefs.get(),
						mStackHost));
			}
			break;
		case R.id.choose_coupon:
			showCouponList();
			break;
		// Abort asks first, showing the server-provided abort message; only the confirm button
		// calls doAbort.
		case R.id.abort:
			JDialog.showDialog(activity,"取消叫車",app.mInDispatchBean.mAbortMsg,"確認取消車輛",
				"不取消了", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						doAbort();
					} 
			}, true, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
					} 
			});
			break;
		default:
			break;
		}
	}

	/**
	 * If the dispatch data does not allow use, the host is switched to the DISPATCH view and
	 * nothing is built. Otherwise init must run before findView, because findView indexes business
	 * and dispatchInfo, which init loads; setListener comes last, once the views exist.
	 */
	@Override
	public void viewActive(int subId) {
		// Stored in the field so the gallery listener and ImageAdapter, which run later, can reach
		// resources.
		activity = (FragmentActivity) mCtx.get();
		TaxiApp app = (TaxiApp)activity.getApplicationContext();
		if (!app.mInDispatchBean.mAllowUse) {
			ITmcView itv = (ITmcView)(FragmentActivity) mCtx.get();
			itv.evtTmcViewChange(ITmcView.TmcViewId.DISPATCH, 0);
		}else
		{
			init();
			findView();
			setListener();
		}
	}

	/**
	 * Drops views, layout listeners and the icon task while another screen covers this one.
	 * mTextFilters, the handlers and the tab lists are kept; findView empties the tab lists again
	 * before rebuilding.
	 */
	@Override
	public void viewSave() {
		init = true;
		view = null;
		fleetId = null;
		ITmcView itv = (ITmcView)(FragmentActivity) mCtx.get();
		if (itv != null) {
			// Hides the image pager that showInDispatchDialog turned on.
			itv.evtTmcViewPager(false, null, null, null);
		}
		// removeOnGlobalLayoutListener exists only from API 16, so older devices use the
		// deprecated removeGlobalOnLayoutListener; both detach the width listeners added in
		// findView.
		if (Build.VERSION.SDK_INT < 16) {
			if (conditionLinearScroll != null) {
				conditionLinearScroll.getViewTreeObserver().removeGlobalOnLayoutListener(conditionTree);
			}
			if (payLinearScroll != null) {
				payLinearScroll.getViewTreeObserver().removeGlobalOnLayoutListener(payTree);
			}
		}else
		{
			if (conditionLinearScroll != null) {
				conditionLinearScroll.getViewTreeObserver().removeOnGlobalLayoutListener(conditionTree);
			}
			if (payLinearScroll != null) {
				payLinearScroll.getViewTreeObserver().removeOnGlobalLayoutListener(payTree);
			}
		}
		conditionTree = null;
		payTree = null;
		// Cancels the icon download only if it is still pending or running; true lets the
		// background thread be interrupted.
		if (downloadImg != null && downloadImg.getStatus() != AsyncTask.Status.FINISHED) {
			downloadImg.cancel(true);
		}
		downloadImg = null;
		btnBack = null;
		edAddr = null;
		edAddrEm = null;
		mAddrFilters = null;
		edDestination = null;
		condition_desc = null;
		card_type_img = null;
		card_num = null;
		pay_type_choice_divider = null;
		pay_type_choice = null;
		condition_type_choice = null;
		info = null;
		btnCallTaxi = null;
		coupon_num = null;
		pay_scroll = null;
		payScrollView = null;
		payLinearScroll = null;
		payParams = null;
		payPrev = null;
		payNext = null;
		payPay = null;
		payView = null;
		condition_scroll = null;
		conditionScrollView = null;
		conditionScrollView = null;
		conditionLinearScroll = null;
		conditionParams = null;
		conditionPrev = null;
		conditionNext = null;
		conditionLayout = null;
		conditionView = null;
		cartype_scroll = null;
		carExp = null;
		carPrev = null;
		carNext = null;
		carView = null;
		btnConfirmWithAddrEm = null;
		sel_business = null;
		sel_payM = null;
		sel_cond = null;
		dispatchInfo = null;
		options = null;
		mDlgCoupon = null;
		choose_coupon = null;
		couponDialog = null;
		cardDialog = null;
		loInProgress = null;
		activity = null;
		settings = null;
		info = null;
		busSetting = null;
		mDoc = null;
		payMethods = null;
		mInDispatch = null;
		mCondition = null;
		estimate = null;
		card_type = null;
		card_no = null;
		card_ac = null;
		card_encodedNum = null;
		card_no_4 = null;
		card_no_6 = null;
		card_exp = null;
		card_pass = null;
		arrival_time = null;
		payMethod_desc = null;
		couponlist = null;
		all_couponlist = null;
	}

	/**
	 * Final teardown. It resets the city and district picks, detaches layout listeners, and
	 * removes pending delayed runnables so none runs against views that are set to null below. It
	 * also drops mTextFilters and the tab lists, which viewSave keeps.
	 */
	@Override
	public void viewClose() {
		TaxiApp app = (TaxiApp)mCtx.get().getApplicationContext();
		app.mTmp.city_index = 0;
		app.mTmp.dist_index = 0;
		view = null;
		fleetId = null;
		if (Build.VERSION.SDK_INT < 16) {
			if (conditionLinearScroll != null) {
				conditionLinearScroll.getViewTreeObserver().removeGlobalOnLayoutListener(conditionTree);
			}
			if (payLinearScroll != null) {
				payLinearScroll.getViewTreeObserver().removeGlobalOnLayoutListener(payTree);
			}
		}else
		{
			if (conditionLinearScroll != null) {
				conditionLinearScroll.getViewTreeObserver().removeOnGlobalLayoutListener(conditionTree);
			}
			if (payLinearScroll != null) {
				payLinearScroll.getViewTreeObserver().removeOnGlobalLayoutListener(payTree);
			}
		}
		conditionTree = null;
		payTree = null;
		downloadImg = null;
		// Callbacks posted through these handlers by setPayMethod and DownloadImg are removed
		// here; their runnables read views that are cleared further down.
		if (payHandlerDefault != null) {
			payHandlerDefault.removeCallbacks(payRunnableDefault);
		}
		if (conditionHandlerDefault != null) {
			conditionHandlerDefault.removeCallbacks(conditionRunnableDefault);
		}
		conditionRunnableDefault = null;
		conditionRunnableDefault = null;
		
		if (payHandler != null) {
			payHandler.removeCallbacks(payRunnable);
		}
		if (conditionHandler != null) {
			conditionHandler.removeCallbacks(conditionRunnable);
		}
		payRunnable = null;
		conditionRunnable = null;
		
		edDestination = null;
		btnBack = null;
		edAddr = null;
		edAddrEm = null;
		mTextFilters = null;
		mAddrFilters = null;
		condition_desc = null;
		card_type_img = null;
		card_num = null;
		pay_type_choice_divider = null;
		pay_type_choice = null;
		condition_type_choice = null;
		info = null;
		btnCallTaxi = null;
		coupon_num = null;
		pay_scroll = null;
		payScrollView = null;
		payLinearScroll = null;
		payParams = null;
		payPrev = null;
		payNext = null;
		payPay = null;
		payView = null;
		payLinearLayouts = null;
		payTextViews = null;
		condition_scroll = null;
		conditionScrollView = null;
		conditionScrollView = null;
		conditionLinearScroll = null;
		conditionParams = null;
		conditionPrev = null;
		conditionNext = null;
		conditionLayout = null;
		conditionView = null;
		conditionLinearLayouts = null;
		conditionTextViews = null;
		cartype_scroll = null;
		carExp = null;
		carPrev = null;
		carNext = null;
		carView = null;
		btnConfirmWithAddrEm = null;
		sel_business = null;
		sel_payM = null;
		sel_cond = null;
		dispatchInfo = null;
		options = null;
		mDlgCoupon = null;
		choose_coupon = null;
		couponDialog = null;
		cardDialog = null;
		loInProgress = null;
		activity = null;
		settings = null;
		info = null;
		busSetting = null;
		mDoc = null;
		payMethods = null;
		mInDispatch = null;
		mCondition = null;
		estimate = null;
		card_type = null;
		card_no = null;
		card_ac = null;
		card_encodedNum = null;
		card_no_4 = null;
		card_no_6 = null;
		card_exp = null;
		card_pass = null;
		arrival_time = null;
		payMethod_desc = null;
		couponlist = null;
		all_couponlist = null;
	}

	/**
	 * Routes a service reply by its "_cmd" extra. dispatch, cmd and qry_coupon report the intent
	 * as handled; carlist is processed too but still returns false, as does an intent without
	 * extras.
	 */
	@Override
	public boolean evtIntent(Intent intent, boolean flgBinded) 
	{
		boolean flgHandled = false;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String p = extras.getString("_cmd");
			if (p.equals("dispatch")) {
				dispatchRespHandler(extras, flgBinded);
				flgHandled = true;
			} else if (p.equals("cmd")) {
				cmdRespHandler(extras, flgBinded);
				flgHandled = true;
			} else if (p.equals("qry_coupon")) {
				couponQueryHandler(extras, flgBinded);
				flgHandled = true;
			} else if (p.equals("carlist")) {
				getCarListRespHandler(extras);
			}
		}
		return flgHandled;
	}

	/*------------------------------------------------------------------------*/
	private View view;
	/**
	 * Rebuilds the whole screen from app.mTmp.mDispatchInfo. It fixes out-of-range indexes, fills
	 * the texts, creates the pay and condition tab strips with their width listeners, inflates the
	 * gallery shell and starts DownloadImg. The loading dialog shown at the start is cancelled
	 * only in DownloadImg.onPostExecute.
	 */
	private void findView()
	{
		final TaxiApp app = (TaxiApp)mCtx.get().getApplicationContext();
		final FragmentActivity activity = (FragmentActivity)mCtx.get(); 
		JDialog.showLoading(activity, "請稍等...");
		View v = Layoutset.ConfirmWithAddrEm(activity);
		activity.setContentView(v);
		// BankSetting holds the id of the chosen card under "id"; BusSetting stores the chosen
		// business, pay and condition indexes as strings.
		settings = activity.getSharedPreferences("BankSetting", 0);
		busSetting = activity.getSharedPreferences("BusSetting", 0);
		
		// fill text
		final DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		mAddrFilters = UiHelper.getAddrFilters(app.mTmp.mDispatchRoad.length());
		edAddr = (EditText)activity.findViewById(R.id.edAddr);
		edAddrEm = (EditText)activity.findViewById(R.id.edAddrEm);
		// Tip text follows mTip_index 0, 1 or 2, using tip1, tip2 or tip3. Index 0 with tip1 "0"
		// means no tip; for example, index 1 with tip2 "50" gives "小費50元". parseInt throws if tip1
		// is not an integer.
		String tip_info = "";
		if(dispatchInfo.mTip_index == 0)
		{
			if(Integer.parseInt(app.mInDispatchBean.tip1) == 0)
			{
				tip_info = "";
			}
			else
			{
				tip_info = "小費" + app.mInDispatchBean.tip1 + "元";
			}
		}
		else if(dispatchInfo.mTip_index == 1)
		{
			tip_info = "小費" + app.mInDispatchBean.tip2 + "元";
		}
		else if(dispatchInfo.mTip_index == 2)
		{
			tip_info = "小費" + app.mInDispatchBean.tip3 + "元";
		}
		// Removes any of the three tip phrases from the stored remarks so the tip is not doubled
		// when the text is rebuilt. For example, "小費50元 快" becomes "快".
		String mAddrEmNoTip = dispatchInfo.mAddrEm.replace("小費" + app.mInDispatchBean.tip1 + "元", "")
									.replace("小費" + app.mInDispatchBean.tip2 + "元", "")
									.replace("小費" + app.mInDispatchBean.tip3 + "元", "")
									.trim();
		// The first line is always the address. With neither tip nor remarks, a red hint line
		// follows; otherwise a black description line follows. showInDispatchDialog later splits
		// on these exact second-line prefixes to get the address back.
		if(tip_info.length() == 0 && dispatchInfo.mAddrEm.length() == 0) {
			final String allStr = dispatchInfo.mAddress + "\n" + "點擊交代事項，增加成功率！";
			SpannableStringBuilder style = new SpannableStringBuilder(allStr);
			style.setSpan(new ForegroundColorSpan(Color.RED),allStr.indexOf("\n" + "點擊交代事項，增加成功率！"),allStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edAddr.setText(style);
		}else
		{
			final String allStr = dispatchInfo.mAddress + "\n" + "說明：" + tip_info + " " + mAddrEmNoTip;
			SpannableStringBuilder style = new SpannableStringBuilder(allStr);
			style.setSpan(new ForegroundColorSpan(Color.BLACK),allStr.indexOf("\n" + "說明："),allStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edAddr.setText(style);
		}
		// A null key listener stops keyboard editing, so a tap goes to onTouch, which opens the
		// pickup location screen instead.
		edAddr.setKeyListener(null);
		edAddr.setOnTouchListener(onTouch);
		edAddr.setFilters(mAddrFilters);
		edAddr.setEnabled(true);
		edAddrEm.setText(dispatchInfo.mAddrEm);
		// Writes the tip and remarks back as one trimmed string. For example, no tip and remarks
		// "快" gives " 快", which the trim turns into "快".
		app.mTmp.mDispatchInfo.mAddrEm = tip_info + " " + mAddrEmNoTip;
		app.mTmp.mDispatchInfo.mAddrEm = app.mTmp.mDispatchInfo.mAddrEm.trim();
		edAddrEm.setKeyListener(null);
		edAddrEm.setOnTouchListener(onTouch);
		edAddrEm.setFilters(mTextFilters);
		
		edDestination = (EditText)activity.findViewById(R.id.edDestination);
		edDestination.setKeyListener(null);
		edDestination.setOnClickListener(this);
		edDestination.setText(dispatchInfo.mDestination);
		btnConfirmWithAddrEm = (TextView)activity.findViewById(R.id.btnConfirmWithAddrEm);
		condition_desc = (TextView)activity.findViewById(R.id.condition_desc);
		card_type_img = (ImageView)activity.findViewById(R.id.card_type_img);
		card_num = (TextView)activity.findViewById(R.id.card_num);
		pay_type_choice = (LinearLayout) activity.findViewById(R.id.pay_type_choice);
		pay_type_choice_divider = (ImageView) activity.findViewById(R.id.pay_type_choice_divider);
		condition_type_choice = (LinearLayout)activity.findViewById(R.id.condition_type_choice);
		info = (TextView)activity.findViewById(R.id.info);
		btnCallTaxi = (LinearLayout)activity.findViewById(R.id.btnCallTaxi);
		btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
		coupon_label = (TextView)activity.findViewById(R.id.coupon_label);
		coupon_num = (TextView)activity.findViewById(R.id.coupon_num);
		choose_coupon = (TextView)activity.findViewById(R.id.choose_coupon);
		loInProgress = (RelativeLayout)activity.findViewById(R.id.loInProgress);
		estimate = (TextView)activity.findViewById(R.id.estimate);
		arrival_time = (TextView)activity.findViewById(R.id.arrival_time);
		// Starts from the app's coupon list; doQueryCoupon refreshes it, and the reply is applied
		// in setCoupon.
		all_couponlist = app.mTmpPayBean.couponBeanList;
		doQueryCoupon();
		
		// If the stored business index is out of range, it is reset to 0 and the lookup is
		// retried; the pay method index gets the same fallback, and the condition index is checked
		// against the length.
		try {
			payMethods = business[dispatchInfo.mBusinessIndex].mPayMethods;
		}catch(Exception e1) {
			dispatchInfo.mBusinessIndex = 0;
			payMethods = business[dispatchInfo.mBusinessIndex].mPayMethods;
		}
		
		try {
			mCondition = payMethods[dispatchInfo.mPayMethodIndex].mConditions;
		}catch(Exception e1) {
			dispatchInfo.mPayMethodIndex = 0;
			mCondition = payMethods[dispatchInfo.mPayMethodIndex].mConditions;
		}
		if(dispatchInfo.mConditionIndex >= mCondition.length) {
			dispatchInfo.mConditionIndex = 0;
		}
		// Clear
		app.isCard = false;
		app.cardno = null;
		app.PAY_METHOD_UI = 0;
		// These lists must be empty before getPayChild and getConditionChild append to them, so
		// that list position i matches tab i.
		payLinearLayouts.clear();
		payTextViews.clear();
		conditionLinearLayouts.clear();
		conditionTextViews.clear();
		// Pay
		pay_scroll = (LinearLayout)activity.findViewById(R.id.pay_scroll);
		layoutInflater = LayoutInflater.from(activity);
		payView = layoutInflater.inflate(
				R.layout.confirm_pay_scroll_menubar, null);
		pay_scroll.addView(payView);
		payPay = (LinearLayout)activity.findViewById(R.id.pay);
		payPrev = (LinearLayout)payView.findViewById(R.id.prev);
		payNext = (LinearLayout)payView.findViewById(R.id.next);
		// The screen width is the total width the three strips share out among their tabs.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		payMWidth = dm.widthPixels;			
		payScrollView = (HorizontalScrollView)payView.findViewById(R.id.horizontalScrollView1);
		payLinearScroll = (LinearLayout)payView.findViewById(R.id.linearlayout_scroll);
		payMethod_desc = (TextView)activity.findViewById(R.id.payMethod_desc);
		sel_payM = payMethods[dispatchInfo.mPayMethodIndex].mTitle;
		sel_payMethod = payMethods[dispatchInfo.mPayMethodIndex].mPayUI;
		int i;
		// Adds one tab per pay method. If the saved one is a card method, the card row is shown,
		// and the call button turns grey when no card id is stored.
		for(i = 0; i < payMethods.length; ++i) {
			payLinearScroll.addView(getPayChild(i, payMethods[i].mTitle, payMethods[i].mPayUI, payMethods[i].mDesc));
			if(dispatchInfo.mPayMethodIndex == i && payMethods[i].mPayUI == 1)
			{
				pay_type_choice.setVisibility(View.VISIBLE);
				pay_type_choice_divider.setVisibility(View.VISIBLE);
				if(sel_payMethod == 1 && settings.getString("id", "").equals(""))
				{
					btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
				}
			}
		}
		// The estimate view is hidden unless the chosen pay method's estimate flag parses to 1;
		// nothing in this method shows it again.
		if(Integer.parseInt(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mEstimateFlag) != 1)
		{
			estimate.setVisibility(View.INVISIBLE);
		}
		payMethod_desc.setText(payMethods[dispatchInfo.mPayMethodIndex].mDesc);
		
		// Fits three pay tabs in view: (screen width - prev arrow - next arrow - label) / 3. For
		// example, (1080 - 100 - 100 - 280) / 3 = 200 px per tab. It runs on every layout pass,
		// and resetPayScrollWidth also uses the width.
		payTree = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	try {
	            	payPrevWidth = payPrev.getWidth();
					payNextWidth = payNext.getWidth();
					payPayWidth = payPay.getWidth();
					payViewWidth = payMWidth - payNextWidth - payPrevWidth - payPayWidth;
					payViewWidth = payViewWidth / 3;
					payParams = new LinearLayout.LayoutParams(payViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	            	for(int i = 0; i < payTextViews.size(); i++)
	    			{
	    				TextView temp = payTextViews.get(i);
	    				// New params ask for one more layout pass, so a tab already this wide is
	    				// left as it is; otherwise the passes would never end.
	    				if (temp.getLayoutParams().width != payViewWidth)
	    					temp.setLayoutParams(payParams);
	    			}
            	}catch (Exception e){
            		e.printStackTrace();
            	}
            }
        };
        payLinearScroll.getViewTreeObserver().addOnGlobalLayoutListener(payTree);
        
		// Condition
        condition_scroll = (LinearLayout)activity.findViewById(R.id.condition_scroll);
		conditionView = layoutInflater.inflate(R.layout.confirm_condition_scroll_menubar, null);
		condition_scroll.addView(conditionView);
		conditionLayout = (LinearLayout)activity.findViewById(R.id.condition);
		conditionPrev = (LinearLayout)conditionView.findViewById(R.id.prev);
		conditionNext = (LinearLayout)conditionView.findViewById(R.id.next);
		conditionMWidth = payMWidth;			
		conditionScrollView = (HorizontalScrollView)conditionView.findViewById(R.id.horizontalScrollView1);
		conditionLinearScroll = (LinearLayout)conditionView.findViewById(R.id.linearlayout_scroll);
		sel_cond = mCondition[dispatchInfo.mConditionIndex].mTitle;
		for(i = 0; i < mCondition.length; ++i) {
			conditionLinearScroll.addView(getConditionChild(i, mCondition[i].mTitle, mCondition[i].mDescription));
			if(dispatchInfo.mConditionIndex == i) {
				condition_desc.setText(mCondition[i].mDescription);
			}
		}
		// Same formula for the condition strip, with conditionLayout as the label part; the result
		// feeds conditionParams and resetConditionScrollWidth.
		conditionTree = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	try
            	{
	            	conditionPrevWidth = conditionPrev.getWidth();
					conditionNextWidth = conditionNext.getWidth();
					conditionWidth = conditionLayout.getWidth();
					conditionViewWidth = conditionMWidth - conditionNextWidth - conditionPrevWidth - conditionWidth;
					conditionViewWidth = conditionViewWidth / 3;
					conditionParams = new LinearLayout.LayoutParams(conditionViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					for(int i = 0; i < conditionTextViews.size(); i++)
					{
						TextView temp = conditionTextViews.get(i);
						if (temp.getLayoutParams().width != conditionViewWidth)
							temp.setLayoutParams(conditionParams);
					}
            	}catch (Exception e){
            		e.printStackTrace();
            	}
            }
        };
        conditionLinearScroll.getViewTreeObserver().addOnGlobalLayoutListener(conditionTree);
        
		// Cartype
		cartype_scroll = (LinearLayout)activity.findViewById(R.id.cartype_scroll);
		carView = layoutInflater.inflate(R.layout.confirm_cartype_scroll_menubar, null);
		cartype_scroll.addView(carView);
		carExp = (LinearLayout)activity.findViewById(R.id.exp);
		carPrev = (LinearLayout)carView.findViewById(R.id.prev);
		carNext = (LinearLayout)carView.findViewById(R.id.next);
		// The gallery tile width is computed only in DownloadImg.onPostExecute, from this total
		// and the arrow and label widths measured there.
		carMWidth = payMWidth;		
		carGallery = (Gallery)carView.findViewById(R.id.gallery);
		// Set when the user chose to add a card from the card list, so returning here reopens the
		// list right away.
		if (app.isNewCard)
			showCardList();
		// Asks the service for the in-dispatch pager data, but only if the app and its web service
		// exist.
		doGetDispatchVp();
		sel_business = business[dispatchInfo.mBusinessIndex].mTitle;
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity,app);
		TabCount.setHistoryCnt(activity,app);
		// Icon download is the last stage of the build; its onPostExecute finishes the gallery,
		// card, default tabs and car list.
		downloadImg = new DownloadImg();
		downloadImg.execute();
	}
	
	/**
	 * Clicks are registered through the host's evtTmcViewSetClickListener, not on the views
	 * directly; edDestination is the one view that findView wires straight to onClick.
	 */
	private void setListener() 
	{
		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnCallTaxi, true);
		setClickListener(R.id.choose_card, true);
		setClickListener(R.id.info, true);
		setClickListener(R.id.choose_coupon, true);
		setClickListener(R.id.abort, true);
		setClickListener(R.id.btn_reserve, true);
	}
	


	/*------------------------------------------------------------------------*/
	/*------------[ 保留 ]-------------------*/
	private InputFilter[] mAddrFilters;
	private InputFilter[] mTextFilters;
	private FragmentActivity activity;
	private SharedPreferences settings;
	private TextView info;
	private SharedPreferences busSetting;
	private Business[] business;
	private TextView condition_desc;
	private ImageView card_type_img;
	private TextView card_num;
	private LinearLayout pay_type_choice;
	private ImageView pay_type_choice_divider;
	private LinearLayout condition_type_choice;
	private TextView btnConfirmWithAddrEm;
	private LinearLayout btnCallTaxi;
	private EditText edAddr, edAddrEm;
	private EditText edDestination;
	private String sel_business;
	private String sel_payM;
	private String sel_cond;
	/**
	 * Same object as app.mTmp.mDispatchInfo, so every index or text set through it is seen
	 * app-wide and by the request built in doDispatch.
	 */
	private DispatchInfo dispatchInfo;
	private Button btnBack;
	private BitmapFactory.Options options;
	private TextView choose_coupon;
	private RelativeLayout loInProgress;
	/**
	 * While true, gallery selections only refresh labels. onItemSelected sets it false once a
	 * previous tile has been highlighted, and the clicks that leave the screen set it true again.
	 */
	private boolean init = true;
	/**
	 * On a press in the address or remarks field, it saves the remarks, the destination and a
	 * split of the first address line, then pushes the pickup location screen.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) 
		{
			if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				init = true;
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				app.mTmp.mLocName = edAddrEm.getText().toString().trim();
				dispatchInfo.set(edDestination.getText().toString());
				// 取路用
				Pattern p = Pattern.compile("[縣市區鄉鎮]");
				String addrText = edAddr.getText().toString().split("\n")[0];
				String [] result=p.split(addrText);
			   
				app.mTmp.mGooglePlaceResult = result[result.length-1];
				app.mTmp.mCounty = addrText.replace(result[result.length-1], "");
				app.mTmp.mDist = "";
				mStackHost.uiPush(new DispatchRideLoc(
						(FragmentActivity)mCtx.get(), 
						(SharedPreferences)mPrefs.get(),
						mStackHost));
			}
			// Returning false lets the EditText still receive the touch.
			return false;
		}
	};

	/**
	 * mPayUI of the chosen pay method; the value 1 turns on the card row, the card check before
	 * calling, and the card fields in the request.
	 */
	private int sel_payMethod;
	private String mDoc;
	/**
	 * In-dispatch text of the chosen condition, shown by the info button.
	 */
	private String mInDispatch;
	private Condition[] mCondition;
	private TextView estimate;
	private String card_type = "";
	private String card_no = "";
	private String card_ac = "";
	private String card_exp = "";
	private String card_pass = "";
	private String card_encodedNum = "";
	/**
	 * Last four and first six digits of the chosen card number; these, not the full number, go
	 * into the dispatch request.
	 */
	private String card_no_4;
	private String card_no_6;
	private PayMethod[] payMethods;
	private DownloadImg downloadImg;
	private TextView arrival_time;
	private TextView payMethod_desc;
	private String fleetId;
	
	/*------------[ 優惠券 ]-------------------*/
	private OneItemChooser mDlgCoupon;
	/**
	 * Coupons for the current condition: a copy of all_couponlist narrowed by removeCoupon. Entry
	 * 0 stands for "no coupon" in showCouponList.
	 */
	private ArrayList<PayCouponBean> couponlist = new ArrayList<PayCouponBean>();
	private ArrayList<PayCouponBean> all_couponlist = new ArrayList<PayCouponBean>();
	private Dialog couponDialog, cardDialog;
	private TextView coupon_label;
	private TextView coupon_num;
	/**
	 * Becomes true only when a coupon other than entry 0 is picked; every change of business, pay
	 * method or condition resets it to false.
	 */
	private boolean couponAllowUse = false;
	private PayCouponBean couponBean;
	/*---------------------------------------------------------------------*/	
	
	/*-------------[ 付費方式 ]---------------*/
	private LinearLayout pay_scroll;
	private LayoutInflater layoutInflater;
	private View payView;
	private Handler payHandler;
	private Handler payHandlerDefault;
	private ViewTreeObserver.OnGlobalLayoutListener payTree;
	private LinearLayout payLinearScroll;
	/**
	 * Kept in step with payTextViews: index i in both lists is the same tab, and index i is also
	 * the pay method index.
	 */
	private ArrayList<LinearLayout> payLinearLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> payTextViews = new ArrayList<TextView>();
	private LinearLayout payPrev;
	private LinearLayout payNext;
	private LinearLayout payPay;
	private LinearLayout.LayoutParams payParams;
	private HorizontalScrollView payScrollView;
	int payMWidth;
	int payViewWidth;
	private int payPrevWidth;
	private int payNextWidth;
	private int payPayWidth;
	
	/*---------[ 條件 ]--------*/
	private LinearLayout condition_scroll;
	private View conditionView;
	private Handler conditionHandler;
	private Handler conditionHandlerDefault;
	private ViewTreeObserver.OnGlobalLayoutListener conditionTree;
	private LinearLayout conditionLinearScroll;
	private ArrayList<LinearLayout> conditionLinearLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> conditionTextViews = new ArrayList<TextView>();
	private LinearLayout conditionLayout;
	private LinearLayout conditionPrev;
	private LinearLayout conditionNext;
	private LinearLayout.LayoutParams conditionParams;
	private HorizontalScrollView conditionScrollView;
	int conditionMWidth;
	int conditionViewWidth;
	private int conditionPrevWidth;
	private int conditionNextWidth;
	private int conditionWidth;
	
	/*-------[ 用車資訊 ]----------*/
	private LinearLayout cartype_scroll;
	private View carView;
	private LinearLayout carExp;
	private LinearLayout carPrev;
	private LinearLayout carNext;
	int carMWidth;
	int carViewWidth;
	private int carPrevWidth;
	private int carNextWidth;
	private int carExpWidth;
	private Gallery carGallery;
	/*---------------------------------------------------------------------*/
	
	/*---------------------------------------------------------------------*/
	private void init() {
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		business = app.webService.mBusiness;
		dispatchInfo = app.mTmp.mDispatchInfo;
	}
	
	/**
	 * Shows the stored card, or a notice that this option needs a card. If the stored id finds no
	 * card number in PayDB, the id is erased so later checks see no card. The expiry is read as
	 * MMYY and turned into 20YYMM; for example, "0927" gives "202709".
	 */
	private void setCard()
	{
		Activity activity = (Activity)mCtx.get();
		PayCardBean bean = null;
		boolean showCard = false;
		String id = settings.getString("id", "");
		if(!id.equals(""))
		{
			PayDB db = new PayDB(activity);
			db.open();
			bean = db.getCreditCard(id); 
			db.close();
			if(bean.getCardNum() != null)
			{
				showCard = true;
			}
			else
			{
				showCard = false;
			}
			if(!showCard)
			{
				settings.edit().putString("id", "").commit();
			}
		}
		if(showCard)
		{
			if("MASTER".equals(bean.getCardType()))
			{
				card_type_img.setImageResource(R.drawable.master);
			}
			else if("VISA".equals(bean.getCardType()))
			{
				card_type_img.setImageResource(R.drawable.visa);
			}
			else if("JCB".equals(bean.getCardType()))
			{
				card_type_img.setImageResource(R.drawable.jcb);
			}
			card_num.setText("●●●●-●●●●-●●●●-"+bean.getCardNum().substring(bean.getCardNum().length()-4));
			
			card_type = bean.getCardType().toLowerCase();
			card_no = bean.getCardNum();
			card_no_4 = bean.getCardNum().substring(bean.getCardNum().length()-4);
			card_no_6 = bean.getCardNum().substring(0,6);
			card_encodedNum = bean.getEncodeNum();
			card_ac = bean.getCardAuthNum();
			card_exp = "20"+bean.getCardLimitDate().substring(2,4)+bean.getCardLimitDate().substring(0,2);
			card_pass = "";
		}
		else
		{
			card_type_img.setVisibility(View.INVISIBLE);
			card_num.setText("本項需有信用卡才能叫車");
		}
	}
	
	/**
	 * Checks whether an icon file already exists in the app's files directory; any exception
	 * counts as missing, so the file is downloaded again.
	 */
	private boolean isFileExist(String filename) {
		Activity activity = (Activity)mCtx.get();
		try {
			File file = new File(activity.getFilesDir() + "/" + filename);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Rebuilds the pay tabs for the business whose title matches sel_business, and the condition
	 * tabs for that business's first pay method. The caller must clear the tab lists first. The
	 * select-first runnables are posted 100 ms later so they run after the new tabs have been
	 * added.
	 */
	private void setPayMethod()
	{
		payLinearScroll.removeAllViews();
		for(int i = 0; i < business.length; i++)
		{
			String tmpTitle = business[i].mTitle;
			if(tmpTitle.equals(sel_business))
			{
				PayMethod[] payMethods = business[i].mPayMethods;
				int j;
				for(j = 0; j < payMethods.length; ++j) 
				{
					payLinearScroll.addView(getPayChild(j, payMethods[j].mTitle, payMethods[j].mPayUI, payMethods[j].mDesc));
				}
				Condition[] condition = null;
				condition = payMethods[0].mConditions;
				conditionLinearScroll.removeAllViews();
				for(int k = 0; k < condition.length; ++k)
				{
					conditionLinearScroll.addView(getConditionChild(k, condition[k].mTitle, condition[k].mDescription));
				}
				break;
			}
		}
		payHandler = new Handler();
		payHandler.postDelayed(payRunnable, 100);
		conditionHandler = new Handler();
		conditionHandler.postDelayed(conditionRunnable, 100);
	}
	
	/*------------[ get view evt ]-------------------*/
	private AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView,
				int position, long id) 
		{
			try
			{
				if(view != null)
				{
					// 0xffffff has an alpha of 0, so the previous tile's background becomes
					// transparent.
					view.setBackgroundColor(0xffffff);
					init = false;
				}
				UiHelper.setBackground(activity, selectedView, activity.getResources().getDrawable(R.drawable.tab_bg_shape));
				view = selectedView;
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				Business[] business = app.webService.mBusiness;
				mDoc = business[dispatchInfo.mBusinessIndex].mDocs[0];
				btnConfirmWithAddrEm.setText(business[position % business.length].mTitle);
				sel_business = business[position % business.length].mTitle;
				fleetId = business[position % business.length].mFleetId;
				if(!init)
				{
					dispatchInfo.mBusinessIndex = position % business.length;
					busSetting.edit().putString("mBusinessIndex", String.valueOf(position % business.length)).commit();
					
					payLinearLayouts.clear();
					payTextViews.clear();
					conditionLinearLayouts.clear();
					conditionTextViews.clear();
					dispatchInfo.mPayMethodIndex = 0;
					sel_payMethod = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mPayUI;
					sel_payM = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mTitle;
					busSetting.edit().putString("mPayMethodIndex", "0").commit();
					payMethod_desc.setText(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mDesc);
					if(business[position % business.length].mPayMethods[0].mPayUI == 1 && settings.getString("id", "").equals(""))
					{
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
					}else
					{
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
					}
					
					dispatchInfo.mConditionIndex = 0;
				    condition_desc.setText(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mDescription);
					
					sel_cond = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mTitle;
					busSetting.edit().putString("mConditionIndex", "0").commit();
					// Falls back to the in-dispatch text of the first business, pay method and
					// condition if the indexes do not reach a condition.
					try {
						mInDispatch = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mInDispatch;
					}catch(IndexOutOfBoundsException e) {
						mInDispatch = business[0].mPayMethods[0].mConditions[0].mInDispatch;
					}
					
					/*----------------[ 優惠券 ]--------------------*/
					if(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mCouponAllowed && app.mTmpPayBean.couponBeanList.size() > 0)
					{
						couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
						removeCoupon(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mActId);
				    	if(couponlist.size() == 1)
				    	{
				    		condition_type_choice.setVisibility(View.INVISIBLE);
				    		coupon_label.setText("");
				    		choose_coupon.setVisibility(View.GONE);
				    	}
				    	else
				    	{
				    		condition_type_choice.setVisibility(View.VISIBLE);
				    		coupon_label.setText(couponlist.get(0).getRetmsg());
				    		choose_coupon.setVisibility(View.VISIBLE);
				    	}
				    	couponAllowUse = false;
				    	coupon_num.setText("");
					}
					else
					{
						couponAllowUse = false;
						condition_type_choice.setVisibility(View.INVISIBLE);
						coupon_num.setText("");
						coupon_label.setText("");
						choose_coupon.setVisibility(View.GONE);
					}
					/*-----------------------------------------*/
					if(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mPayUI == 1)
					{
						pay_type_choice.setVisibility(View.VISIBLE);
						pay_type_choice_divider.setVisibility(View.VISIBLE);
						if(sel_payMethod == 1 && settings.getString("id", "").equals(""))
						{
							btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
						}else
						{
							btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
						}
					}
					else
					{
						pay_type_choice.setVisibility(View.GONE);
						pay_type_choice_divider.setVisibility(View.GONE);
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
					}
					// Must come after the list clears at the top of this block, because
					// setPayMethod appends new tabs to the same lists.
					setPayMethod();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * Restores the saved pay tab after a rebuild. It highlights that index and scrolls using the
	 * tab to its right; if that throws, it highlights and scrolls at the first tab instead.
	 */
	private Runnable payRunnableDefault = new Runnable()
	{   
		public void run() 
		{
			try
			{
				setPaySelected(dispatchInfo.mPayMethodIndex);
				resetPayScrollWidth(dispatchInfo.mPayMethodIndex + 1);
			}catch (Exception e)
			{
				setPaySelected(0);
				resetPayScrollWidth(1);
			}
		}  
    }; 
    
    /**
     * Same restore for the condition strip, using the saved condition index.
     */
    private Runnable conditionRunnableDefault = new Runnable()
    {   
		public void run() 
		{
			try
			{
				setConditionSelected(dispatchInfo.mConditionIndex);
				resetConditionScrollWidth(dispatchInfo.mConditionIndex + 1);
			}catch (Exception e)
			{
				setConditionSelected(0);
				resetConditionScrollWidth(1);
			}
		}  
    };
	
	/**
	 * After a business or pay change, the strips start at the first tab; the catch repeats the
	 * same calls, since the target does not change.
	 */
	private Runnable payRunnable = new Runnable()
	{   
		public void run() 
		{
			try
			{
				setPaySelected(0);
				resetPayScrollWidth(1);
			}catch (Exception e)
			{
				setPaySelected(0);
				resetPayScrollWidth(1);
			}
		}  
    }; 
    
    private Runnable conditionRunnable = new Runnable()
    {   
		public void run() 
		{
			try
			{
				setConditionSelected(0);
				resetConditionScrollWidth(1);
			}catch (Exception e)
			{
				setConditionSelected(0);
				resetConditionScrollWidth(1);
			}
		}  
    };
    
	// Swallows every touch while a dispatch request is in progress
	private View.OnTouchListener touched = new View.OnTouchListener() {	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	/**
	 * Feeds the endless gallery. getCount is Integer.MAX_VALUE and every position wraps onto the
	 * icons; for example, with 3 icons, position 7 shows icon 1. Tiles are carViewWidth wide and
	 * 0.347 times as tall, so carViewWidth must be set before the adapter is attached.
	 */
	public class ImageAdapter extends BaseAdapter {

	    private ArrayList<BitmapDrawable> btDrawables;

	    public ImageAdapter(Context context, ArrayList<BitmapDrawable> btDrawables) {
	        mContext = context;
	        this.btDrawables = btDrawables;
	    }

	    @Override
	    public int getCount() {
	    	return Integer.MAX_VALUE;
	    }

	    @Override
	    public Object getItem(int position) {
	        return position % btDrawables.size();
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ImageView img = new ImageView(mContext);
	    	UiHelper.setBackground(activity, img, btDrawables.get(position % btDrawables.size()));
	        img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        img.setLayoutParams(new ViewGroup.LayoutParams(carViewWidth, (int)(carViewWidth * 0.347)));
	        LinearLayout linearLayout = new LinearLayout(mContext);
	        linearLayout.setLayoutParams(new Gallery.LayoutParams(carViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	        linearLayout.setPadding(0, 2, 0, 2);
	        linearLayout.addView(img);
	        return linearLayout;
	    }

	    private Context mContext;

	}
	
	/**
	 * Inflates one pay tab and records it in the tab lists. A click selects that pay method: it
	 * saves the index, resets the condition to 0, recomputes coupons and estimate, updates the
	 * card row, then rebuilds the condition strip.
	 */
	private View getPayChild(int id, final String title, final int payMethodUI, final String desc) {
		View view = layoutInflater.inflate(
				R.layout.confirm_pay_individual_scroll_menubar, null);

		LinearLayout text = (LinearLayout)view.findViewById(R.id.text);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPaySelected(id);
				// Scrolls using the tab to the right of the clicked one, so the next option stays
				// in view.
				resetPayScrollWidth(id + 1);
				sel_payM = title;
				sel_payMethod = payMethodUI;
				if(payMethodUI == 1)
				{
					pay_type_choice.setVisibility(View.VISIBLE);
					pay_type_choice_divider.setVisibility(View.VISIBLE);
					if(sel_payMethod == 1 && settings.getString("id", "").equals(""))
					{
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi_disabled);
					}else
					{
						btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
					}
				}
				else
				{
					pay_type_choice.setVisibility(View.GONE);
					pay_type_choice_divider.setVisibility(View.GONE);
					btnCallTaxi.setBackgroundResource(R.drawable.btn_call_taxi);
				}
				dispatchInfo.mPayMethodIndex = id;
				busSetting.edit().putString("mPayMethodIndex", String.valueOf(id)).commit();
				
				dispatchInfo.mConditionIndex = 0;
				sel_cond = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mTitle;
				busSetting.edit().putString("mConditionIndex", "0").commit();
				
				/*----------------[ 優惠券 ]--------------------*/
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				if(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mCouponAllowed && app.mTmpPayBean.couponBeanList.size() > 0)
				{
					couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
					removeCoupon(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mActId);
					if(couponlist.size() == 1)
					{
						condition_type_choice.setVisibility(View.INVISIBLE);
			    		coupon_label.setText("");
			    		choose_coupon.setVisibility(View.GONE);
					}
					else
					{
						condition_type_choice.setVisibility(View.VISIBLE);
			    		coupon_label.setText(couponlist.get(0).getRetmsg());
			    		choose_coupon.setVisibility(View.VISIBLE);
					}
					couponAllowUse = false;
			    	coupon_num.setText("");
				}
				else
				{
					couponAllowUse = false;
					condition_type_choice.setVisibility(View.INVISIBLE);
		    		coupon_num.setText("");
		    		coupon_label.setText("");
		    		choose_coupon.setVisibility(View.GONE);
				}
				/*-----------------------------------------*/
				if(Integer.parseInt(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mEstimateFlag) != 1)
				{
					estimate.setVisibility(View.INVISIBLE);
				}
				payMethod_desc.setText(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mDesc);
				// Cleared before setCondition appends the new tabs, so that condition index k
				// matches list index k.
				conditionLinearLayouts.clear();
				conditionTextViews.clear();
				condition_desc.setText(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[0].mDescription);
				setCondition();
			}
		});
		TextView text_content = (TextView)view.findViewById(R.id.text_content);
		text_content.setText(title);
		payLinearLayouts.add(text);
		payTextViews.add(text_content);
		return view;
	}
	
	/**
	 * Finds the current business and pay method by index, rebuilds their condition tabs, and posts
	 * selection of the first tab 100 ms later, through a handler that is not kept in a field.
	 */
	private void setCondition()
	{
		conditionLinearScroll.removeAllViews();
		boolean find = false;
		for(int i = 0; i < business.length; i++)
		{
			if(i == dispatchInfo.mBusinessIndex)
			{
				PayMethod[] payMethods = business[i].mPayMethods;
				for(int j = 0; j < payMethods.length; j++)
				{
					if(j == dispatchInfo.mPayMethodIndex)
					{
						Condition[] condition = payMethods[j].mConditions;
						for(int k = 0; k < condition.length; ++k) 
						{
							conditionLinearScroll.addView(getConditionChild(k, condition[k].mTitle, condition[k].mDescription));
						}
						find = true;
						break;
					}
				}
			}
			if(find)
			{
				break;
			}
		}
		Handler handler = new Handler();
		handler.postDelayed(conditionRunnable, 100);
	}
	
	/**
	 * Makes the selected tab black on the highlight shape and the others grey on transparent; an
	 * index outside the list leaves every tab grey.
	 */
	private void setPaySelected(int selected)
	{
		for(int i = 0; i < payTextViews.size(); i++)
		{
			LinearLayout tempLinearLayout = payLinearLayouts.get(i);
			TextView temp = payTextViews.get(i);
			if(i == selected)
			{
				temp.setTextColor(Color.BLACK);
				tempLinearLayout.setBackgroundResource(R.drawable.tab_bg_shape);
			}
			else
			{
				temp.setTextColor(Color.GRAY);
				tempLinearLayout.setBackgroundColor(0xffffff);
			}
		}
	}
	
	/**
	 * Uses the pay tab layout for a condition tab. A click saves the index and in-dispatch text,
	 * shows its description, and recomputes the coupon list for that condition.
	 */
	private View getConditionChild(int id, final String title, final String desc) {
		View view = layoutInflater.inflate(
				R.layout.confirm_pay_individual_scroll_menubar, null);
		LinearLayout text = (LinearLayout)view.findViewById(R.id.text);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setConditionSelected(id);
				resetConditionScrollWidth(id + 1);
				sel_cond = title;
				dispatchInfo.mConditionIndex = id;
				mInDispatch = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mInDispatch;
				busSetting.edit().putString("mConditionIndex", String.valueOf(id)).commit();
				condition_desc.setText(desc);
				
				/*----------------[ 優惠券 ]--------------------*/
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				if(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mCouponAllowed && app.mTmpPayBean.couponBeanList.size() > 0)
				{
					couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
					removeCoupon(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mActId);
					if(couponlist.size() == 1)
					{
						condition_type_choice.setVisibility(View.INVISIBLE);
			    		coupon_label.setText("");
			    		choose_coupon.setVisibility(View.GONE);
					}
					else
					{
						condition_type_choice.setVisibility(View.VISIBLE);
			    		coupon_label.setText(couponlist.get(0).getRetmsg());
			    		choose_coupon.setVisibility(View.VISIBLE);
					}
					couponAllowUse = false;
			    	coupon_num.setText("");
				}
				else
				{
					couponAllowUse = false;
					condition_type_choice.setVisibility(View.INVISIBLE);
		    		coupon_num.setText("");
		    		coupon_label.setText("");
		    		choose_coupon.setVisibility(View.GONE);
				}
			}
		});
		TextView text_content = (TextView)view.findViewById(R.id.text_content);
		text_content.setText(title);
		conditionLinearLayouts.add(text);
		conditionTextViews.add(text_content);
		return view;
	}
	
	private void setConditionSelected(int selected)
	{
		for(int i = 0; i < conditionTextViews.size(); i++)
		{
			LinearLayout tempLinearLayout = conditionLinearLayouts.get(i);
			TextView temp = conditionTextViews.get(i);
			if(i == selected)
			{
				temp.setTextColor(Color.BLACK);
				tempLinearLayout.setBackgroundResource(R.drawable.tab_bg_shape);
			}
			else
			{
				temp.setTextColor(Color.GRAY);
				tempLinearLayout.setBackgroundColor(0xffffff);
			}
		}
	}
	
	/**
	 * Given index k (callers pass selected + 1), it sums the measured widths of tabs 0..k-1 and
	 * adds both arrow widths. If that total is less than the view width, it scrolls to 0;
	 * otherwise it moves by total + half of tab k - view width. For example, 3 tabs of 200 with
	 * arrows of 100 and a 700 view give 800 + 100 - 700 = 200. If k is past the end, it scrolls
	 * fully right.
	 */
	private void resetPayScrollWidth(int index) {
		try
		{
			ViewGroup parent = (ViewGroup) payScrollView.getChildAt(0);

			final int firstVisibleItemIndex = index;
			final int lastVisibleItemIndex = firstVisibleItemIndex;
			if (lastVisibleItemIndex >= 0
					&& lastVisibleItemIndex < parent.getChildCount()) {
				int left = 0;
				int right = 0;
				for (int i = 0; i < lastVisibleItemIndex; ++i) {
					View child = parent.getChildAt(i);
					child.measure(payViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					left += child.getMeasuredWidth();
				}
				View child = parent.getChildAt(lastVisibleItemIndex);
				child.measure(payViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				right = left + payPrevWidth + payNextWidth;
				if (right < payScrollView.getWidth()) {
					payScrollView.smoothScrollTo(0, 0);
				} else {
					int move = right + (child.getMeasuredWidth() / 2)
							- payScrollView.getWidth();
					payScrollView.smoothScrollTo(move, 0);
				}
			} else {
				payScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same scrolling rule for the condition strip, using conditionViewWidth and the condition
	 * arrow widths.
	 */
	private void resetConditionScrollWidth(int index) {
		try
		{
			ViewGroup parent = (ViewGroup) conditionScrollView.getChildAt(0);
	
			final int firstVisibleItemIndex = index;
			final int lastVisibleItemIndex = firstVisibleItemIndex;
			if (lastVisibleItemIndex >= 0
					&& lastVisibleItemIndex < parent.getChildCount()) {
				int left = 0;
				int right = 0;
				for (int i = 0; i < lastVisibleItemIndex; ++i) {
					View child = parent.getChildAt(i);
					child.measure(conditionViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					left += child.getMeasuredWidth();
				}
				View child = parent.getChildAt(lastVisibleItemIndex);
				child.measure(conditionViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				right = left + conditionPrevWidth + conditionNextWidth;
				if (right < conditionScrollView.getWidth()) {
					conditionScrollView.smoothScrollTo(0, 0);
				} else {
					int move = right + (child.getMeasuredWidth() / 2)
							- conditionScrollView.getWidth();
					conditionScrollView.smoothScrollTo(move, 0);
				}
			} else {
				conditionScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*--------------------------- set click listener ------------------------------*/
	private final void setClickListener(int rscId, boolean onOff) 
	{
		Activity activity = (Activity)mCtx.get();
		ITmcView itv = (ITmcView) activity;
		itv.evtTmcViewSetClickListener(rscId, onOff);
	}
	
	/*------------------------------------------*/
	private void showInDispatchDialog(final String title, final String message) 
	{
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		Activity activity = (Activity)mCtx.get(); 
		try {
			loInProgress = (RelativeLayout)activity.findViewById(R.id.loInProgress);
			ViewGroup.LayoutParams pp = loInProgress.getLayoutParams(); 
	
			RelativeLayout ru = (RelativeLayout) activity.findViewById(R.id.loInProgressUpper);
			ViewPager home_pager = (ViewPager)activity.findViewById(R.id.home_pager);
			home_pager.getLayoutParams().height = (int) (payMWidth * 0.75);
			TextView strAddr = (TextView)activity.findViewById(R.id.strAddr);
			if(edAddr.getText().toString().trim().indexOf("\n" + "點擊交代事項，增加成功率！") == -1)
			{
				strAddr.setText("上車地址：" + edAddr.getText().toString().trim().split("\n" + "說明：")[0]);
				dispatchInfo.mAddress = edAddr.getText().toString().trim().split("\n" + "說明：")[0];
			}
			else
			{
				strAddr.setText("上車地址：" + edAddr.getText().toString().trim().split("\n" + "點擊交代事項，增加成功率！")[0]);
				dispatchInfo.mAddress = edAddr.getText().toString().trim().split("\n" + "點擊交代事項，增加成功率！")[0];
			}
			TextView strDispatchDesc = (TextView)activity.findViewById(R.id.strDispatchDesc);
			strDispatchDesc.setText(sel_business + " " + sel_payM + " " + sel_cond);
			ViewGroup.LayoutParams rp = ru.getLayoutParams();		
			TextView tv = (TextView)activity.findViewById(R.id.inProgressText);
			tv.setText(title + "，" + message);
			int h = app.webService.mLoginResp.mAd;
			if (h == 0) {
				rp.height = pp.height;
				ru.setLayoutParams(rp);
			}
			else {
				rp.height = pp.height - h;
				ru.setLayoutParams(rp);
			}
	        ITmcView itv = (ITmcView)((FragmentActivity) mCtx.get());
	        if (itv != null) {
	            itv.evtTmcViewPager(true, app.imgUrls, null, null);
	        }
			loInProgress.setVisibility(View.VISIBLE);
		}
		catch(Exception e) {
			e.fillInStackTrace();
		}
	}
	
	/**
	 * Hides the overlay; dispatchRespHandler calls this whether or not the dispatch succeeded.
	 */
	private void dismissInDispatchDialog() {
		Activity activity = (Activity)mCtx.get(); 
		try {
			View r = activity.findViewById(R.id.loInProgress);
			r.setVisibility(View.GONE);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Shown when the server says a booking already succeeded. The first button resends with
	 * pending check "0" to ask for one more car. The other opens the IN_DISPATCH view, but only if
	 * the last reply has a non-empty work id, which it stores first as cmdAgreeWorkId.
	 */
	private void showPendingCheckDialog()
	{
		final TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext(); 
		if (mDlgPendingCheck != null) {
			mDlgPendingCheck.show();
		}
		else {
			Activity activity = (Activity)mCtx.get();
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setMessage("已有訂車成功了，\n您可點[看車位置]。\n如您要再多叫一輛車，\n請點[多叫一輛]。");
			ad.setPositiveButton("多叫一輛", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mDlgPendingCheck != null) {
						mDlgPendingCheck.dismiss();
					}
					mDlgPendingCheck = null;
					doDispatch("0");
				} 
			});
			ad.setNegativeButton("看車位置", new DialogInterface.OnClickListener() 
			{ 
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// 切換至派遣車輛頁
		        	if (mDlgPendingCheck != null) {
		    			mDlgPendingCheck.dismiss();
		    		}
		        	mDlgPendingCheck = null;
		        	
					DispatchResp dr = app.webService.mDispatchResp;
					if (dr != null && dr.mWorkId != null && dr.mWorkId.length() > 0) {
						ITmcView itv = (ITmcView)((FragmentActivity)mCtx.get());
						app.cmdAgreeWorkId = dr.mWorkId;
						itv.evtTmcViewChange(ITmcView.TmcViewId.IN_DISPATCH, 0);
					}
		        } 
			});
			mDlgPendingCheck = ad.create();
			mDlgPendingCheck.show();
		}
	}
	
	/**
	 * For a successful "agree" command, the work id that doCmd stored on the app is copied to
	 * cmdAgreeWorkId. The view moves to IN_DISPATCH only when flgBinded is false; failures do
	 * nothing here.
	 */
	private void cmdRespHandler(Bundle extras, boolean flgBinded)
	{
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		int apiStatus = extras.getInt("apiStatus");
		if (apiStatus == 0) {
			if (app.cmd.equals("agree")) {
				app.cmdAgreeWorkId = app.workId;
			}
			if (!flgBinded) {
				ITmcView itv = (ITmcView)((FragmentActivity)mCtx.get());
				itv.evtTmcViewChange(ITmcView.TmcViewId.IN_DISPATCH, 0);
	    	}
		}
	}
	
	/**
	 * Sends only if the host actually showed the progress dialog. workId and cmd are stored on the
	 * app first, because cmdRespHandler reads them from there. If serialising throws, o stays null
	 * and the command is still sent.
	 */
	private void doCmd(String workId, String cmd) 
	{
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		ITmcView itv = (ITmcView)((FragmentActivity)mCtx.get());
		String title = cmd.equals("agree") ? "正在確認派車" : "正在取消派車";
		boolean sent = itv.evtTmcShowProgressDialog(title,"請稍候...");
		if (sent) {
			app.workId = workId;
			app.cmd = cmd;
			String o = null;
			try {
				o = TaskApiCmd.paramToJsonString(app.webService, workId, cmd);
			}
			catch(Exception e) {}
			TaxiService.actionCommand(
					(Context)((FragmentActivity)mCtx.get()).getBaseContext(), 
					TaxiService.packCommandBundle(o, "request", "cmd"));
		}
	}
	
	/**
	 * Undoes doDispatch's touch lock and overlay, then acts on the reply. With no work id nothing
	 * else happens. A pending check of "1" asks the user; any other value confirms at once with
	 * "agree".
	 */
	private void dispatchRespHandler(Bundle extras, boolean flgBinded)
	{
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		try {
			DispatchResp dr = app.webService.mDispatchResp;
		
			carGallery.setOnTouchListener(null);
			conditionScrollView.setOnTouchListener(null);
			payScrollView.setOnTouchListener(null);
			dismissInDispatchDialog();
	
			if (dr == null || dr.mWorkId.length() == 0) {
				if (app.webService.mLoginResp.mTaxiNear == 1) {
				}
			}
			else {
				if (dr.mPendingCheck != null && dr.mPendingCheck.equals("1")) {
					showPendingCheckDialog();
				} else {
					doCmd(dr.mWorkId, "agree");
				}
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Locks the gallery and both strips with the touch-swallowing listener until the reply
	 * arrives. It then fills dispatchInfo and sends it. pendingCheck is "1" from the call button
	 * and "0" from the "one more car" button.
	 */
	private void doDispatch(String pendingCheck) {
		carGallery.setOnTouchListener(touched);
		conditionScrollView.setOnTouchListener(touched);
		payScrollView.setOnTouchListener(touched);

		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		dispatchInfo = app.mTmp.mDispatchInfo;
		/*=====================================================*/
		String msg = "請稍候...";
		try {
			// The condition's in-dispatch text is added to the overlay message. If the indexes do
			// not resolve, an empty condition code is sent and the plain wait message is kept.
			Condition cond = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex];
			dispatchInfo.mCondStr = cond.mCode;
			msg += "\n\n" + cond.mInDispatch;
		} catch (Exception e) {
			dispatchInfo.mCondStr = "";
		}
		/*=====================================================*/
		dispatchInfo.mGroupHunting = app.mbrProfile.mGroupHunting;
		dispatchInfo.mPendingCheck = pendingCheck;
		dispatchInfo.mCoupon = "";
		dispatchInfo.mAmt = "0";
		dispatchInfo.mCallflag = "";
		dispatchInfo.mPayMethod = String.valueOf(sel_payMethod);
		dispatchInfo.mFleetId = fleetId;
		if(couponAllowUse)
		{
			//有勾選折價券
			dispatchInfo.mCoupon = couponBean.getCoupon();
			dispatchInfo.mAmt = couponBean.getAmt();
			dispatchInfo.mCallflag = couponBean.getCallflag();
			dispatchInfo.mPayMethod = String.valueOf(sel_payMethod);
			// mParcel joins business, pay, coupon, amount and end date with "@". Without a coupon
			// the last three are empty; for example, "A@B@@@".
			dispatchInfo.mParcel = sel_business + "@" + sel_payM + "@" + couponBean.getCoupon() + "@" + couponBean.getAmt() + "@" + couponBean.getEdate();
		}
		else
		{
			//無勾選折價券
			dispatchInfo.mParcel = sel_business + "@" + sel_payM + "@" + "" + "@" + "" + "@" + "";
		}
		/*----------------------------------------------*/
		dispatchInfo.card_type = "";
		dispatchInfo.card_encodeNum = "";
		dispatchInfo.card_no_4 = "";
		dispatchInfo.card_no_6 = "";
		dispatchInfo.card_ac = "";
		dispatchInfo.card_exp = "";
		dispatchInfo.card_pass = "";
		// Card fields are sent only for pay UI 1. Even then the authorisation number and expiry go
		// out empty, and the full number stays on the app as cardno.
		if (sel_payMethod == 1) {
			dispatchInfo.card_type = card_type;
			dispatchInfo.card_encodeNum = card_encodedNum;
			dispatchInfo.card_no_4 = card_no_4;
			dispatchInfo.card_no_6 = card_no_6;
			dispatchInfo.card_ac = "";
			dispatchInfo.card_exp = "";
			dispatchInfo.card_pass = card_pass;
			app.isCard = true;
			app.cardno = card_no;
		}
		app.PAY_METHOD_UI = sel_payMethod;
		app.isReserve = false;	
	        
	    showInDispatchDialog("連線派車中", msg);
		String o = null;
		
		try {
			o = TaskApiDispatch.paramToJsonString(app.webService, dispatchInfo);
		}
		catch(Exception e) {}
		TaxiService.actionCommand(
				(Context)((FragmentActivity)mCtx.get()).getBaseContext(), 
				TaxiService.packCommandBundle(o, "request", "dispatch"));
	}
	
	private void doAbort() {
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		Activity activity = (Activity)mCtx.get();
		if (app != null && app.webService != null) {
			TaxiService.actionCommandAbort(activity);
		}
	}
	
	private void doGetDispatchVp() {
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		Activity activity = (Activity)mCtx.get();
		if (app != null && app.webService != null) {
			TaxiService.actionCommandVpDispatch(activity);
		}
	}
	//	優惠券
	private void doQueryCoupon() {
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		String o = null;
		try {
			o = TaskApiQryCoupon.paramToJsonString(app.webService, "0C");
		}
		catch(Exception e) {}
		TaxiService.actionCommand(
				(Context)((FragmentActivity)mCtx.get()).getBaseContext(), 
				TaxiService.packCommandBundle(o, "request", "qry_coupon"));
	}
	
	private void couponQueryHandler(Bundle extras, boolean flgBinded)
	{
		int apiStatus = extras.getInt("apiStatus");
		if (apiStatus == 0) {
			setCoupon();
		}
	}
	
	//---------------[ 優惠券 ]------------------
	private void setCoupon()
	{
		try
		{
			TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
			boolean mCouponAllowed = business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mCouponAllowed;
	    	if(app.mTmpPayBean.couponBeanList.size() > 0 && mCouponAllowed)
	    	{
	    		//有可使用折價劵
	    		couponlist = app.mTmpPayBean.couponBeanList;
	    		all_couponlist = app.mTmpPayBean.couponBeanList;
	    		// clone gives a separate list holding the same beans, so removeCoupon narrows
	    		// couponlist without shrinking the app's list.
	    		couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
	    		removeCoupon(business[dispatchInfo.mBusinessIndex].mPayMethods[dispatchInfo.mPayMethodIndex].mConditions[dispatchInfo.mConditionIndex].mActId);
	    		if(couponlist.size() == 1)
	    		{
	    			coupon_label.setText("");
	    			choose_coupon.setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			coupon_label.setText(couponlist.get(0).getRetmsg());
	    			choose_coupon.setVisibility(View.VISIBLE);
	    		}
	    		couponAllowUse = false;
	    		coupon_num.setText("");
	    	}
	    	else if(app.mTmpPayBean.couponBeanList.size() > 0 && !mCouponAllowed)
	    	{
	    		//有可使用折價劵 但不能在這裡呼叫
	    		all_couponlist = app.mTmpPayBean.couponBeanList;
	    		couponlist = (ArrayList<PayCouponBean>) all_couponlist.clone();
	    		coupon_num.setText("");	    
	    		coupon_label.setText("");
	    		choose_coupon.setVisibility(View.GONE);
	    		couponAllowUse = false;
	    	}
	    	else
	    	{
	    		//無折價劵可使用
	    		coupon_num.setText("");
	    		coupon_label.setText("");
	    		choose_coupon.setVisibility(View.GONE);
	    		couponAllowUse = false;
	    		couponlist = null;
	    	}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Popup list of couponlist. Row 0 means no coupon: it keeps the label text and clears the
	 * choice. Any other row becomes the coupon sent by doDispatch.
	 */
	private void showCouponList()
	{
		PayCouponAdapter adapter = new PayCouponAdapter(mCtx.get(), couponlist);
		couponDialog = new Dialog(mCtx.get());
	    couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	couponDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		couponDialog.setCanceledOnTouchOutside(true);
	    couponDialog.show();
	    couponDialog.setContentView(R.layout.pay_coupon_list_popup);
	    ListView coupon_list = (ListView)couponDialog.findViewById(R.id.coupon_list);
	    coupon_list.setAdapter(adapter);
	    coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id)
	        {
	        	if(position == 0)
	            {
	        		coupon_label.setText(couponlist.get(0).getRetmsg());
	        		couponAllowUse = false;
	        		coupon_num.setText("");
	        		choose_coupon.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	couponAllowUse = true;
	            	coupon_label.setText("酬賓券");
	        		coupon_num.setText(couponlist.get(position).getCoupon());
	        		couponBean = couponlist.get(position);
	            }
	        	couponDialog.dismiss();
	        	couponDialog = null;
	        }
	    });
	}
	//----------------------------------------------------------------------------------
	//----------------[ 信用卡 ]----------------------------------------
	private ArrayList<PayCardBean> cardlist;
	
	/**
	 * Popup list of the cards saved in PayDB. The add button sets isNewCard and pushes the card
	 * manager, so findView reopens this list on return. Picking a card stores its id as "id" in
	 * BankSetting and fills the card fields used by doDispatch.
	 */
	private void showCardList()
	{
		final TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		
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
	    ListView card_list = (ListView)cardDialog.findViewById(R.id.card_list);
	    Button add_card = (Button)cardDialog.findViewById(R.id.add_card);
	    add_card.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				cardDialog.dismiss();
				cardDialog = null;
				app.isNewCard = true;
				app.mTmpPayBean.cardBean = null;
	        	mStackHost.uiPush(new PayCardMgrDetail(
						(FragmentActivity)mCtx.get(), 
						(SharedPreferences)mPrefs.get(),
						mStackHost));
			}
	    });
	    card_list.setAdapter(adapter);
	    card_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id)
	        {
            	app.isNewCard = false;
            	PayCardBean cardBean = cardlist.get(position);
            	if("MASTER".equals(cardBean.getCardType()))
				{
					card_type_img.setImageResource(R.drawable.master);
				}
				else if("VISA".equals(cardBean.getCardType()))
				{
					card_type_img.setImageResource(R.drawable.visa);
				}
				else if("JCB".equals(cardBean.getCardType()))
				{
					card_type_img.setImageResource(R.drawable.jcb);
				}
            	card_encodedNum = cardBean.getEncodeNum();
        		card_num.setText("●●●●-●●●●-●●●●-"+cardBean.getCardNum().substring(cardBean.getCardNum().length()-4));
        		settings.edit().putString("id", cardBean.getId()).commit();
            	
        		card_type = cardBean.getCardType().toLowerCase();
    			card_no = cardBean.getCardNum();
    			card_no_4 = cardBean.getCardNum().substring(cardBean.getCardNum().length()-4);
    			card_no_6 = cardBean.getCardNum().substring(0,6);
    			card_ac = cardBean.getCardAuthNum();
    			card_exp = "20"+cardBean.getCardLimitDate().substring(2,4)+cardBean.getCardLimitDate().substring(0,2);
    			card_pass = "";
	        	cardDialog.dismiss();
	        	cardDialog = null;
	        }
	    });
	}
	
	/**
	 * The car list request takes "lat|lng|mBfleed_id|fleetId" built from the saved point and the
	 * chosen business.
	 */
	private void doCarlist(String cmd)
	{
		TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
		String o = null;
		try {
			o = TaskApiCarlist.paramToJsonString(app.webService, cmd);
		}
		catch(Exception e) {}
		TaxiService.actionCommand(
				(Context)((FragmentActivity)mCtx.get()).getBaseContext(), 
				TaxiService.packCommandBundle(o, "request", "carlist"));
	}
	
	/**
	 * When the reply succeeds, the first entry of gmapList is the car used, with x as latitude and
	 * y as longitude. The travel time is fetched off the UI thread and written into arrival_time
	 * once it returns.
	 */
	private void getCarListRespHandler(Bundle extras)
	{
		try
        {
			int apiStatus = extras.getInt("apiStatus");
			if(apiStatus == 0)
			{
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				arrival_time.setVisibility(View.VISIBLE);
				LatLng nearest_car = new LatLng(Double.parseDouble(app.mInDispatchBean.gmapList.get(0).getX()), Double.parseDouble(app.mInDispatchBean.gmapList.get(0).getY()));
				AsyncTask<LatLng, Void, String> async_cal_time = new AsyncTask<LatLng, Void, String>() {
		    		@Override
		    		protected String doInBackground(LatLng... params) {
		    			String arrival_time_str = doCalculateTime(params[0]);
		    			return arrival_time_str;
		    		}
		            protected void onPostExecute(String result) 
		            {
		            	super.onPostExecute(result);
		            	try
		            	{
		            		arrival_time.setText(result);
		            	}catch (Exception e)
		            	{
		            		e.printStackTrace();
		            	}
		            }	
		    	};
		    	async_cal_time.execute(nearest_car);
			}
			else
			{
				arrival_time.setVisibility(View.INVISIBLE);
			}
        }catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Asks the Google Distance Matrix web service for the time from the saved point to the car,
	 * with 10-second connect and read timeouts. It reads rows[0].elements[0].duration.text. Any
	 * failure returns "", which leaves the label blank.
	 */
	private String doCalculateTime(LatLng nearest_car)
    {    
        String strResult = "";
        try 
    	{
        	TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
        	String baseUrl = "http://maps.googleapis.com/maps/api/distancematrix/json?origins=" + app.savePoint.latitude + "," + app.savePoint.longitude + "&destinations=" + nearest_car.latitude + "," + nearest_car.longitude + "&language=zh_tw&sensor=false";
        	Log.i("doCalculateTime", baseUrl);
        	
        	HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpGet getMethod = new HttpGet(baseUrl);
            HttpResponse response = httpClient.execute(getMethod);

            String xmlStr = EntityUtils.toString(response.getEntity(), "utf-8");
            
            
            JSONObject jo = new JSONObject(xmlStr);
            String rows = jo.getString("rows");
            
            JSONArray jArray1 = new JSONArray(rows);
            
            String str = jArray1.getJSONObject(0).getString("elements");
            JSONObject jelements = new JSONArray(str).getJSONObject(0);
            
            JSONObject jduration = jelements.getJSONObject("duration");
            String strDuration = jduration.getString("text");
            strResult = "最近車\n約" +  strDuration;
       		
    	} 
		catch (Exception e) 
		{
			e.fillInStackTrace();
		} 
    	return strResult;
    }
	
	/**
	 * Background step: each business icon is saved in the files directory under the part of its
	 * URL after the last "/", for example "x/y/a.png" as "a.png". Icons already saved are not
	 * downloaded again.
	 */
	class DownloadImg extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			for(int i = 0; i < business.length; ++i) 
			{
				String filename = business[i].mIconUrl.substring(business[i].mIconUrl.lastIndexOf("/") + 1, business[i].mIconUrl.length());
				if (!isFileExist(filename)) 
				{
					UiHelper.downloadPNG((Activity)mCtx.get(), business[i].mIconUrl, filename);
				}
			}  
			return null;  
		}  
	    
		@Override   
		protected void onPostExecute(Void result) 
		{
			// Runs on the UI thread: decodes the icons, sizes the gallery tiles with the same
			// three-tile formula as the tab strips, and attaches the adapter. It then loads the
			// card, posts the tab restores and requests the car list. Any exception here is
			// swallowed, which also skips cancelLoading.
			try
			{
				TaxiApp app = (TaxiApp)((FragmentActivity)mCtx.get()).getApplicationContext();
				Business[] business = app.webService.mBusiness;
				// start gallery
		        ArrayList<BitmapDrawable> btDrawables = new ArrayList<BitmapDrawable>();
		        for(int i = 0; i < business.length; ++i) 
		        {
		        	String filename = business[i].mIconUrl.substring(business[i].mIconUrl.lastIndexOf("/") + 1, business[i].mIconUrl.length());
					BitmapDrawable bdrawable = new BitmapDrawable(((FragmentActivity)mCtx.get()).getResources(),
			  				BitmapFactory.decodeFile(((FragmentActivity)mCtx.get()).getFilesDir() + "/" + filename, options));
					btDrawables.add(bdrawable);
		       }
		        
		       carPrevWidth = carPrev.getWidth();
		       carNextWidth = carNext.getWidth();
		       carExpWidth = carExp.getWidth();
		       carViewWidth = carMWidth - carNextWidth - carPrevWidth - carExpWidth;
		       carViewWidth = carViewWidth / 3;
		        
		       carGallery.setAdapter(new ImageAdapter((Context)mCtx.get(), btDrawables));
		       carGallery.setUnselectedAlpha(0.2f);
		       carGallery.setFadingEdgeLength(0);
		       carGallery.setSpacing(0);
		       // prevent scrolling backward at the begin
		       carGallery.setSelection(business.length * 100 + dispatchInfo.mBusinessIndex);
		       carGallery.setAnimationDuration(2000);
		       // The listener is attached after setSelection, and init is still true, so a
		       // selection fired now does not overwrite the saved indexes.
		       carGallery.setOnItemSelectedListener(selected);
		        // end gallery
				setCard();
		        payHandlerDefault = new Handler();
				payHandlerDefault.postDelayed(payRunnableDefault, 100);
				conditionHandlerDefault = new Handler();
				conditionHandlerDefault.postDelayed(conditionRunnableDefault, 100);
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;//only get width/height
				mInDispatch = business[app.mTmp.mDispatchInfo.mBusinessIndex].mPayMethods[app.mTmp.mDispatchInfo.mPayMethodIndex].mConditions[app.mTmp.mDispatchInfo.mConditionIndex].mInDispatch;

				doCarlist(app.savePoint.latitude + "|" + app.savePoint.longitude + "|" + business[app.mTmp.mDispatchInfo.mBusinessIndex].mBfleed_id + "|" +business[app.mTmp.mDispatchInfo.mBusinessIndex].mFleetId);
				JDialog.cancelLoading();
				super.onPostExecute(result);
			}catch (Exception e) {}
	    }
	}
	
	/**
	 * Beans with a null act id are always kept, and an empty currentActId keeps everything. For
	 * example, null, "A", "B" filtered by "A" leave null and "A".
	 */
	private void removeCoupon(String currentActId)
	{
		// Under a condition of an activity only that activity's coupons stay, each looked at once.
		for(int i = 0; i < couponlist.size(); ++i)
		{
			PayCouponBean bean = couponlist.get(i);
			if(bean.getActId() != null && !currentActId.equals(bean.getActId()) && currentActId.length() != 0)
			{
				couponlist.remove(i);
				// Stepping back after a removal makes the loop check the bean that shifted into
				// slot i.
				i--;
			}
		}
	}
	/*---------------------------------------------------------------------------------------*/
}
