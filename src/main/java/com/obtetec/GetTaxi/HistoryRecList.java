/*
 * Shows the ride history as a list inside the shared pay-main layout and opens the driver comment
 * screen for a chosen record. viewActive builds the views, fills the list from the history
 * database and refreshes the tab counters. If the pay database returns a record from
 * getRidecepAndNotWrite, it then jumps straight to the comment screen for that record's work id. A
 * row click and that jump both store the chosen record in the application's historyItem field
 * before pushing HistoryRecDriverComment onto the stack host. viewSave and viewClose drop the view
 * references.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryRecList extends CommonUI {
    private FragmentActivity mActivity;
    /**
     * Weak reference to the hosting activity; every method reads it, so after viewClose sets it to
     * null none of them can run again.
     */
    private WeakReference<FragmentActivity> mCtx;
    private LayoutInflater layoutInflater;
    private View child;
    private FrameLayout frameLayout;
    private TextView mainTitle;
    private ListView history_res_list;
    private Button btnBack;
    private HistoryDBAdapter mHistoryDBAdapter;
    private Cursor mItemCursor;
    /**
     * Records in display order; ItemClick indexes this list by row position, so it must stay the
     * same list the adapter was built on.
     */
    private ArrayList<HistoryItem> mItems;
    private WeakReference<SharedPreferences> mPrefs;
    private IStackHost mStackHost;

    public HistoryRecList(FragmentActivity ctx, SharedPreferences pref, IStackHost host) {
        mCtx = new WeakReference<FragmentActivity>(ctx);
        mPrefs = new WeakReference<SharedPreferences>(pref);
        mStackHost = host;
    }

    /**
     * The hosting activity must implement ITmcView. The back button switches to the SETTING view,
     * passing -1 as the destination.
     */
    public void onClick(View v) {
        final Activity activity = mCtx.get();

        final ITmcView itv = (ITmcView) activity;

        switch (v.getId()) {
            case R.id.btnBack:
                itv.evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1);
                break;
            default:
                break;
        }
    }

    public void viewActive(int id) {
        // findView must run first because setListener attaches to btnBack and the list view that
        // it creates.
        findView();
        setListener();

        FragmentActivity activity = mCtx.get();
        final TaxiApp app = (TaxiApp) activity.getApplicationContext();

        TabCount.setIndispatchCnt(activity, app);
        TabCount.setOnCarCnt(activity, app);
        TabCount.setHistoryCnt(activity, app);

        // The pay database is opened only for this one query and closed at once.
        PayDB db = new PayDB(activity);
        db.open();
        RidecepBean polist = db.getRidecepAndNotWrite();
        db.close();

        // The list is already built underneath, so the comment screen is pushed on top of it.
        if (polist != null) {
            goDriverComment(app, polist.getWorkId());
        }

    }

    /**
     * Looks up the record by work id in a freshly reopened history database and stores it in the
     * application's historyItem field before pushing the comment screen. It uses mActivity, so it
     * depends on findView having run earlier in viewActive.
     */
    private void goDriverComment(final TaxiApp app, final String workid) {
        Log.i("goDriverComment", "goDriverComment=" + workid);
        ITmcView itv = (ITmcView) mCtx.get();
        mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
        if (mItemCursor != null) {
            mItemCursor.close();
        }

        app.historyItem = mHistoryDBAdapter.getHistoryItem(workid);
        mStackHost.uiPush(new HistoryRecDriverComment(mActivity, mPrefs.get(), mStackHost));

    }

    /**
     * Replaces the activity's whole content with the pay-main layout, then inflates the history
     * list into its frame. setCurrentViews runs last because it needs history_res_list.
     */
    private void findView() {
        mActivity = mCtx.get();

        View view = Layoutset.setPayMain(mActivity);
        mActivity.setContentView(view);

        btnBack = (Button) mActivity.findViewById(R.id.btnBack);
        btnBack.setBackgroundResource(R.drawable.btn_gohome);

        mainTitle = (TextView) mActivity.findViewById(R.id.mainTitle);
        mainTitle.setText("選紀錄編輯與評分");

        frameLayout = (FrameLayout) mActivity.findViewById(R.id.frameLayout);
        layoutInflater = LayoutInflater.from(mActivity);

        child = layoutInflater.inflate(R.layout.history_rec_list, null);
        frameLayout.addView(child);

        history_res_list = (ListView) child.findViewById(R.id.history_rec_list);

        setCurrentViews();
    }

    /**
     * Copies every history row into mItems and then closes both the cursor and the database
     * adapter, so the list adapter works only from memory.
     */
    private void setCurrentViews() {
        final Activity activity = mCtx.get();
        final TaxiApp app = (TaxiApp) activity.getApplicationContext();
        final ITmcView itv = (ITmcView) mCtx.get();

        mItems = new ArrayList<HistoryItem>();
        mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
        if (mItemCursor != null) {
            mItemCursor.close();
        }
        mItemCursor = mHistoryDBAdapter.getAllHistoryItemsCursorOrderByWhen();
        if (mItemCursor.moveToFirst()) {
            do {
                HistoryItem historyItem = HistoryDBAdapter.getHistoryItem(mItemCursor);
                Log.i("workid", historyItem.mWorkId);
                // Inserting at index 0 reverses the cursor order: rows read as A, B, C become the
                // list C, B, A.
                mItems.add(0, historyItem);

            } while (mItemCursor.moveToNext());

        }
        mItemCursor.close();
        mHistoryDBAdapter.close();

        HistoryRecAdapter adapter = new HistoryRecAdapter(mCtx.get(), mItems);

        history_res_list.setAdapter(adapter);
    }

    private void setListener() {
        btnBack.setOnClickListener(this);

        history_res_list.setOnItemClickListener(ItemClick);
    }

    /**
     * The row position maps straight into mItems because the adapter shows that same list without
     * reordering it.
     */
    private AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Activity activity = mCtx.get();
            final TaxiApp app = (TaxiApp) activity.getApplicationContext();
            app.historyItem = mItems.get(position);
            mStackHost.uiPush(new HistoryRecDriverComment(activity, mPrefs.get(), mStackHost));
        }
    };

    /**
     * Clears the view and data references but keeps mCtx, mPrefs and mStackHost, so a later
     * viewActive can rebuild everything.
     */
    @Override
    public void viewSave() {
        mActivity = null;
        layoutInflater = null;
        child = null;
        frameLayout = null;
        mainTitle = null;
        history_res_list = null;
        btnBack = null;
        mHistoryDBAdapter = null;
        mItemCursor = null;
        mItems = null;
    }

    /**
     * Also clears mCtx, which ends this screen's use.
     */
    @Override
    public void viewClose() {
        mCtx = null;
        mActivity = null;
        layoutInflater = null;
        child = null;
        frameLayout = null;
        mainTitle = null;
        history_res_list = null;
        btnBack = null;
        mHistoryDBAdapter = null;
        mItemCursor = null;
        mItems = null;
    }

    /**
     * Holds the caller's list by reference, not a copy, so it shows whatever mItems contains.
     */
    class HistoryRecAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<HistoryItem> list;

        public HistoryRecAdapter(Context context, ArrayList<HistoryItem> mItems) {
            mInflater = LayoutInflater.from(context);
            list = mItems;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Row ids are simply positions.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when possible; the ViewTag stored on a row caches its two text views
         * so findViewById runs only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dispatch_hist_item, null);
                viewTag = new ViewTag((TextView) convertView.findViewById(R.id.hiWhen),
                        (TextView) convertView.findViewById(R.id.hiAddr));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }
            HistoryItem item = list.get(position);
            // Cancelled jobs get the suffix " (已取消)" after the address.
            viewTag.hiAddr.setText(item.mFlag == HistoryItem.JOB_CANCELLED ? item.mAddr + " (已取消)" : item.mAddr);
            viewTag.hiWhen.setText(HistoryItem.trDateFormat(item.mCreated));
            return convertView;
        }

        private class ViewTag {
            private TextView hiWhen, hiAddr;

            public ViewTag(TextView hiWhen, TextView hiAddr) {
                this.hiWhen = hiWhen;
                this.hiAddr = hiAddr;
            }
        }
    }
}
