/*
 * Shows past ride history records for choosing a pickup location. viewActive copies every history
 * row into a fresh mItems list, closes the cursor and database, and displays the list through
 * HistoryRecAdapter, which pads the list to at least four rows. Tapping a real row places that
 * HistoryItem on the application object and replaces this screen with EditUserLocRecEdit. A
 * contact picked through onActivityResult is sent for address validation as a "validate" request
 * command to TaxiService, with a progress dialog shown. Buttons pop this screen or swap it for
 * sibling screens on the IStackHost.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.ws.TaskApiValidate;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditUserLocListRec extends CommonUI {

	private boolean mSaveReady = false;
	private ContactInfo mContactInfo;

	private AlertDialog mDlgConfirmText = null;

	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Drawable mListDiv;

	private Cursor mItemCursor;
	private ArrayList<HistoryItem> mItems;

	private HistoryDBAdapter mHistoryDBAdapter;
	private FragmentActivity mActivity;
	private TaxiApp app;
	
	public EditUserLocListRec(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mListDiv = ctx.getResources().getDrawable(R.drawable.line_listbg);
		mItems = new ArrayList<HistoryItem>();
	}

	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	@Override
	public void viewActive(int subId) {
		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();
		
		ITmcView itv = (ITmcView) mCtx.get();
		View view = Layoutset.SettingUserLocListRecList(mActivity);
		mActivity.setContentView(view);

		mSaveReady = true;

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.subFunc1, true);
		setClickListener(R.id.subFunc3, true);

		// A fresh list on each activation keeps repeated viewActive calls from duplicating rows.
		mItems = new ArrayList<HistoryItem>();
		mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
		// Closes any cursor left from an earlier activation before a new one is opened.
		if (mItemCursor != null)
			mItemCursor.close();
		mItemCursor = mHistoryDBAdapter.getAllHistoryItemsCursor();

		if (mItemCursor .moveToFirst()) {
			do {
				HistoryItem item = HistoryDBAdapter.getHistoryItem(mItemCursor);
				Log.i("workid",item.mWorkId);
				// Inserting at 0 reverses cursor order, so rows h1, h2, h3 become [h3, h2, h1].
				mItems.add(0, item);
			} while (mItemCursor.moveToNext());
		}

		// All data is now copied into mItems, so the cursor and database can be closed before the
		// list is shown.
		mItemCursor.close();
		mHistoryDBAdapter.close();
		
		HistoryRecAdapter mItemAdapter = new HistoryRecAdapter(
				mCtx.get(), mItems);
		
		ListView lv = UiHelper.initListView(mActivity, null, mListDiv, mItemAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips the blank padding rows; with one record, four rows are shown and taps on
				// rows 1 to 3 do nothing.
				if (position < 0 || position >= mItems.size())
					return;
				// Hands the selected record to the next screen through the shared application
				// object.
				app.historyItem = mItems.get(position);
				mStackHost.uiReplace(new EditUserLocRecEdit(mActivity, mPrefs.get(),
						mStackHost));				
			}
		});
		
		TabCount.setIndispatchCnt(mActivity, app);	
		TabCount.setOnCarCnt(mActivity, app);  
		TabCount.setHistoryCnt(mActivity, app);  
	}

	@Override
	public void viewSave() {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();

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
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		FragmentActivity activity = mCtx.get();

		// Cancelled results are only logged. A contact is read only for request code 6 with
		// RESULT_OK and a non-null intent, and validation starts only if a contact was obtained.
		if (resultCode == Activity.RESULT_CANCELED) {
			L.msg("action " + requestCode + " is canceled\n");
		} else if (requestCode == 6
				&& intent != null && resultCode == Activity.RESULT_OK) {
			mContactInfo = UiHelper.getContact(activity, intent);
			if (mContactInfo != null) {
				doValidate();
			}
		}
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

		case R.id.subFunc1:
			mStackHost.uiReplace(new EditUserLocList(activity, mPrefs.get(),
					mStackHost));
			break;

		case R.id.subFunc3:
			mStackHost.uiReplace(new EditUserLocEntry(activity, mPrefs.get(),
					mStackHost));
			break;
		}
	}

	/**
	 * Adapter over the history list that always shows at least four rows; positions past the data
	 * are blank rows.
	 */
	class HistoryRecAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HistoryItem> list;
		private int cnt;
		
		public HistoryRecAdapter(Context context, ArrayList<HistoryItem> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// cnt is refreshed on every call; with 2 records, getCount returns 4.
			cnt = list.size();
			// always display at least 4 rows
			return cnt >= 4 ? cnt : 4;
		}

		@Override
		public HistoryItem getItem(int pos) {
			// Padding positions return null.
			return pos >= list.size() ? null : list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			// A new row is inflated only when there is no view to recycle, and its child views are
			// cached in the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_user_local_history_item, null);
				viewTag = new ViewTag((TextView) convertView.findViewById(R.id.hiWhen), 
						(TextView) convertView.findViewById(R.id.hiAddr), 
						(TextView) convertView.findViewById(R.id.hiGroup),
						(ImageView) convertView.findViewById(R.id.hiOp));
				convertView.setTag(viewTag);
				
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}

			// A recycled view may still hold an earlier record, so padding rows clear every field
			// and hide the icon.
			if (position > list.size() - 1) {
				viewTag.hiAddr.setText("");				
				viewTag.hiWhen.setText("");
				viewTag.hiGroup.setText("");
				viewTag.hiOp.setVisibility(View.INVISIBLE);
			} else {
				HistoryItem item = list.get(position);
				// set data
				viewTag.hiAddr.setText(item.mAddr);
				viewTag.hiWhen.setText(HistoryItem.trDateFormat(item.mCreated));

				String carGroup = "";
				// Maps the car group code to a display label; any code other than these two gets
				// the third label.
				if(item.mCarGroup.equals("B002")) {
					carGroup = "大都會衛星 ";
				}else if(item.mCarGroup.equals("B006")) {
					carGroup = "優良衛星 ";
				}else{
					carGroup = "貴賓計程車 ";
				}
				viewTag.hiGroup.setText(carGroup);
				viewTag.hiOp.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		
	    /**
	     * Caches one row's child views so getView does not look them up again.
	     */
	    private class ViewTag {
	        private TextView hiWhen;
	        private TextView hiAddr;
	        private TextView hiGroup; 
	        private ImageView hiOp;	        

	        public ViewTag(TextView hiWhen, TextView hiAddr, 
	        		TextView hiGroup, ImageView hiOp) {
	            this.hiWhen = hiWhen;
	            this.hiAddr = hiAddr;
	            this.hiGroup = hiGroup;
	            this.hiOp = hiOp;
	        }
	    }
	}
	
	/**
	 * Runs only if the host shows the progress dialog. It stores the contact on app.mTmp and
	 * serializes its info to JSON. If serialization throws, bundleData stays null and the command
	 * is still sent.
	 */
	private void doValidate() {
		ITmcView itv = (ITmcView) mCtx.get();
		if (itv.evtTmcShowProgressDialog("正在查詢地址座標中", "請稍候...")) {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			app.mTmp.mContactInfo = mContactInfo;

			String bundleData = null;

			try {
				bundleData = TaskApiValidate.paramToJsonString(
						app.webService, mContactInfo.mInfo);
			} catch (Exception e) { }

			// Packs the JSON with "request" and "validate" and passes it to TaxiService as a
			// command.
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(bundleData, "request", "validate"));
		}
	}
}
