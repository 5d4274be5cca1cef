/*
 * Shows one saved trip record from app.historyItem: its time, address, description and driver. It
 * also offers links to rate the driver and edit the record. viewActive sets the activity's content
 * to a comment frame, inflates the record panel into it, wires the click handlers and then fills
 * in the texts. The update button opens a dialog that asks for a name and saves the record's
 * address under it in the user location database, which it gets from the activity through
 * ITmcView. A toast then reports the result.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.ws.TaskApiValidate;

import java.lang.ref.WeakReference;

public class HistoryRecCommonAdd extends CommonUI
{
    /**
     * The host activity must also implement ITmcView, because the dialog and the validate path
     * cast it to that interface.
     */
    private WeakReference<Activity> mCtx;
    private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	
	private Activity activity;
	
	private LayoutInflater layoutInflater;
	
	private AlertDialog mDlgConfirmText;
	private View mDlgViewConfirmText;
	
	private ContactInfo mContactInfo;
	
	private HistoryItem item;
	
	private View 		  child;
	
	private FrameLayout   frameLayout;
	private TextView 	  mainTitle;
	private Button		  btnBack;
	private LinearLayout  rec_edit;
	private LinearLayout  driver_comm;
	private TextView	  btnUpdateCommon,btnCommentBack;
	
	public HistoryRecCommonAdd(Activity ctx, SharedPreferences pref, IStackHost stack)
	{
		mCtx = new WeakReference<Activity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}
		
	/**
	 * driver_comm and rec_edit replace this screen through uiReplace, passing the same prefs and
	 * stack host along. Both back buttons pop this screen.
	 */
	@Override
	public void onClick(View view)
	{
		Activity a = mCtx.get();
		switch (view.getId())
		{
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		
		case R.id.driver_comm:
			mStackHost.uiReplace(new HistoryRecDriverComment(a, mPrefs.get(), mStackHost));
			break;
		case R.id.rec_edit:
			mStackHost.uiReplace(new HistoryRecEdit(a, mPrefs.get(), mStackHost));
			break;
		case R.id.btnCommentBack:
			mStackHost.uiPop();
			break;
		case R.id.btnUpdateCommon:
			showConfirmDialog(); 
			break;
		default:
			break;
		}
	}
	
	@Override
	public void viewActive(int subId)
	{
		// Order matters: setListener uses the views that findView looks up, and init reads ids
		// from the content view that findView installs.
		findView();
		setListener();
		init();
	}
	
	/**
	 * Any exception, such as a null historyItem, is swallowed and leaves the fields as the layout
	 * has them. Two fixed group codes map to fixed labels. Any other group shows the group and the
	 * car number, so group "C1" with car "123" gives "C1 123".
	 */
	private void init()
	{
		Activity a = mCtx.get();
		TaxiApp app = (TaxiApp)a.getApplicationContext();
		item = app.historyItem;
		try
		{
			((TextView)a.findViewById(R.id.tvHistoryTime)).setText(item.getCreatedInString());
			((TextView)a.findViewById(R.id.tvHistoryAddr)).setText(item.mAddr);
			((TextView)a.findViewById(R.id.address_info)).setText(item.mAddrDesc);
			String s;
			if(item.mCarGroup.equals("B002")) 
				s = "大都會衛星 ";
	        else if(item.mCarGroup.equals("B006"))
	        	s = "優良衛星 ";
	        else
	        	s =  item.mCarGroup + " " + item.mCarNo;
			((TextView)a.findViewById(R.id.tvDriver)).setText(s);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * The title and back button are looked up in the activity, while the four panel controls are
	 * looked up in the inflated child.
	 */
	private void findView()
	{
		
		activity = mCtx.get();
		View v = Layoutset.setCommentMain(activity);
		
		activity.setContentView(v);
		btnBack = (Button)activity.findViewById(R.id.btnBack);
		
		mainTitle = (TextView)activity.findViewById(R.id.mainTitle);
		mainTitle.setText("搭車紀錄與評比");
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		child = layoutInflater.inflate(R.layout.history_rec_commonadd, null);
		frameLayout.addView(child);		
		
		driver_comm = (LinearLayout) child.findViewById(R.id.driver_comm);
		rec_edit = (LinearLayout) child.findViewById(R.id.rec_edit);
		btnUpdateCommon = (TextView) child.findViewById(R.id.btnUpdateCommon);
		btnCommentBack= (TextView) child.findViewById(R.id.btnCommentBack);
		
	}
	
	private void setListener()
	{
		btnBack.setOnClickListener(this);
		driver_comm.setOnClickListener(this);
		rec_edit.setOnClickListener(this);
		btnUpdateCommon.setOnClickListener(this);
		btnCommentBack.setOnClickListener(this);
	}
	
	/**
	 * Reuses the cached dialog while it exists. Each button dismisses the dialog and nulls the
	 * cached reference, so the next call builds a fresh dialog with an empty name field.
	 */
	private void showConfirmDialog()
	{
		if (mDlgConfirmText != null)
		{
			mDlgConfirmText.show();
		}		
		else
		{
			Activity a = mCtx.get();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(a);
			mDlgViewConfirmText = LayoutInflater.from(a).inflate(R.layout.confirm_text, null);
			dialogBuilder.setView(mDlgViewConfirmText);
			mDlgConfirmText = dialogBuilder.create();
			
			mDlgViewConfirmText.findViewById(R.id.btnCancel).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mDlgConfirmText != null)
							mDlgConfirmText.dismiss();
						mDlgConfirmText = null;						
					}
				}
			);
			
			((EditText)mDlgViewConfirmText.findViewById(R.id.edAddrName)).setText("");
			
			mDlgViewConfirmText.findViewById(R.id.btnUpdate).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mDlgConfirmText != null)
							mDlgConfirmText.dismiss();
						// mDlgViewConfirmText stays set, so the name typed in the dialog can still
						// be read after the dialog reference is dropped.
						mDlgConfirmText = null;
						
						try
						{
							ITmcView tmcView = (ITmcView)mCtx.get();
							UserLocDBAdapter mUserLocDBAdapter = tmcView.evtTmcViewReopenUserLocDb();
							// The save counts as a success when insertItem returns more than -1,
							// and each outcome shows its own toast. An exception, such as a null
							// item, is caught, and no toast is shown.
							tmcView.evtTmcShowToast(
								(mUserLocDBAdapter.insertItem(item.mAddr, item.mAddrDesc, ((EditText)mDlgViewConfirmText.findViewById(R.id.edAddrName)).getText().toString().trim(), item.mGroup) > -1 ? "已經加入" : "無法加入"));
						}
						catch (Exception e)
						{}
					}
				}
			);
			
			mDlgConfirmText.show();			
		}
	}
	
	/**
	 * Only proceeds when the activity agrees to show its progress dialog. It stores mContactInfo
	 * in app.mTmp and then sends a "validate" command. If building the JSON throws, a null
	 * jsonParam is still packed and sent.
	 */
	private void doValidate()
	{
		ITmcView view = (ITmcView)mCtx.get();		
		if (view.evtTmcShowProgressDialog("正在查詢地址座標中", "請稍候..."))
		{
			TaxiApp app = (TaxiApp)mCtx.get().getApplicationContext();
			app.mTmp.mContactInfo = mContactInfo;
			
			String	jsonParam = null;
			try
			{
				jsonParam = TaskApiValidate.paramToJsonString(app.webService, mContactInfo.mInfo);
			}
			catch (Exception e)
			{}
			
			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService.packCommandBundle(jsonParam, "request", "validate"));						
		}		
	}
	
	/**
	 * Drops only the view references; mCtx, item and the dialog stay, so a later viewActive can
	 * rebuild the screen. viewClose also drops mCtx.
	 */
	@Override
	public void viewSave()
	{
		activity = null;
		layoutInflater=null;
		child=null;
		frameLayout=null;
		mainTitle=null;
		btnBack=null;
		driver_comm=null;
		rec_edit=null;
		btnUpdateCommon=null;
		btnCommentBack =null;
	}
	
	@Override
	public void viewClose()
	{
		mCtx = null;
		activity = null;
		layoutInflater=null;
		child=null;
		frameLayout=null;
		mainTitle=null;
		btnBack=null;
		driver_comm=null;
		rec_edit=null;
		btnUpdateCommon=null;
		btnCommentBack =null;
	}
}
