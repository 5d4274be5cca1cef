/*
 * Manual dispatch-address entry screen on a UI stack. City/district and section are picked through
 * chooser dialogs, while road, lane, alley, number and description are typed. mCurAddr is the only
 * store and survives viewSave, so a later viewActive refills every field from it. Pressing
 * dispatch reads all text fields into mCurAddr and checks the generated address and road. It then
 * fills the shared DispatchInfo in app.mTmp and pushes a DispatchConfirm screen onto the same
 * stack host.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.GetTaxi.Data.Addr;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

/**
 * 手動叫車
 *
 */
public class DispatchEntry extends CommonUI{
	
	/**
	 * Each method calls get() without a null check, so the activity must still be alive when any
	 * method runs.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * True from viewActive until the first viewSave, which copies the text fields into mCurAddr
	 * once per activation.
	 */
	private boolean mSaveReady = false; 
	/**
	 * Holds chooser indices plus road, lane, alley, number and description; showAddrEntry indexes
	 * City.mCity and Addr.SEC_NAMES with its values, so they must stay in range.
	 */
	private MemberAddr mCurAddr;
	private InputFilter[] mTextFilters;
	private Drawable mShortDiv;
	/**
	 * Chooser dialogs live only while open; the dismiss listeners null these fields so the next
	 * tap builds new ones.
	 */
	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;
	
	public DispatchEntry(FragmentActivity ctx,SharedPreferences pref,IStackHost stack){
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		
		int[] colors = new int[3];
		colors[0] = Color.TRANSPARENT;
		colors[1] = Color.WHITE;
		colors[2] = Color.TRANSPARENT;
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		mShortDiv = gradient;
		
		mCurAddr = new MemberAddr();
		mTextFilters = UiHelper.getTextFilters();
	}

	final private void setLongClickListener(int rscId, boolean onOff)
    {
		Activity a = mCtx.get();
		
        ((ITmcView)((ITmcView) a)).evtTmcViewSetLongClickListener(rscId, onOff);
    }
	
    /**
     * The activity must implement ITmcView, or the cast throws a ClassCastException.
     */
    final private void setClickListener(int rscId, boolean onOff)
    {
		Activity a = mCtx.get();
        ((ITmcView)((ITmcView) a)).evtTmcViewSetClickListener(rscId, onOff);
    }   
    
