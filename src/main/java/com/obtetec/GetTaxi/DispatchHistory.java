/*
 * Shows the saved dispatch history as a list and lets the user dispatch again to a past address.
 * viewActive builds the layout, reopens the history database through the hosting activity, copies
 * the cursor rows into mItems for the adapter, and restores the last scroll position kept in
 * mListX/mListY. Tapping a row copies that item's address into the app-wide DispatchInfo and
 * pushes a DispatchConfirm screen onto the stack host. The back button pops this screen.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Adapter.HistoryItemAdapter;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 叫車歷史紀錄頁面
 *
 */
public class DispatchHistory extends CommonUI {

	/**
	 * Weak references keep this screen from holding the activity or preferences alive, so each use
	 * calls get() again.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private boolean mSaveReady = false;
	
	private HistoryItemAdapter mItemAdapter;
	private Cursor mItemCursor;
	private ArrayList<HistoryItem> mItems;

	private HistoryDBAdapter mHistoryDBAdapter;
	private Drawable mListDiv;

	public DispatchHistory(final FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		// The divider is loaded once here and handed to the new list view on every activation.
		mListDiv = ctx.getResources().getDrawable(R.drawable.line_listbg);
		// 叫車歷史紀錄
		mItems = new ArrayList<HistoryItem>();
	}

	// /////////////////////////////////////////////////////////////////////////////////
	final private void setLongClickListener(int rscId, boolean onOff) {
		// Both helpers forward to the hosting activity, which must implement ITmcView or the cast
		// fails.
		Activity a = mCtx.get();
		((ITmcView) a).evtTmcViewSetLongClickListener(rscId, onOff);
	}

	final private void setClickListener(int rscId, boolean onOff) {
		Activity a = mCtx.get();
		((ITmcView) a).evtTmcViewSetClickListener(rscId, onOff);
	}

	@Override
	public void viewActive(int subId) {
		final FragmentActivity a = mCtx.get();
		final TaxiApp app = (TaxiApp) a.getApplicationContext();
		final ITmcView itv = ((ITmcView) mCtx.get());
		final View view = Layoutset.DispatchHist(a);
		a.setContentView(view);
		// Marks that this activation has something for viewSave, which clears the flag.
		mSaveReady = true;

		setClickListener(R.id.btnBack, true);

		// 叫車歷史紀錄
		mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
		mItemAdapter = new HistoryItemAdapter(a,
				R.layout.dispatch_hist_item, mItems,
				R.drawable.form_login_id_bg);
		// mItems is filled before the list view is built, so no adapter notify is needed here.
		populateHistoryList(false);
		
		ListView lv = UiHelper.initListView(a, null, mListDiv, mItemAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				L.msg("mItemAdapter, pos " + pos + ", id " + id + "\n");
				// pos is used directly as an index into mItems, so list positions must match
				// mItems order.
				confirmDispatchByHistory(pos, id);
			}
		});
		
		// The flag is false while the scroll listener is attached, so a scroll callback during
		// setup does not overwrite the saved position; it is set true right after.
		mListDataAvailable = false;
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mListDataAvailable) {
					// Saves the first visible row and its pixel offset from the top; a row
					// scrolled 40 px off the top gives mListY = -40.
					mListX = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					mListY = (v == null) ? 0 : v.getTop();
					L.msg("listViewListener(): x " + mListX + ", y "
							+ mListY + "\n");
				}
			}
		});
		mListDataAvailable = true;
		// -1 means no position has been saved yet, so the list opens at the top; errors from
		// restoring are ignored.
		if (mListX != -1) {
			try {
				lv.setSelectionFromTop(mListX, mListY);
			} catch (Exception e) {
			}
		}
		
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);
		
	}

	/**
	 * These are instance fields that viewClose does not reset, so the scroll position is reused
	 * when the same object is activated again.
	 */
	private int mListX = -1, mListY = -1;
	private boolean mListDataAvailable = false;

	@Override
	public void viewSave() {
		if (mSaveReady) {
			mSaveReady = false;
		}
	}

	// 當切換至其他Fragment時關閉此頁面
	@Override
	public void viewClose() {
		mItems.clear();
		mItems = null;
		mListDiv = null;

		mItemAdapter = null;
		mHistoryDBAdapter = null;
		mStackHost = null;
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		Bundle b = intent.getExtras();
		if (b != null) {
			b.getString("_cmd");
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		Activity a = mCtx.get();
		TaxiApp applicationContext = (TaxiApp) a.getApplicationContext();
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		}

	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 以下呼叫叫車歷史紀錄頁面
	
	private void populateHistoryList(boolean notifyAdapter) {
		Activity a = mCtx.get();
		mItemCursor = mHistoryDBAdapter.getAllHistoryItemsCursorOrderByWhen();
		// The activity takes over the cursor's lifecycle, deactivating and requerying it along
		// with the activity.
		a.startManagingCursor(mItemCursor);

		updateHistoryArray(notifyAdapter);
	}

	private void updateHistoryArray(boolean notify) {
		mItemCursor.requery();

		mItems.clear();

		if (mItemCursor.moveToFirst()) {
			do {
				HistoryItem item = HistoryDBAdapter.getHistoryItem(mItemCursor);
				// Inserting at index 0 reverses the cursor order: rows A, B, C become list C, B,
				// A.
				mItems.add(0, item);
			} while (mItemCursor.moveToNext());
		}

		if (notify) {
			mItemAdapter.notifyDataSetChanged();
		}
	}

	private void confirmDispatchByHistory(int pos, long id) {
		final FragmentActivity a = mCtx.get();
		final TaxiApp app = (TaxiApp) a.getApplicationContext();
		final HistoryItem item = mItems.get(pos);
		// This object lives on the application and is filled in place.
		final DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		dispatchInfo.set(item.mAddr, item.mAddrDesc);
		dispatchInfo.mAreaListPos = app.areaListPreferPos;
		dispatchInfo.mCbAreaList = false;
		dispatchInfo.mOrgAddr = item.mAddr;
		dispatchInfo.mMethod = "history";
		app.mTmp.mDispatchRoad = item.mAddr;
		mStackHost.uiPush(new DispatchConfirm(a, mPrefs.get(), mStackHost));		
	}
	
}
