/*
 * Lists the member's registered addresses together with saved user locations from the database,
 * and dispatches to the one the rider taps. viewActive reopens the database through the host
 * activity and rebuilds the item list and its adapter before the list view is set up. A tap fills
 * the shared app.mTmp.mDispatchInfo and pushes a DispatchConfirm screen. The list's scroll
 * position is kept in mListX and mListY across activations and restored when the screen is shown
 * again.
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

import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Adapter.UserLocItemAdapter;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.UserLocItem;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DispatchUserLoc extends CommonUI {
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private UserLocDBAdapter mUserLocDBAdapter;
	private UserLocItemAdapter mItemAdapter;
	private Drawable mListDiv;
	private Cursor mItemCursor;
	private ArrayList<UserLocItem> mItems;

	private boolean mSaveReady = false;
	/**
	 * -1 means no position has been recorded yet, so nothing is restored.
	 */
	private int mListX = -1;
	private int mListY = -1;
	private boolean mListDataAvailable = false;

	
	public DispatchUserLoc(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		super();
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);	
		mStackHost = stack;
		mListDiv = ctx.getResources().getDrawable(R.drawable.line_listbg);
		mItems = new ArrayList<UserLocItem>();
	}

	private final void setClickListener(int rscId, boolean onOff) {
		Activity a = (Activity)mCtx.get();	
		((ITmcView)a).evtTmcViewSetClickListener(rscId, onOff);
	}
	

	@Override
	public void viewActive(int subId) {
		FragmentActivity a = mCtx.get();
		final TaxiApp app = (TaxiApp) a.getApplicationContext();
		final ITmcView itv = (ITmcView) mCtx.get();
		
		View view = Layoutset.DispatchUserLoc(a);
		a.setContentView(view);
		mSaveReady = true;

		setClickListener(R.id.btnBack, true);
		
		mUserLocDBAdapter = itv.evtTmcViewReopenUserLocDb();
		// Must come before initListView, because it creates the mItemAdapter the list view is
		// bound to.
		populateUserLocList(false, true);
		
		ListView lv = UiHelper.initListView(a, null, mListDiv, mItemAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				L.msg("mItemAdapter, pos "+pos+", id "+id+"\n");
				confirmDispatchByUserLoc(pos, id);
			}
		});
		
		// ListView scroll state handler
		mListDataAvailable = false;
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mListDataAvailable) {
					mListX = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					// The pixel offset of the first visible row's top edge, or 0 when no row is
					// laid out.
					mListY = (v == null) ? 0 : v.getTop();
					L.msg("listViewListener(): x "+mListX+", y "+mListY+"\n");
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
		});
		mListDataAvailable = true;
		if (mListX!=-1) {
			try {
				// Failures while restoring the position are ignored and leave the list at its
				// default position.
				lv.setSelectionFromTop(mListX, mListY);
			} catch(Exception e) { }
		}
		
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);
	}
	

	@Override
	public void viewSave() {
		if (mSaveReady) {
			mSaveReady = false;
		}
	}

	@Override
	public void viewClose() {
		mItems.clear();
		mItems=null;
		mListDiv=null;
		mItemAdapter=null;
		mUserLocDBAdapter=null;
		mStackHost=null;
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		String cmd;
		boolean retV = false;

		Bundle b = intent.getExtras();
		if (b == null)
			return false;
		
		cmd = b.getString("_cmd");
	
		return retV;
	}
	
	@Override
	public void onClick(View v) {
		Activity a = (Activity)mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;				
		}
	}
	
	
	private void populateUserLocList(boolean notifyAdapter, boolean includeMemberAddr) {
		Activity a = (Activity)mCtx.get();
		mItemCursor = mUserLocDBAdapter.getAllUserLocItemsCursor();
		// The activity manages the cursor's lifecycle from here on.
		a.startManagingCursor(mItemCursor);
		
		updateUserLocArray(notifyAdapter, includeMemberAddr);
	}
	
	private void updateUserLocArray(boolean notify, boolean includeMemberAddr) {
		Activity a = (Activity)mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();
		int cnt=0;
		UserLocItem item;
		
		// Refreshes the cursor before rebuilding mItems from scratch.
		mItemCursor.requery();
		mItems.clear();

		if (includeMemberAddr) {
			// Member addresses go first and stop at the first null or empty address. cnt ends as
			// the number of member entries at the head of the list.
			for (; (cnt<app.mbrAddr.length && app.mbrAddr[cnt].mAddress!=null && app.mbrAddr[cnt].mAddress.length()!=0); cnt++)
				mItems.add(new UserLocItem(app.mbrAddr[cnt].mAddress, app.mbrAddr[cnt].mDescription, DataUtil.getAddrNameByCode(app.mbrAddr[cnt].mName), app.group));
		}
		
		if (mItemCursor.moveToFirst()) {
			do {
				item = UserLocDBAdapter.getUserLocItem(mItemCursor);
				// Each row is inserted at index cnt, so database rows appear in reverse cursor
				// order. With member entries A and B and rows r1, r2, r3, the list becomes A, B,
				// r3, r2, r1.
				mItems.add(cnt, item);
			} while (mItemCursor.moveToNext());
		}
		
		// A new adapter is built on every call and is given cnt, the number of member entries at
		// the head of the list.
		mItemAdapter = new UserLocItemAdapter(a, R.layout.user_loc_item, mItems, R.drawable.form_login_id_bg, cnt);
		
		if (notify)
			mItemAdapter.notifyDataSetChanged();
	}
	
	private void confirmDispatchByUserLoc(int pos, long id) {
		// The tapped position is used directly as an index into mItems, and the id is not used.
		UserLocItem item = (UserLocItem)mItems.get(pos);
		
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();
		DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		dispatchInfo.set(item.mAddr, item.mAddrDesc);
		dispatchInfo.mAreaListPos = app.areaListPreferPos; 
		dispatchInfo.mCbAreaList = false;
		dispatchInfo.mOrgAddr = item.mAddr;
		// Marks the dispatch as coming from a defined location. The address also becomes the
		// original address and the shared dispatch road.
		dispatchInfo.mMethod = "defined";
		app.mTmp.mDispatchRoad = item.mAddr;
		
		mStackHost.uiPush(new DispatchConfirm(a, mPrefs.get(), mStackHost));
	}
	
}
