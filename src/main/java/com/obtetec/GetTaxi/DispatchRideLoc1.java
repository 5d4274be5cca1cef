/*
 * Lets the rider review and confirm a pickup address taken from a place lookup before it is
 * dispatched. viewActive builds the screen, reads the tip settings and fills the fields through
 * showAddrEntry, which splits the looked-up address into a road part and a house number. The
 * dispatch button copies the fields into mCurAddr, then confirmDispatchByEntry writes the final
 * address, description and tip choice into the shared app.mTmp.mDispatchInfo1 and pops this
 * screen. viewSave closes any open chooser dialogs and clears the cached road and number, and
 * viewClose releases the held references.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class DispatchRideLoc1 extends CommonUI {
	/**
	 * Held weakly; every method dereferences it without a null check, so it assumes the activity
	 * is still alive while this screen is in use.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private MemberAddr mCurAddr;
	private InputFilter[] mTextFilters;
	/**
	 * Set by viewActive and consumed once by viewSave, so the fields are copied into mCurAddr only
	 * once per activation.
	 */
	private boolean mSaveReady = false;
	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;
	public DispatchRideLoc1(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		super();
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);	
		mStackHost = stack;

		mCurAddr = new MemberAddr();
		mTextFilters = UiHelper.getTextFilters();
	}
	
	private final void setClickListener(int rscId, boolean onOff) {
		// Also refreshes the shared activity field, which viewClose later relies on.
		activity = mCtx.get();	
		((ITmcView)activity).evtTmcViewSetClickListener(rscId, onOff);
	}
	
	
	/**
	 * Zero hides the tip choices; any other value shows them.
	 */
	private int tip_enable = 0;
	/**
	 * 0, 1 or 2 for tip1, tip2 or tip3; it is passed to dispatchInfo1.set when dispatching.
	 */
	private int tip_index = 0;
	/**
	 * Filled by showAddrEntry and used by confirmDispatchByEntry to build the address, so the road
	 * sent comes from this value rather than from the edRoad text.
	 */
	private String disp_road="";
	private String disp_num="";
	private DispatchInfo1 dispatchInfo1;
  	private LinearLayout tip_area;
	private FragmentActivity activity;
	private TaxiApp app;
	private RadioGroup rgroup;
	private RadioButton tip1;
	private RadioButton tip2;
	private RadioButton tip3;
	private String tip;
	private EditText edAddrDesc;
	@Override
	public void viewActive(int subId) {
		activity = mCtx.get();	
		app = (TaxiApp) activity.getApplicationContext();
		View view = Layoutset.DispatchRideLoc(activity);
		activity.setContentView(view);
		mSaveReady = true;

		dispatchInfo1 = app.mTmp.mDispatchInfo1;
		
		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnClear, true);
		setClickListener(R.id.btnDispatch, true);
		
		try {
			// A non-numeric or null value makes parseInt throw NumberFormatException, which falls
			// back to 0 and hides the tip area.
			tip_enable = Integer.parseInt(app.mInDispatchBean.tip_enable);
		} catch (NumberFormatException e) {
			tip_enable = 0;
		}
		
		tip_area = (LinearLayout) activity.findViewById(R.id.tip_area);
		rgroup = (RadioGroup) activity.findViewById(R.id.rgroup);
		tip1 = (RadioButton) activity.findViewById(R.id.tip1);
		tip2 = (RadioButton) activity.findViewById(R.id.tip2);
		tip3 = (RadioButton) activity.findViewById(R.id.tip3);
		
		
		// Keeps tip_index and the tip label in line with the checked button; showAddrEntry's
		// setChecked calls later also fire this listener.
		rgroup.setOnCheckedChangeListener(
			new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
			switch(checkedId) {
			case R.id.tip1:
				tip = "小費" + app.mInDispatchBean.tip1 + "元";
				tip_index = 0;
				break;
			case R.id.tip2:
				tip = "小費" + app.mInDispatchBean.tip2 + "元";
				tip_index = 1;
				break;
			case R.id.tip3:
				tip = "小費" + app.mInDispatchBean.tip3 + "元";
				tip_index = 2;
				 break;
			}
		}
		});
		
		if (tip_enable == 0)
			tip_area.setVisibility(View.GONE);
		else
			tip_area.setVisibility(View.VISIBLE);
		

		edAddrDesc = (EditText) activity.findViewById(R.id.edAddrDesc);
		edAddrDesc.setFilters(mTextFilters);
		
		// Only in "place" mode does focusing the city field open the city and district chooser;
		// other modes remove the listener.
		if (dispatchInfo1.mMethod.equals("place")) {
			setFocusListener(R.id.edCity,true);
		} else {
			setFocusListener(R.id.edCity,false);
		}
		
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
		// Must run after the radio buttons and the app field are assigned above, because
		// showAddrEntry reads both.
		showAddrEntry(activity);				
	}
	

	private final void setFocusListener(int rscId, boolean onOff) {
		Activity a = (Activity)mCtx.get();	
		View rscView = a.findViewById(rscId);
		if (!onOff)
			rscView.setOnFocusChangeListener(null);
		else {
			rscView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						UiHelper.hideKeyboard((Activity)mCtx.get());
						DispatchRideLoc1.this.onClick(v);
					}
				}
			});		
		}
	}
	private final void requestFocus(int rscId) {
		Activity a = (Activity)mCtx.get();	
		View rscView = a.findViewById(rscId);
		rscView.requestFocus();
	}	

	@Override
	public void viewSave() {
		activity = mCtx.get();		
		app = (TaxiApp) activity.getApplicationContext();
		
		// Dispose of any Managed Dialogs
		if (mDlgCity != null) mDlgCity.dismiss(); mDlgCity = null;
		if (mDlgSection != null) mDlgSection.dismiss(); mDlgSection = null;
		
		L.msg("mCurAddr %s\n", mCurAddr);
		if (mSaveReady) {
			mSaveReady = false;

			try {
				// Any error while reading the fields is swallowed, so saving cannot interrupt
				// leaving the screen.
				getAddrEntry(activity);
			} catch (Exception err) { }
			disp_road = "";
			disp_num = "";
			tip_area=null;
		}
	}

	@Override
	public void viewClose() {
		// Uses the activity field last set by viewActive, viewSave or setClickListener, not the
		// weak reference.
		app = (TaxiApp) activity.getApplicationContext(); 
		if (mTextFilters != null) {
			for (int i=0; i<mTextFilters.length; i++)
				mTextFilters[i] = null;
		}
		mTextFilters=null;
		mCurAddr=null;
		mStackHost=null;
		disp_road="";
		disp_num="";
		dispatchInfo1=null;
		tip_area=null;
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		String cmd;
		boolean retV = false;

		Bundle b = intent.getExtras();
		if (b == null)
			return false;
		
		cmd = b.getString("_cmd");
	
		// Returns false whether or not the intent carries extras; the command is read but not
		// acted on.
		return retV;
	}
	
	@Override
	public void onClick(View v) {
		Activity a = (Activity)mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		switch (v.getId()) {
		case R.id.edCity:
			showCityDialog();
			break;
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.btnClear: 
			mCurAddr.empty();
			showAddrEntry(a);
			break;
		case R.id.btnDispatch:
			// Copies the field texts into mCurAddr first; the dispatch itself builds the address
			// from disp_road, the number field and the city or area.
			getAddrEntry(a);
			confirmDispatchByEntry();
			break;
		}
	}

	private void showCityDialog() {
		// A dialog already open is reused and moved to the current city and district before being
		// shown again.
		if (mDlgCity!=null) {
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
			mDlgCity.show();
		}
		else {
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog, City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String city, String district, int cityPos, int districtPos, boolean confirm) {
					// Focus moves to the road field on every dismissal, and the reference is
					// cleared so the next request creates a fresh dialog. City and district change
					// only when the user confirms.
					requestFocus(R.id.edRoad);
					mDlgCity = null;
					if (confirm)
						updateAddrCityDistrict(city, district, cityPos, districtPos);
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	private void updateAddrCityDistrict(String city, String district, int cityPos, int districtPos) {
		((EditText)((Activity)mCtx.get()).findViewById(R.id.edCity)).setText(city + district);
		mCurAddr.mCity = cityPos;
		mCurAddr.mDistrict = districtPos;
	}
		

	/**
	 * Trims all three fields; setNumber receives the raw number text without the number unit
	 * character.
	 */
	private void getAddrEntry(Activity a) {		
		mCurAddr.mRoad = ((EditText)a.findViewById(R.id.edRoad)).getText().toString().trim();
		mCurAddr.setNumber(((EditText)a.findViewById(R.id.edNumber)).getText().toString().trim());
		mCurAddr.mDescription = ((EditText)a.findViewById(R.id.edAddrDesc)).getText().toString().trim();
	}
	

	private void showAddrEntry(Activity a) {
	try{
		String[] result;
		String road = "";
		String num = "";
		// Uses the app field set in viewActive rather than the parameter.
		String address = app.mTmp.mGooglePlaceResult;
		// Splits on address unit characters. For "中山路10號" the parts are ["中山", "10"].
		Pattern p = Pattern.compile("[市縣區鄉鎮村里鄰路街段巷弄號樓]");
		result = p.split(app.mTmp.mGooglePlaceResult);
		// For each part, the branch depends on which unit characters are still left in the
		// remaining text, tried in this fixed order. It removes that part plus its unit, records
		// the road, or, once only the number unit is left, keeps the part as num and stops. For
		// "中山路10號", i=0 finds 路, so road="中山路" and the rest is "10號"; i=1 finds only 號, so
		// num="10".
		for (int i = 0; i < result.length; i++) {
			if (address.indexOf("市") != -1) {
				address = address.replace(result[i] + "市", "");
			} else if (address.indexOf("縣") != -1) {
				address = address.replace(result[i] + "縣", "");
			} else if (address.indexOf("區") != -1) {
				address = address.replace(result[i] + "區", "");
			} else if (address.indexOf("鄉") != -1) {
				address = address.replace(result[i] + "鄉", "");
			} else if (address.indexOf("鎮") != -1) {
				address = address.replace(result[i] + "鎮", "");
			} else if (address.indexOf("村") != -1) {
				address = address.replace(result[i] + "村", "");
			} else if (address.indexOf("里") != -1) {
				address = address.replace(result[i] + "里", "");
			} else if (address.indexOf("鄰") != -1) {
				address = address.replace(result[i] + "鄰", "");
			} else if (address.indexOf("路") != -1 || address.indexOf("街") != -1) {
				if (address.indexOf("路") != -1) {
					road = result[i] + "路";
				} else if (address.indexOf("街") != -1) {
					road = result[i] + "街";
				}
				
				address = address.replace(road, "");
			} else if (address.indexOf("段") != -1) {
				address = address.replace(result[i] + "段", "");
			} else if (address.indexOf("巷") != -1) {
				address = address.replace(result[i] + "巷", "");
			} else if (address.indexOf("弄") != -1) {
				address = address.replace(result[i] + "弄", "");
			} else if (address.indexOf("號") != -1) {
					num = result[i];
				break;
			}
		}
		
		// With a number unit and several parts, disp_road is the text before num plus "號". In the
		// example that is "中山路", and disp_num is "10號". With no number unit, the whole result is
		// treated as road.
		if (app.mTmp.mGooglePlaceResult.indexOf("號") != -1 && result.length > 1){
			disp_road = app.mTmp.mGooglePlaceResult.split(num + "號")[0];
			disp_num = num + "號";
		}else if(app.mTmp.mGooglePlaceResult.indexOf("號") != -1 && result.length == 1){
			disp_num = num + "號";
		}else{
			disp_road = app.mTmp.mGooglePlaceResult;
		}

		((EditText) a.findViewById(R.id.edCity)).setKeyListener(null);
		((EditText) a.findViewById(R.id.edCity))
				.setText(app.mTmp.mCounty + app.mTmp.mDist);
		((EditText) a.findViewById(R.id.edRoad)).setKeyListener(null);
		((EditText) a.findViewById(R.id.edRoad)).setText(disp_road);
		((EditText) a.findViewById(R.id.edNumber)).setText(num);

		// The tip stored with the previous dispatch picks the checked button, and the matching tip
		// label is removed from mLocName before it is shown as the description. Any exception in
		// this method is swallowed, leaving the remaining fields as they were.
		DispatchInfo1 info = app.mTmp.mDispatchInfo1;

		tip2.setText(app.mInDispatchBean.tip2 + "\n" + "元");
		tip3.setText(app.mInDispatchBean.tip3 + "\n" + "元");
		tip1.setText(app.mInDispatchBean.tip1 + "\n" + "元");
		if (info.mTip_index == 1){
			tip2.setChecked(true);
			tip_index = 1;
			app.mTmp.mLocName = app.mTmp.mLocName
				.replace("小費" + app.mInDispatchBean.tip2 + "元", "").trim();
		}
		else if (info.mTip_index == 2){
			tip3.setChecked(true);
			tip_index = 2;
			app.mTmp.mLocName = app.mTmp.mLocName
				.replace("小費" + app.mInDispatchBean.tip3 + "元", "").trim();
		}else{
			tip1.setChecked(true);
			tip_index = 0;
			app.mTmp.mLocName = app.mTmp.mLocName
				.replace("小費" + app.mInDispatchBean.tip1 + "元", "").trim();
		}
		((EditText) a.findViewById(R.id.edAddrDesc)).setText(app.mTmp.mLocName
				.trim());
	} catch (Exception e) { }
	}
	

	private void confirmDispatchByEntry() {
		FragmentActivity act = mCtx.get(); 
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		DispatchInfo1 dispatchInfo1 = app.mTmp.mDispatchInfo1;
		
		String number = ((EditText)act.findViewById(R.id.edNumber)).getText().toString().trim();
		String address="";
		String addrDesc="";
				
		// An empty number field shows an info dialog and does nothing else.
		if (number.length()==0) {
			((ITmcView)act).evtTmcShowInfoDialog("\n請輸入有效的地址\n");
		} else {
			if (number.length()>0) number +="號";
			
			// In "place" mode the city comes from the city field, so a choice made in the chooser
			// is used. Otherwise the stored county and district are used.
			if (dispatchInfo1.mMethod.equals("place")) {
				String city = ((EditText)act.findViewById(R.id.edCity)).getText().toString().trim();
				
				address = city
						+disp_road
						+ number;
			} else {
				address = app.mTmp.mCounty
						 + app.mTmp.mDist
						 +disp_road
						+ number;
			}
			
			addrDesc=((EditText)act.findViewById(R.id.edAddrDesc)).getText().toString().trim();
			// Descriptions longer than 35 characters are cut to their first 36. A 40-character
			// text keeps characters 0 to 35.
			if (addrDesc.length()>35)
				addrDesc=addrDesc.substring(0,36);
			mCurAddr.mDescription = addrDesc;
			// map and place dispatches carry coordinates
			if ("map".equals(dispatchInfo1.mMethod)
					|| "place".equals(dispatchInfo1.mMethod)) {
				// Only "map" and "place" dispatches pass the coordinates already stored in
				// dispatchInfo1.
				dispatchInfo1.set(address, addrDesc,dispatchInfo1.mLongitude,dispatchInfo1.mLatitude, tip_index);
			} else {
				dispatchInfo1.set(address, addrDesc,tip_index);
			}
			dispatchInfo1.mAreaListPos = app.areaListPreferPos; 
			dispatchInfo1.mCbAreaList = false;
			dispatchInfo1.mOrgAddr = address;

			app.mTmp.mDispatchRoad = address;

			// Returns to the previous screen, which reads the updated app.mTmp.mDispatchInfo1.
			mStackHost.uiPop();
		}
	}

        
}
