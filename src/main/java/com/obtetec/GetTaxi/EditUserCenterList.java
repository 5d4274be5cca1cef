/*
 * Shows the member's saved addresses as a list screen that lives on a UI stack owned by the
 * hosting activity. viewActive builds the layout, reopens the user-location database and fills the
 * list from app.mbrAddr. Tapping a row records its index in app.mTmpPageBean and pushes an
 * EditAddrs screen. When the adapter has nothing at position 0, this screen is replaced by
 * EditAddrs for index 0. A contact returned for request code 6 is sent to TaxiService as a
 * "validate" request.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Adapter.UserLocItemAdapter;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.MemberProfile;
import com.obtetec.GetTaxi.Data.UserLocItem;
import com.obtetec.GetTaxi.ws.TaskApiValidate;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditUserCenterList extends CommonUI {
	/* components */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private FragmentActivity mActivity;
	private TaxiApp app;
	/* variables */
	private ArrayList<UserLocItem> mItems;
	private UserLocItemAdapter mItemAdapter;
	private Cursor mItemCursor;
	private Drawable mListDiv;
	private boolean mSaveReady = false;
	/**
	 * A value of -1 means no scroll position has been recorded yet; viewActive restores the
	 * position only when mListX is not -1.
	 */
	private int mListX = -1, mListY = -1;
	/**
	 * Kept false while the scroll listener is being installed, because ListView reports a scroll
	 * as soon as a listener is set, and that call would overwrite the saved position before it is
	 * restored.
	 */
	private boolean mListDataAvailable = false;
	private ContactInfo mContactInfo;
	private AlertDialog mDlgConfirmText = null;
	private UserLocDBAdapter mUserLocDBAdapter;

	/* constructor */

	public EditUserCenterList(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {

		TaxiApp app = (TaxiApp) ctx.getApplicationContext();

		// Weak references keep this screen object from holding the activity and preferences alive,
		// so each use goes through get().
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;

		Resources rsc = ctx.getResources();
		mListDiv = rsc.getDrawable(R.drawable.line_listbg);
		mItems = new ArrayList<UserLocItem>();
		// Builds a new MemberProfile from app.mbrProfile into the shared app.mTmp slot, so it is
		// in place before any viewActive call.
		app.mTmp.mMbrProfile = new MemberProfile(app.mbrProfile);
	}

	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	public void viewActive(int subId) {
		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();

		View view = Layoutset.SettingUserCenterList(mActivity);
		mActivity.setContentView(view);

		mSaveReady = true;

		setClickListener(R.id.btnBack, true);

		// The database has to be reopened before populateUserLocList, which queries it through
		// mUserLocDBAdapter.
		mUserLocDBAdapter = itv.evtTmcViewReopenUserLocDb();
		// Passing forceRetrieve fills the list from app.mbrAddr; no notify is needed because the
		// adapter is created fresh.
		populateUserLocList(false, true);
		ListView lv = UiHelper.initListView(mActivity, null, mListDiv,
				mItemAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				app.mTmpPageBean.EditUserCenterIdx = pos;
				mStackHost.uiPush(new EditAddrs(mActivity, mPrefs.get(),
						mStackHost));
			}
		});

		mListDataAvailable = false;
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mListDataAvailable) {
					mListX = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					// Records the row index plus the pixel offset of the first child's top, or 0
					// with no child; row 3 scrolled 20px up gives x 3, y -20, which
					// setSelectionFromTop reproduces.
					mListY = (v == null) ? 0 : v.getTop();
					L.msg("listViewListener(): x " + mListX + ", y " + mListY
							+ "\n");
				}
			}

		});
		mListDataAvailable = true;
		if (mListX != -1) {
			try {
				// Restores the saved row and offset; any exception from it is ignored.
				lv.setSelectionFromTop(mListX, mListY);
			} catch (Exception e) {
			}
		}

		// no saved address yet: go straight to editing the first one
		if (mItemAdapter.getItem(0) == null) {
			app.mTmpPageBean.EditUserCenterIdx = 0;
			// Uses uiReplace rather than uiPush, so this empty list is not left underneath the
			// edit screen on the stack.
			mStackHost.uiReplace(new EditAddrs(mActivity, mPrefs.get(),
					mStackHost));
		}

		TabCount.setIndispatchCnt(mActivity, app);
		TabCount.setOnCarCnt(mActivity, app);
		TabCount.setHistoryCnt(mActivity, app);
	}

	public void viewSave() {
		if (mSaveReady) {

			mSaveReady = false;
		}
	}

	public void viewClose() {

		if (mDlgConfirmText != null)
			mDlgConfirmText.dismiss();
		mDlgConfirmText = null;
	}

	/**
	 * Reads the "_cmd" extra without using it and returns false in every case, so no intent is
	 * consumed by this screen.
	 */
	public boolean evtIntent(Intent intent, boolean stopUI) {
		Bundle b = intent.getExtras();
		if (b != null) {
			b.getString("_cmd");
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			L.msg("action " + requestCode + " is canceled\n");
			break;
		case Activity.RESULT_OK:
			if (requestCode == 6 && data != null) {
				mContactInfo = UiHelper.getContact(mCtx.get(), data);
				if (mContactInfo != null) {
					doValidate();
				}
			}
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;

		}
	}

	// list management

	private void populateUserLocList(boolean doNotify, boolean forceRetrieve) {
		FragmentActivity activity = mCtx.get();
		mItemCursor = mUserLocDBAdapter.getAllUserLocItemsCursor();
		// startManagingCursor ties the cursor's lifecycle to the activity.
		activity.startManagingCursor(mItemCursor);
		updateUserLocArray(doNotify, forceRetrieve);
	}

	/**
	 * The cursor is requeried, but the list itself is rebuilt from app.mbrAddr, stopping at the
	 * first entry with a null or empty address. With entries 0 and 1 filled, defaultPos ends at 2
	 * and is passed to the adapter; without forceRetrieve the list stays empty and defaultPos
	 * stays 0. A new adapter replaces the old one on every call.
	 */
	private void updateUserLocArray(boolean doNotify, boolean forceRetrieve) {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();

		int defaultPos = 0;
		mItemCursor.requery();

		mItems.clear();

		if (forceRetrieve)
			for (defaultPos = 0; defaultPos < app.mbrAddr.length; ++defaultPos) {
				if (app.mbrAddr[defaultPos].mAddress == null
						|| app.mbrAddr[defaultPos].mAddress.length() == 0)
					break;

				mItems.add(new UserLocItem(app.mbrAddr[defaultPos].mAddress,
						app.mbrAddr[defaultPos].mDescription, DataUtil
								.getAddrNameByCode(app.mbrAddr[defaultPos].mName), app.group));
			}

		// create the UI bindings
		mItemAdapter = new UserLocItemAdapter(activity,
				R.layout.user_loc_item, mItems, R.drawable.form_login_id_bg,
				defaultPos);
		if (doNotify)
			mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops when the progress dialog cannot be shown. Otherwise it stores the contact in app.mTmp
	 * and builds the JSON from mContactInfo.mInfo. If that conversion throws, a null JSON string
	 * is still sent with the "validate" request.
	 */
	private void doValidate() {
		FragmentActivity activity = mCtx.get();
		ITmcView itv = (ITmcView) activity;
		if (!itv.evtTmcShowProgressDialog("正在查詢地址座標中", "請稍候...")) {
			return;
		}

		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		app.mTmp.mContactInfo = mContactInfo;
		String jsonStr = null;
		try {
			jsonStr = TaskApiValidate.paramToJsonString(app.webService,
					mContactInfo.mInfo);
		} catch (Exception e) {
		}

		TaxiService.actionCommand(mCtx.get().getBaseContext(),
				TaxiService.packCommandBundle(jsonStr, "request", "validate"));
	}

}
