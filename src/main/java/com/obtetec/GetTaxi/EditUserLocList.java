/*
 * Lists the user's saved pickup locations and lets the user delete chosen entries. Rows come from
 * the user-location database through a cursor and are copied into mItems, which a
 * UserLocItemAdapter displays. The btnEdit button toggles a mark mode, and leaving that mode with
 * items marked asks for confirmation before deleting them from both the list and the database.
 * viewActive rebuilds the whole screen each time it runs, and the mark mode and scroll position
 * are kept in fields so they carry over between activations of the same instance. Other buttons
 * pop this screen or replace it with sibling screens on the IStackHost.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Adapter.UserLocItemAdapter;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.UserLocItem;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditUserLocList extends CommonUI {

	private boolean mSaveReady = false;
	/**
	 * Adapter position of the first visible row and that row's top offset in pixels; -1 means no
	 * position has been recorded yet.
	 */
	private int mListX = -1;
	private int mListY = -1;
	/**
	 * onScroll records a position only while this is true; viewActive clears it before attaching
	 * the listener and sets it afterwards.
	 */
	private boolean mListDataAvailable = false;
	private AlertDialog mDlgConfirmText = null;

	/**
	 * Held weakly so this screen does not by itself keep the activity reachable.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Drawable mListDiv;

	private Cursor mItemCursor;
	private ArrayList<UserLocItem> mItems;
	private UserLocItemAdapter mItemAdapter;
	/**
	 * Mark mode flag, flipped by btnEdit; because it is a field, a later viewActive call restores
	 * mark mode.
	 */
	private boolean mEdit;
	
	private FragmentActivity mActivity;
	private TaxiApp app;
	
	public EditUserLocList(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mListDiv = ctx.getResources().getDrawable(R.drawable.line_listbg);
		mItems = new ArrayList<UserLocItem>();
		mEdit = false;
	}

	/**
	 * The host activity must implement ITmcView, otherwise the cast throws ClassCastException.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	private UserLocDBAdapter mUserLocDBAdapter;
	@Override
	public void viewActive(int subId) {
		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();
		
		ITmcView itv = (ITmcView) mCtx.get();
		View view = Layoutset.SettingUserLocList(mActivity);
		mActivity.setContentView(view);

		mSaveReady = true;

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.subFunc2, true);
		setClickListener(R.id.subFunc3, true);
		setClickListener(R.id.btnEdit, true);

		// The adapter must be set before populateUserLocList, which reads its cursor.
		mUserLocDBAdapter = itv.evtTmcViewReopenUserLocDb();
		populateUserLocList(false, false);
		// populateUserLocList creates mItemAdapter, so it has to run before the list view is bound
		// to it.
		ListView lv = UiHelper.initListView(mActivity, null, mListDiv, mItemAdapter);

		mListDataAvailable = false;
		lv.setOnScrollListener(new ListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mListDataAvailable) {
					mListX = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					// Top offset of the first child, or 0 when no child exists; for example, row 3
					// scrolled 20px under the top edge gives x 3, y -20.
					mListY = (v == null) ? 0 : v.getTop();
					L.msg("listViewListener(): x " + mListX + ", y " + mListY + "\n");
				}
			}
		});
		mListDataAvailable = true;

		// Restores the last recorded scroll position; any exception from the call is ignored.
		if (mListX != -1) {
			try {
				lv.setSelectionFromTop(mListX, mListY);
			} catch (Exception e) {
			}
		}
		
		// Re-enters mark mode if it was on when the screen was last shown.
		if (mEdit) {
			itv.evtTmcShowToast("請勾選要刪除的地點");
			((Button) mActivity.findViewById(R.id.btnEdit)).setBackgroundResource(R.drawable.btn_fullfill);
			mItemAdapter.setMarkMode(true);
			mItemAdapter.notifyDataSetChanged();
		}
		
		TabCount.setIndispatchCnt(mActivity, app);	
		TabCount.setOnCarCnt(mActivity, app);  
		TabCount.setHistoryCnt(mActivity, app);  
	}

	@Override
	public void viewSave() {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();

		// Only clears the flag set by viewActive.
		if (mSaveReady) {
			mSaveReady = false;
		}
	}

	@Override
	public void viewClose() {
		if (mDlgConfirmText != null) {
			mDlgConfirmText.dismiss();
		}
		mDlgConfirmText = null;
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		Bundle b = intent.getExtras();
		if (b != null) {
			b.getString("_cmd");
		}
		// Returns false for every intent.
		return false;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();

		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;

		case R.id.subFunc2:
			mStackHost.uiReplace(new EditUserLocListRec(activity, mPrefs.get(),
					mStackHost));
			break;

		case R.id.subFunc3:
			mStackHost.uiReplace(new EditUserLocEntry(activity, mPrefs.get(),
					mStackHost));
			break;

		// Turning mark mode off checks for marked items, which may delete them; turning it on
		// shows a hint toast and redraws the rows with marks.
		case R.id.btnEdit:
			mEdit = !mEdit;
			if (!mEdit) {
				compactUserLoc(activity);
			}
			else {
				itv.evtTmcShowToast("請勾選要刪除的地點");
				redrawData();
            }
			break;
		}
	}

	private void populateUserLocList(boolean notifyAdapter, boolean all) {
		FragmentActivity activity = mCtx.get();

		mItemCursor = mUserLocDBAdapter.getAllUserLocItemsCursor();
		// The activity takes over the cursor's lifecycle, deactivating and requerying it along
		// with its own.
		activity.startManagingCursor(mItemCursor);

		updateUserLocArray(notifyAdapter, all);
	}

	/**
	 * Rebuilds mItems. When all is true, the app's member addresses come first, up to the first
	 * empty one, and cnt counts them. Each cursor row is then inserted at index 0, so addresses A,
	 * B and rows r1, r2 give [r2, r1, A, B]. When all is false, cnt stays 0.
	 */
	private void updateUserLocArray(boolean notify, boolean all) {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		int cnt = 0;

		mItemCursor.requery();
		mItems.clear();

		if (all) {
			for (cnt = 0; cnt < app.mbrAddr.length; cnt++) {
				if (app.mbrAddr[cnt].mAddress == null || app.mbrAddr[cnt].mAddress.length() == 0)
					break;
				
				UserLocItem item = new UserLocItem(app.mbrAddr[cnt].mAddress, app.mbrAddr[cnt].mDescription, 
						DataUtil.getAddrNameByCode(app.mbrAddr[cnt].mName), app.group);
				
				mItems.add(item);
			}
		}
		
        if (mItemCursor.moveToFirst()) {
            do {
            	UserLocItem item = UserLocDBAdapter.getUserLocItem(mItemCursor);
            	mItems.add(0, item);
            } while (mItemCursor.moveToNext());
        }		
		
		// A new adapter is built on each call; cnt tells it how many leading member-address
		// entries the list holds.
		mItemAdapter = new UserLocItemAdapter(activity, R.layout.user_loc_item, mItems,
				R.drawable.form_login_id_bg, cnt);

		if (notify)
			mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the button background and the adapter's mark mode from mEdit.
	 */
	private void redrawData() {
		
		((Button)(mCtx.get().findViewById(R.id.btnEdit)))
				.setBackgroundResource(mEdit ? R.drawable.btn_fullfill : R.drawable.btn_edit);
        mItemAdapter.setMarkMode(mEdit);
        mItemAdapter.notifyDataSetChanged();
    }
	
	private void compactUserLoc(Activity activity) {

		// c ends as 1 if any item is marked and 0 if none is, because the loop exits at the first
		// marked item.
		int c = 0;
        // stops at the first item marked for deletion
        for (int i = c; i < mItems.size(); i++) {
        	if (mItems.get(i).mDeleted) {
        		c++;
        		break;
        	}
        }		
		// With nothing marked, the rows are only redrawn without marks, since mEdit is already
		// false.
		if (c == 0) redrawData();
		else {
	        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
	        ad.setTitle("自訂上車地點");
	        ad.setIcon(android.R.drawable.ic_dialog_alert);
	        ad.setMessage("刪除所選自訂上車地點");
	        ad.setPositiveButton("刪除", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	        		if (mDlgConfirmText != null) {
	        			mDlgConfirmText.dismiss();
	        		}
	        		mDlgConfirmText = null;
	        		doDeleteUserLoc();
	            }
	        });
	        // Cancelling redraws without deleting.
	        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	        		if (mDlgConfirmText != null) {
	        			mDlgConfirmText.dismiss();
	        		}
	        		mDlgConfirmText = null;

	        		redrawData();
	            }
	        });
	        // Kept so viewClose can dismiss the dialog if the screen closes while it is showing.
	        mDlgConfirmText = ad.create();
	        mDlgConfirmText.show();				
		}
	}
	
	private void doDeleteUserLoc() {
		UserLocItem item;
		
	    // i advances only past kept items, because remove(i) shifts the next item into i. For
	    // [keep, del, del, keep]: i 0 advances to 1, the two removals at 1 give [keep, keep], then
	    // i advances to 2 and the loop ends.
	    for (int i = 0; i < mItems.size(); ) {
			item = mItems.get(i);
			if (!item.mDeleted) {
				i ++;
				continue;
			}
			
			mItems.remove(i);
			mUserLocDBAdapter.removeItem(item._id);
			L.msg("remove user loc id " + item._id + "\n");
		}
	    
		// mItems is already updated, so this only refreshes the cursor before redrawData notifies
		// the adapter.
		mItemCursor.requery();
		redrawData();
	}
}