    /**
     * Gaining focus acts as a click: the keyboard is hidden and onClick opens the city or section
     * chooser. Focus loss does nothing.
     */
    final private void setFocusListener(final int rscId, boolean onOff)
    {
		Activity a = mCtx.get();
        View rscView = (View)a.findViewById(rscId);
        if (!onOff) rscView.setOnFocusChangeListener(null);
        else rscView.setOnFocusChangeListener(
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                	if (hasFocus) {
                    	UiHelper.hideKeyboard((Activity)mCtx.get());
            			DispatchEntry.this.onClick(v);
            		}
                }
            }
        );        
    } 

    final private void requestFocus(final int rscId)
    {
		Activity a = mCtx.get();
        ((View)a.findViewById(rscId)).requestFocus();
    } 
    
	@Override
	public void viewActive(int subId) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());

		// The layout must be set before the listener and field lookups below, which search it.
		View view = Layoutset.DispatchEntry(a);
		a.setContentView(view);
		mSaveReady = true;
		
        setClickListener(R.id.btnBack, true);        
        setClickListener(R.id.btnClear, true);
        setClickListener(R.id.btnDispatch, true);        
        setFocusListener(R.id.edCity, true);
        // Section gets a focus listener here as well as city, so both fields open their choosers
        // on focus.
        setFocusListener(R.id.edSection, true);
        
        //更新上方叫車資訊列
        TabCount.setIndispatchCnt(a, app);
        TabCount.setOnCarCnt(a, app);
        TabCount.setHistoryCnt(a, app);
        
        // Refills every field from mCurAddr, restoring what was typed before the last viewSave.
        showAddrEntry(a);
	}

	/* (non-Javadoc)
	 * @see com.obtetec.GetTaxi.CommonUI#viewSave()
	 */
	@Override
	public void viewSave() {
		Activity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());

		// Open choosers are dismissed so none outlives the screen while it is covered.
		if (mDlgCity!=null) mDlgCity.dismiss();
		mDlgCity = null;
		if (mDlgSection!=null) mDlgSection.dismiss();
		mDlgSection = null;
		L.msg("mCurAddr %s\n", mCurAddr);
		if (mSaveReady) {
			mSaveReady = false;
			try {
				// Exceptions while reading the fields are swallowed so saving never fails.
				getAddrEntry(a);
			} catch (Exception e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.obtetec.GetTaxi.CommonUI#viewClose()
	 */
	@Override
	public void viewClose() {
		if (mTextFilters!=null) {
			// The filter array entries are cleared in place, and afterwards mCurAddr and
			// mStackHost are null, so the screen cannot be used again.
			for (int i=0; i<mTextFilters.length; i++) mTextFilters[i] = null;
		}
		mTextFilters = null;
		mCurAddr = null;
		mStackHost = null;
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		Bundle b = intent.getExtras();
		if(b==null)
			return false;
		String cmd = b.getString("_cmd");
		if(cmd==null)
			return false;

		return false;
	}

	@Override
	public void onClick(View v) {
		Activity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());

		switch (v.getId()) {
	    case R.id.edCity:
	    	showCityDialog();
	    	break;
	    case R.id.edSection:
	    	showSectionDialog();
	    	break;
	    case R.id.btnBack:
	    	mStackHost.uiPop();
	        break;
	    case R.id.btnClear:
	    	// empty() resets mCurAddr and showAddrEntry writes those reset values back into every
	    	// field.
	    	mCurAddr.empty();
	    	showAddrEntry(a);
	        break;
	    case R.id.btnDispatch:
	        // All text fields are read first so the checks and genAddress see the current input.
	        getAddrEntry(a);
	        confirmDispatchByEntry();
	        break;
		}
	}

	private void updateAddrCityDistrict(String city, String district, int cityPos, int districtPos) {
		((EditText)((Activity)mCtx.get()).findViewById(R.id.edCity)).setText(city + district);
		mCurAddr.mCity = cityPos;
		mCurAddr.mDistrict = districtPos;
	}
	private void updateAddrSection(int pos, String Section) {
		((EditText)((Activity)mCtx.get()).findViewById(R.id.edSection)).setText(Section);
		mCurAddr.mSection = pos;
	}

	/**
	 * Reuses an open chooser, otherwise builds one, shows it, then selects the stored indices. On
	 * dismiss, focus moves to edRoad and the choice is applied only when bSet is true.
	 */
	private void showCityDialog() {
		if(mDlgCity != null) {
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
			mDlgCity.show();
		}else{
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog, City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String city, String district, int posCity, int posDist, boolean bSet) {
					requestFocus(R.id.edRoad);
					mDlgCity = null;
					if (bSet) {
						updateAddrCityDistrict(city, district, posCity, posDist);
					}
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}
	
	private void showSectionDialog() {
		// Same pattern for sections; dismiss moves focus to edLane and stores the picked position.
		if(mDlgSection != null) {
			mDlgSection.setCurrentItem(mCurAddr.mSection);
			mDlgSection.show();
		}else{
			mDlgSection = new OneItemChooser(mCtx.get(), R.style.dialog, Addr.SEC_NAMES);
			mDlgSection.setCanceledOnTouchOutside(true);
			mDlgSection.setOnDismissListener(new OneItemChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String section, int pos, boolean bSet) {
					requestFocus(R.id.edLane);
					mDlgSection = null;
					if (bSet) {
						updateAddrSection(pos, section);
					}
				}
			});
			mDlgSection.show();
			mDlgSection.setCurrentItem(mCurAddr.mSection);
		}
	}

	private void getAddrEntry(Activity a)
	{
		mCurAddr.mRoad = ((EditText)a.findViewById(R.id.edRoad)).getText().toString().trim();
		mCurAddr.mLane = ((EditText)a.findViewById(R.id.edLane)).getText().toString().trim();
		// Alley and number go through setters rather than direct field writes, and showAddrEntry
		// reads them back through the matching getters.
		mCurAddr.setAlley(((EditText)a.findViewById(R.id.edAlley)).getText().toString().trim());
		mCurAddr.setNumber(((EditText)a.findViewById(R.id.edNumber)).getText().toString().trim());
		mCurAddr.mDescription = ((EditText)a.findViewById(R.id.edAddrDesc)).getText().toString().trim();
	}		
	
	private void showAddrEntry(Activity a) 
	{		
		((EditText)a.findViewById(R.id.edCity)).setText(City.mCity[mCurAddr.mCity].mName + City.mCity[mCurAddr.mCity].mDistrict[mCurAddr.mDistrict]);
		((EditText)a.findViewById(R.id.edRoad)).setText(mCurAddr.mRoad);
		((EditText)a.findViewById(R.id.edRoad)).setFilters(mTextFilters);
		((EditText)a.findViewById(R.id.edSection)).setText(Addr.SEC_NAMES[mCurAddr.mSection]);
		((EditText)a.findViewById(R.id.edLane)).setText(mCurAddr.mLane);
		((EditText)a.findViewById(R.id.edLane)).setFilters(mTextFilters);
		((TextView)a.findViewById(R.id.edAlley)).setText(mCurAddr.getAlley());
		((TextView)a.findViewById(R.id.edNumber)).setText(mCurAddr.getNumber());
		((EditText)a.findViewById(R.id.edAddrDesc)).setText(mCurAddr.mDescription);
		((EditText)a.findViewById(R.id.edAddrDesc)).setFilters(mTextFilters);
	}		
	
	private void confirmDispatchByEntry()
    {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp)a.getApplicationContext();
		
		DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		
		String address = mCurAddr.genAddress();
		
		// Both checks must pass: for example, a non-empty generated address with an empty road
		// still shows the error and stays.
		if(address.length() == 0 || mCurAddr.mRoad.length() == 0) 
		{
			((ITmcView)a).evtTmcShowInfoDialog("\n請輸入有效的地址\n");
			return;
		}

		// Stores address and description, takes the area list position from app.areaListPreferPos,
		// clears mCbAreaList and marks the method as entry. The address is also mirrored into
		// mOrgAddr and app.mTmp.mDispatchRoad.
		dispatchInfo.set(address, mCurAddr.mDescription);
		dispatchInfo.mAreaListPos = app.areaListPreferPos;
		dispatchInfo.mCbAreaList =false;
		dispatchInfo.mOrgAddr = address;
		dispatchInfo.mMethod="entry";
		app.mTmp.mDispatchRoad = address;
		// The confirm screen shares these prefs and stack host, so it can pop back to this entry
		// screen.
		mStackHost.uiPush(new DispatchConfirm(a, mPrefs.get(), mStackHost));     
    }
	
}
