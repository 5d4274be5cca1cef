/*
 * Lets the user edit or delete the ride record held in TaxiApp.historyItem in the local history
 * database. viewActive inflates the layout, binds the clickable views to onClick, and then copies
 * the record's time, addresses, driver, cost and memo into the views. Update and delete both fetch
 * a HistoryDBAdapter from the host activity, report the result in a dialog, and pop the screen
 * only on success. The driver-comment and add rows replace this screen on the stack host.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.Util.JDialog;

import java.lang.ref.WeakReference;

public class HistoryRecEdit extends CommonUI
{

	private Activity a;

	private WeakReference<Activity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private Button btnBack;
	private TextView mainTitle;
	private TextView btnCommentBack;
	private LinearLayout driver_comm;
	private LinearLayout comm_add;
	private TextView btnDelComment;
	private TextView btnUpdateComment;

	/**
	 * The ride being shown and edited; its _id is the key for both update and delete.
	 */
	private HistoryItem item;
	
	private HistoryDBAdapter mHistoryDBAdapter;
	
	/**
	 * These edit fields are found in init, not in findView. doUpdateRec reads them, so init must
	 * have reached them without an exception.
	 */
	private EditText tvArrivalAddr;
	private EditText tvCost;
	private EditText tvMemo;
	
	@Override
	public void onClick(View v)
	{
		Activity a = mCtx.get();
		switch (v.getId())
		{
			case R.id.btnBack:
				mStackHost.uiPop();
				break;
			case R.id.driver_comm:

				mStackHost.uiReplace(new HistoryRecDriverComment(a, mPrefs.get(),
						mStackHost));
				break;

			case R.id.comm_add:

				mStackHost.uiReplace(new HistoryRecCommonAdd(a, mPrefs.get(),
						mStackHost));
				break;

			case R.id.btnCommentBack:
				mStackHost.uiPop();
				break;

			case R.id.btnUpdateComment:

				// The update runs only if checkField finds at least one of the three fields
				// non-empty.
				if ( checkField(tvArrivalAddr,  tvCost,  tvMemo, "至少輸入一個項目") )
					doUpdateRec();	
				break;

			case R.id.btnDelComment:
				doDelRec();	
				break;
		}
	}

	public HistoryRecEdit(Activity context, SharedPreferences prefs,
			IStackHost stackHost)
	{
		mCtx = new WeakReference<Activity>(context);
		mPrefs = new WeakReference<SharedPreferences>(prefs);
		mStackHost = stackHost;
	}

	@Override
	public void viewActive(int id)
	{
		findView();
		
		setListener();
		
		init();	
	}
	
	private void init ()
	{
		// init uses a local activity. The field a, which doUpdateRec passes to its dialog, is set
		// in findView.
		Activity a = mCtx.get();
		TaxiApp app = (TaxiApp)a.getApplicationContext();
		
		item = app.historyItem;

		
		try{
			TextView tvAddr = (TextView)a.findViewById(R.id.tvHistoryTime);
			tvAddr.setText(item.getCreatedInString());

			tvAddr = (TextView)a.findViewById(R.id.tvHistoryAddr);
			tvAddr.setText( item.mAddr);
			
			tvAddr = (TextView)a.findViewById(R.id.tvDispatchDesc);
			tvAddr.setText( item.mAddrDesc);
			
			String str;
			if ( item.mCarGroup.equals("B002"))
				str = "大都會衛星" + " " + item.mCarNo;
			else if ( item.mCarGroup.equals("B006"))
				str = "優良衛星" + " " + item.mCarNo;
			else
				str = item.mCarGroup + " " + item.mCarNo;
			tvAddr = (TextView)a.findViewById(R.id.tvDriver);
			tvAddr.setText(str);

			tvArrivalAddr = (EditText)a.findViewById(R.id.tvArrivalAddr);
			tvArrivalAddr.setText( item.mArrivalAddr);

			// a negative cost means no cost was recorded
			String costStr;
			if ( item.mCost < 0 )
				costStr = "";
			else
				costStr = String.valueOf(item.mCost);
			tvCost = (EditText)a.findViewById(R.id.tvCost);
			tvCost.setText( costStr );
	
			tvMemo = (EditText)a.findViewById(R.id.tvMemo);
			tvMemo.setText( item.mMemo);
			
		}
		catch (Exception e){
		}

		
	}

	private void findView()
	{
		a = mCtx.get();
		
		View view = Layoutset.setCommentMain(a);
		a.setContentView(view);

		btnBack =  (Button) a.findViewById(R.id.btnBack);
		mainTitle = (TextView) a.findViewById(R.id.mainTitle);
		mainTitle.setText("搭車紀錄與評比");
		
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		
		layoutInflater = LayoutInflater.from(a);
		child = layoutInflater.inflate(R.layout.history_rec_edit, null);
		frameLayout.addView(child);

		driver_comm = (LinearLayout)child.findViewById(R.id.driver_comm);
		comm_add = (LinearLayout) child.findViewById(R.id.comm_add);
		btnDelComment = (TextView)child.findViewById(R.id.btnDelComment);
		btnUpdateComment = (TextView)child.findViewById(R.id.btnUpdateComment);
		btnCommentBack = (TextView)child.findViewById(R.id.btnCommentBack);
	}

	private void setListener()
	{
		btnBack.setOnClickListener(this);
		driver_comm.setOnClickListener(this);
		comm_add.setOnClickListener(this);
		btnDelComment.setOnClickListener(this);
		btnUpdateComment.setOnClickListener(this);	
		btnCommentBack.setOnClickListener(this);
	}
	
	private void doDelRec()
	{
		ITmcView itv = (ITmcView) mCtx.get();
		Activity a = mCtx.get();
		
		// The adapter is fetched from the host on each call. removeItem's result decides between
		// popping after a success dialog and staying after a failure dialog.
		mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
		if ( mHistoryDBAdapter.removeItem(item._id) )
		{
			JDialog.showMessage(a, "提示訊息", "搭車紀錄刪除成功");
			mStackHost.uiPop();
		}
		else
			JDialog.showMessage(a, "提示訊息", "搭車紀錄刪除失敗");
	}
	
	private void doUpdateRec()
	{
		ITmcView itv = (ITmcView) mCtx.get();
		
		mHistoryDBAdapter = itv.evtTmcViewReopenHistoryDb();
		// Values are trimmed, and an empty cost is written as 0. For example, " 150 " saves 150
		// and "" saves 0, so a record first shown with no cost comes back showing 0.
		if ( mHistoryDBAdapter.updateItem(item._id, 
										  tvArrivalAddr.getText().toString().trim(), 
										  (tvCost.getText().toString().trim().length() == 0) ? 0 :
										  Integer.parseInt(tvCost.getText().toString().trim()),
										  tvMemo.getText().toString().trim()) )
		{
			JDialog.showMessage(a, "提示訊息", "搭車紀錄更新成功");
			mStackHost.uiPop();
		}
		else
			JDialog.showMessage(a, "提示訊息", "搭車紀錄更新失敗");
	}
	
	/**
	 * Fields are checked in order, and the method returns true as soon as one has text. Only when
	 * all three are empty does it show msg and return false. Spaces count as text here, although
	 * doUpdateRec trims them.
	 */
	private boolean checkField(EditText edText1, EditText edText2, EditText edText3, String msg){
		boolean result= false;
		
		if ( edText1.getText().length() != 0)
			result = true;
		else if ( edText2.getText().length() != 0)
			result = true;
		else if ( edText3.getText().length() != 0)
			result = true;

		if (!result)
			JDialog.showMessage(mCtx.get(), "提示訊息", msg);

		return result;
	}
	
	@Override
	public void viewSave()
	{
		// viewSave drops the view references and item but keeps mCtx, the adapter and the edit
		// fields. viewActive rebuilds all views and reloads item from TaxiApp.
		this.a = null;
		layoutInflater = null;
		child = null;
		frameLayout  = null;
		mainTitle  = null;
		btnBack  = null;
		driver_comm  = null;
		comm_add = null;
		item = null;
		
	}

	@Override
	public void viewClose()
	{
		// Besides the view references, this also drops the activity reference and the database
		// adapter.
		mCtx = null;
		this.a = null;
		layoutInflater = null;
		child = null;
		frameLayout  = null;
		mainTitle  = null;
		btnBack  = null;
		driver_comm  = null;
		comm_add = null;
		item = null;
		mHistoryDBAdapter = null;
		
	}
}
