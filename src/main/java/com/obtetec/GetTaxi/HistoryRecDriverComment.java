/*
 * Shows the driver-rating screen for the ride held in TaxiApp.historyItem and submits the chosen
 * ratings and comment. viewActive runs findView, setListener and init in that order, because each
 * step uses the views the step before it set up. onClick sends back buttons to a pay-record check,
 * sends the add and edit rows to other screens on the stack host, and on submit reads both rating
 * groups and the comment text before doComment packs them into a request. viewSave and viewClose
 * both allow dispatch use again when no pay work ids remain.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.TaskApiComment;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

public class HistoryRecDriverComment extends CommonUI
{

	private Activity a;
	private TaxiApp app;

	private WeakReference<Activity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private Button btnBack;
	private TextView mainTitle;
	private TextView btnCommentBack;
	private LinearLayout comm_add;
	private LinearLayout rec_edit;
	private TextView btnUpdateComment;

	/**
	 * The ride being rated, copied from TaxiApp.historyItem in init. onClick reads its work id, so
	 * init must have run first.
	 */
	private HistoryItem item;
	
	@Override
	public void onClick(View v)
	{
		// This assumes the activity's application is a TaxiApp and the activity implements
		// ITmcView; if not, either cast throws.
		app = (TaxiApp) mCtx.get().getApplicationContext();

		Activity a = mCtx.get();
		ITmcView itv = (ITmcView) a;

		switch (v.getId())
		{

			case R.id.btnCommentBack:
			case R.id.btnBack:
				// Both back buttons look up this ride's pay record. If the comment state is "N",
				// the host switches to the SETTING view instead of popping; any other state pops.
				// If the lookup throws, including when a null record fails on getCommentState, the
				// screen also pops.
				try{
					PayDB db = new PayDB(a);
					db.open();
					RidecepBean ridecepBean = db.getRidecepBeanByWorkId(item.mWorkId);
					db.close();
					if ("N".equals(ridecepBean.getCommentState())){
						itv.evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1); 
					} else {
						mStackHost.uiPop();
					}
					
				}catch(Exception e){
					mStackHost.uiPop();
				}
				
				
				
				break;

			case R.id.comm_add:

				mStackHost.uiReplace(new HistoryRecCommonAdd(a, mPrefs.get(),
						mStackHost));
				break;

				
			case R.id.rec_edit:

				mStackHost.uiReplace(new HistoryRecEdit(a, mPrefs.get(),
						mStackHost));
				break;
				
			case R.id.btnUpdateComment:
				try
				{
					L.msg("btnUpdateComment pressed\n");
					
					RadioGroup r = (RadioGroup) a.findViewById(R.id.btnRate);
					RadioGroup rc = (RadioGroup) a.findViewById(R.id.btnRateCar);
					
					// getCheckedRadioButtonId gives -1 when nothing in the group is checked, and
					// the switches below leave -1 as it is. For example, checking btnRate3 and
					// nothing in the car group gives i 3 and ic -1.
					int i = r.getCheckedRadioButtonId();
					int ic = rc.getCheckedRadioButtonId();
					
					L.msg("i " + i + ", ic " + ic + "\n");
					switch (i){
						case R.id.btnRate1: i = 1; break;
						case R.id.btnRate2: i = 2; break;
						case R.id.btnRate3: i = 3; break;
						case R.id.btnRate4: i = 4; break;
						case R.id.btnRate5: i = 5; break;
						case R.id.btnRate6: i = 6; break;
					}
					switch (ic){
						case R.id.btnRateCar1: ic = 1; break;
						case R.id.btnRateCar2: ic = 2; break;
						case R.id.btnRateCar3: ic = 3; break;
						case R.id.btnRateCar4: ic = 4; break;
						case R.id.btnRateCar5: ic = 5; break;
						case R.id.btnRateCar6: ic = 6; break;
					}
					
					L.msg("i " + i + ", ic " + ic + "\n");
					EditText e = (EditText) a.findViewById(R.id.edDriverComment);
					String c = e.getText().toString();
					L.msg("comment " + c + "\n");
					// -1 means no radio button checked
					if ( i == -1 && ic == -1 && c.length() == 0){
						itv.evtTmcShowInfoDialog("\n請至少選一項評分或填入建議\n");
					} else {
						doComment(item.mWorkId, i, ic, c);
					}
				}
				catch (Exception e)
				{
					// Any failure while reading the form, such as a view that can't be found,
					// closes this screen instead of sending.
					mStackHost.uiPop();
				}
				break;
		}
	}

	/**
	 * The activity and preferences are held weakly, so this stacked screen does not keep them
	 * alive. Nothing is built until viewActive runs.
	 */
	public HistoryRecDriverComment(Activity context, SharedPreferences prefs,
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
	
	private void init (){
		a = mCtx.get();
		app = (TaxiApp)a.getApplicationContext();
		
		try{
			item = app.historyItem;

			TextView tvAddr = (TextView)a.findViewById(R.id.tvHistoryTime);
			tvAddr.setText(item.getCreatedInString());

			tvAddr = (TextView)a.findViewById(R.id.tvHistoryAddr);
			tvAddr.setText( item.mAddr);

			String str;
			// Two group codes get a fixed display name before the car number. Any other group is
			// shown by its raw code, so group X with car 123 shows "X 123".
			if ( item.mCarGroup.equals("B002"))
				str = "大都會衛星" + " " + item.mCarNo;
			else if ( item.mCarGroup.equals("B006"))
				str = "優良衛星" + " " + item.mCarNo;
			else
				str = item.mCarGroup + " " + item.mCarNo;
			tvAddr = (TextView)a.findViewById(R.id.tvDriver);
			tvAddr.setText(str);

			EditText et = ((EditText) a.findViewById(R.id.edDriverComment));
			et.setText("");

		}
		catch (Exception e){
			e.fillInStackTrace();
			Log.i("", e.getMessage());
		}

		
	}

	private void findView()
	{
		a = mCtx.get();
		
		// This replaces the activity's whole content with the shared comment frame, then inflates
		// this screen's body into frameLayout. That is why the clickable rows are looked up in
		// child.
		View view = Layoutset.setCommentMain(a);
		a.setContentView(view);

		btnBack =  (Button) a.findViewById(R.id.btnBack);
		mainTitle = (TextView) a.findViewById(R.id.mainTitle);
		mainTitle.setText("搭車紀錄與評比");
		
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		
		layoutInflater = LayoutInflater.from(a);
		child = layoutInflater.inflate(R.layout.history_rec_driver_comment, null);
		frameLayout.addView(child);

		comm_add = (LinearLayout) child.findViewById(R.id.comm_add);
		rec_edit = (LinearLayout)child.findViewById(R.id.rec_edit);	
		btnUpdateComment = (TextView)child.findViewById(R.id.btnUpdateComment);
		btnCommentBack = (TextView)child.findViewById(R.id.btnCommentBack);
	}

	private void setListener()
	{
		btnBack.setOnClickListener(this);
		
		comm_add.setOnClickListener(this);
		rec_edit.setOnClickListener(this);
		btnUpdateComment.setOnClickListener(this);	
		btnCommentBack.setOnClickListener(this);
	}
	
	private void doComment (String workId, int rate, int rateCar, String comment)
	{
		// The request is sent only when the host agrees to show the progress dialog; a false
		// return drops the submission. The work id is stored on TaxiApp before packing, and the
		// JSON goes to TaxiService as the "request" entry of a "comment2" command.
		if( ((ITmcView)mCtx.get()).evtTmcShowProgressDialog("資料送出中", "請稍候...")){
			TaxiApp app = (TaxiApp)mCtx.get().getApplicationContext();
			app.workId = workId;
	
			String request = null;
	
			try
			{
				request = TaskApiComment.paramToJsonString(app.webService,
							app.workId, rate, rateCar,comment);
			}
			catch (Exception e)
			{
			}
	
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(request, "request",
							"comment2"));
		
		}
	}
	
	@Override
	public void viewSave()
	{
		app = (TaxiApp)mCtx.get().getApplicationContext();
		a = mCtx.get();
		
		PayDB db = new PayDB(a);
		db.open();

		// When PayDB holds no work ids, dispatch use is allowed again both in memory and in the
		// PickTeam preferences, so the flag also persists on disk.
		if (db.getWorkIdList().size() == 0){
			app.mInDispatchBean.mAllowUse = true;
			a.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
			.putBoolean("allowUse", true).commit();
		}
		db.close();
		this.a = null;
		layoutInflater = null;
		child = null;
		frameLayout  = null;
		mainTitle  = null;
		btnBack  = null;
		comm_add = null;
		rec_edit = null;
		btnUpdateComment = null;
		btnCommentBack = null;
		

	}

	@Override
	public void viewClose()
	{
		app = (TaxiApp)mCtx.get().getApplicationContext();
		// Unlike viewSave, this also clears the dispatch bean's temporary work id, and it drops
		// mCtx along with the view references.
		app.mInDispatchBean.tmpWorkid = null;
		a = mCtx.get();
		
		PayDB db = new PayDB(a);
		db.open();

		if (db.getWorkIdList().size() == 0){
			app.mInDispatchBean.mAllowUse = true;
			a.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
			.putBoolean("allowUse", true).commit();
		}
		db.close();
		mCtx = null;
		a = null;
		layoutInflater = null;
		child = null;
		frameLayout  = null;
		mainTitle  = null;
		btnBack  = null;
		comm_add = null;
		rec_edit = null;
		btnUpdateComment = null;
		btnCommentBack = null;

	}
}
