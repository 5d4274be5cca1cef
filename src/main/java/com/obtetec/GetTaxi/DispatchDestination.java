/*
 * Destination screen hosted on a UI stack: it shows city/district and road fields prefilled from
 * the shared DispatchInfo in app.mTmp. The city/district pair is chosen through a
 * CityDistrictChooser, and the dispatch button writes city, road and a generated address back into
 * that DispatchInfo before popping the screen. viewActive builds the layout, wires listeners and
 * fills fields; viewSave dismisses choosers and reads the road text; viewClose releases
 * references. City and district indices are mirrored to app.mTmp.city_index/dist_index on save and
 * close, and the confirm step falls back on them when the generated address is empty.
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

import com.obtetec.GetTaxi.Data.Addr;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

/**
 *縣市與區域資訊
 *
 */
public class DispatchDestination extends CommonUI{

	/**
	 * Each method calls get() and uses the result without a null check, so it relies on the
	 * activity still being alive.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * Set by viewActive and cleared by the first viewSave, so the road text is copied into
	 * mCurAddr once per activation.
	 */
	private boolean mSaveReady = false;
	/**
	 * Holds the chooser indices and road text; btnClear empties it and viewClose nulls it, after
	 * which no method can run.
	 */
	private MemberAddr mCurAddr;
	private InputFilter[] mTextFilters;
	private Drawable mShortDiv;
	/**
	 * Chooser dialogs are kept only while open; each dismiss listener nulls its field, so the next
	 * tap builds a fresh chooser.
	 */
	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;
	private DispatchInfo dispatchInfo;

	public DispatchDestination(FragmentActivity ctx,SharedPreferences pref,IStackHost stack){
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
     * The cast requires the activity to implement ITmcView, or a ClassCastException is thrown.
     */
    final private void setClickListener(int rscId, boolean onOff)
    {
		Activity a = mCtx.get();
        ((ITmcView)((ITmcView) a)).evtTmcViewSetClickListener(rscId, onOff);
    }   
    
    /**
     * Gaining focus counts as a click: the keyboard is hidden and onClick opens the chooser for
     * that field. Losing focus does nothing.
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
            			DispatchDestination.this.onClick(v);
            		}
                }
            }
        );        
    } 

    /**
     * Used by the dismiss listeners to move focus on to the next entry field.
     */
    final private void requestFocus(final int rscId)
    {
		Activity a = mCtx.get();
        ((View)a.findViewById(rscId)).requestFocus();
    } 
    
	@Override
	public void viewActive(int subId) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());

		// The layout must be set before any listener or field lookup below, since they all find
		// views in it.
		View view = Layoutset.DispatchDestination(a);
		a.setContentView(view);
		mSaveReady = true;
		
		// Must be assigned before showAddrEntry, which reads its city and rode.
		dispatchInfo = app.mTmp.mDispatchInfo;
		
        setClickListener(R.id.btnBack, true);        
        setClickListener(R.id.btnClear, true);
        setClickListener(R.id.btnDispatch, true);        
        setFocusListener(R.id.edCity, true);

        
        //更新上方叫車資訊列
        TabCount.setIndispatchCnt(a, app);
        TabCount.setOnCarCnt(a, app);
        TabCount.setHistoryCnt(a, app);
        
        showAddrEntry(a);
	}

	/* (non-Javadoc)
	 * @see com.obtetec.GetTaxi.CommonUI#viewSave()
	 */
	@Override
	public void viewSave() {
		Activity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());
		// The indices are saved so confirmDispatchByEntry can restore them if mCurAddr no longer
		// yields an address.
		app.mTmp.city_index = mCurAddr.mCity;
		app.mTmp.dist_index = mCurAddr.mDistrict;

		if (mDlgCity!=null) mDlgCity.dismiss();
		mDlgCity = null;
		if (mDlgSection!=null) mDlgSection.dismiss();
		mDlgSection = null;
		L.msg("mCurAddr %s\n", mCurAddr);
		if (mSaveReady) {
			mSaveReady = false;
			// Any exception from reading the road field is swallowed so saving never fails.
			try {
				getAddrEntry(a);
			} catch (Exception e) {
			}
			// After this, showAddrEntry would fail until viewActive assigns dispatchInfo again.
			dispatchInfo = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.obtetec.GetTaxi.CommonUI#viewClose()
	 */
	@Override
	public void viewClose() {
		Activity a = mCtx.get();
		TaxiApp app = ((TaxiApp)a.getApplicationContext());
		app.mTmp.city_index = mCurAddr.mCity;
		app.mTmp.dist_index = mCurAddr.mDistrict;
		
		if (mTextFilters!=null) {
			// The filter array entries are cleared in place before the reference is dropped.
			for (int i=0; i<mTextFilters.length; i++) mTextFilters[i] = null;
		}
		mTextFilters = null;
		mCurAddr = null;
		mStackHost = null;
		dispatchInfo = null;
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
	    	// Empties mCurAddr, then refills from dispatchInfo, then blanks both fields. Net
	    	// result: empty city and road fields with the filters still applied.
	    	mCurAddr.empty();
	    	showAddrEntry(a);
	    	((EditText)a.findViewById(R.id.edCity)).setText("");
	    	((EditText)a.findViewById(R.id.edRoad)).setText("");
	        break;
	    case R.id.btnDispatch:
	        // Road text is read first so genAddress sees the current entry.
	        getAddrEntry(a);
	        confirmDispatchByEntry();
	        break;
		}
	}

	/**
	 * The field shows city and district names joined, while mCurAddr keeps only their positions.
	 */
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
	 * Reuses an open chooser, otherwise builds one whose dismiss applies the choice only when bSet
	 * is true. A new chooser is shown first, then set to the stored indices.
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
		// Only the road is read from the form; city and district come from the chooser indices.
		mCurAddr.mRoad = ((EditText)a.findViewById(R.id.edRoad)).getText().toString().trim();
	}		
	
	/**
	 * Needs a non-null dispatchInfo, so it works only between viewActive and viewSave.
	 */
	private void showAddrEntry(Activity a) 
	{		
		((EditText)a.findViewById(R.id.edCity)).setText(dispatchInfo.city);
		((EditText)a.findViewById(R.id.edRoad)).setText(dispatchInfo.rode);
		((EditText)a.findViewById(R.id.edRoad)).setFilters(mTextFilters);
	}		
	
	private void confirmDispatchByEntry()
    {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp)a.getApplicationContext();
		
		// Read fresh from app.mTmp rather than from the field, so it works even after viewSave
		// nulled the field.
		DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		
		String city = ((EditText)a.findViewById(R.id.edCity)).getText().toString().trim();
		String rode = ((EditText)a.findViewById(R.id.edRoad)).getText().toString().trim();

		String address = mCurAddr.genAddress();
		
		// city comes from trim() and cannot be null here. If genAddress returns "", the indices
		// saved in app.mTmp are put back and the address regenerated.
		if(city != null && address.length() == 0)
		{
			mCurAddr.mCity = app.mTmp.city_index;
			mCurAddr.mDistrict = app.mTmp.dist_index;
			address = mCurAddr.genAddress();
		}
		
		// Empty city text shows the error dialog and stays on this screen without changing
		// DispatchInfo.
		if(city.length() == 0) 
		{
			((ITmcView)a).evtTmcShowInfoDialog("\n請輸入有效的地址\n");
			return;
		}
		
		// Writes city, road and the address with the four middle parts empty, then returns to the
		// previous screen.
		dispatchInfo.set(city, rode, "", "", "", "", address.toString());
		mStackHost.uiPop();
    }
}
