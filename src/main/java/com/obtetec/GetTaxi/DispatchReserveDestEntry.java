package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.obtetec.GetTaxi.Data.Addr;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

public class DispatchReserveDestEntry extends CommonUI {
    private DispatchInfo1 dispatchInfo1;
 	/**
 	 * Set in viewActive and cleared by the first viewSave, so the road text is copied into
 	 * mCurAddr once per activation.
 	 */
 	private boolean mSaveReady = false;
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Drawable mShortDiv;
	private InputFilter[] mTextFilters;
	private MemberAddr mCurAddr;

	public DispatchReserveDestEntry(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mShortDiv = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x00000000, 0xffffffff, 0x00000000 });
		mCurAddr = new MemberAddr();
		mTextFilters = UiHelper.getTextFilters();
	}

	private final void setLongClickListener(int rscId, boolean onOff) {
		Activity act = (Activity) mCtx.get();
		((ITmcView) act).evtTmcViewSetLongClickListener(rscId, onOff);
	}

	private final void setClickListener(int rscId, boolean onOff) {
		Activity act = (Activity) mCtx.get();
		((ITmcView) act).evtTmcViewSetClickListener(rscId, onOff);
	}

	// On focus, hides the keyboard and handles the view as if it were clicked
	private final void setFocusListener(int rscId, boolean onOff) {
		Activity act = (Activity) mCtx.get();
		View v = act.findViewById(rscId);

		if (onOff == false) {
			v.setOnFocusChangeListener(null);
		} else {
			// Gaining focus counts as a click: the keyboard is hidden and onClick routes by view
			// id, which is how edCity opens the city chooser.
			v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						UiHelper.hideKeyboard((Activity) mCtx.get());
						onClick(v);
					}
				}
			});
		}
	}

	private final void requestFocus(int rscId) {
		Activity act = mCtx.get();
		View v = act.findViewById(rscId);
		v.requestFocus();
	}

	@Override
	public void viewActive(int payload) {
		FragmentActivity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		View v = Layoutset.setDispatchResDestEntry(act);
		act.setContentView(v);
		mSaveReady = true;
		
        // The same object as app.mTmp.mDispatchInfo1; it must be set before showAddrEntry, which
        // reads city and rode from it.
        dispatchInfo1 = app.mTmp.mDispatchInfo1;

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnClear, true);
		setClickListener(R.id.btnDispatch, true);
		setClickListener(R.id.subFunc2, true);
		setClickListener(R.id.subFunc3, true);

		setFocusListener(R.id.edCity, true);

		TabCount.setIndispatchCnt(act, app);
		TabCount.setOnCarCnt(act, app);
		TabCount.setHistoryCnt(act, app);

 		showAddrEntry(act);
	}

	@Override
	public void viewSave() {
		Activity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		// The chosen indices go to app.mTmp on both save and close.
		app.mTmp.city_index = mCurAddr.mCity;
		app.mTmp.dist_index = mCurAddr.mDistrict;

		if (mDlgCity != null) {
			mDlgCity.dismiss();
 		}
		mDlgCity = null;

		if (mDlgSection != null) {
			mDlgSection.dismiss();
		}
		mDlgSection = null;

		L.msg("mCurAddr %s\n", mCurAddr);

		if (mSaveReady == true) {
			mSaveReady = false;

			// getAddrEntry copies the trimmed road text into mCurAddr.mRoad; any exception from it
			// is swallowed so the rest of viewSave still completes.
			try {
				getAddrEntry(act);
 			} catch (Exception ex) {
			}
			// Stays null until the next viewActive reassigns it, so showAddrEntry must not run in
			// between.
			dispatchInfo1 = null;

		}

	}

	@Override
	public void viewClose() {
		Activity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		app.mTmp.city_index = mCurAddr.mCity;
		app.mTmp.dist_index = mCurAddr.mDistrict;
		// Each filter slot is nulled and the array, mCurAddr and mStackHost are dropped; after
		// this the screen cannot be shown again.
		if (mTextFilters != null) {
			for (int i = 0; i < mTextFilters.length; i++) {
				mTextFilters[i] = null;
			}
		}
		mTextFilters = null;

		mCurAddr = null;
		mStackHost = null;
		dispatchInfo1 = null;
	}

	@Override
	public boolean evtIntent(Intent intent, boolean paused) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			bundle.getString("_cmd");
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();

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
				// mCurAddr is emptied and showAddrEntry re-applies the filters and shared values,
				// then both fields are blanked; the shared DispatchInfo1 itself is not changed.
				mCurAddr.empty();
				showAddrEntry(act);
				((EditText) act.findViewById(R.id.edCity)).setText("");
				((EditText) act.findViewById(R.id.edRoad)).setText("");
				break;
			case R.id.btnDispatch:
				// The road is read into mCurAddr before confirmation, although
				// confirmDispatchByEntry reads the fields again itself.
				getAddrEntry(act);
				confirmDispatchByEntry();
				break;
			case R.id.subFunc2:
 				mStackHost.uiReplace(new DispatchReserveDestAddr(act, mPrefs.get(), mStackHost));
				break;
			case R.id.subFunc3:
				mStackHost.uiReplace(new DispatchReserveDesLoc(act, mPrefs.get(), mStackHost));
 				break;
		}
	}

	private CityDistrictChooser mDlgCity = null;

	private void updateAddrCityDistrict(String cityName, String distName, int cityItem, int distItem) {
		Activity act = (Activity) mCtx.get();
		EditText txtObj = (EditText) act.findViewById(R.id.edCity);
		txtObj.setText(cityName + distName);
		mCurAddr.mCity = cityItem;
		mCurAddr.mDistrict = distItem;
	}

	private void showCityDialog() {
		if (mDlgCity != null) {
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
			mDlgCity.show();
		} else {
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog, City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String cityName, String distName, int cityItem, int distItem, boolean confirm) {
					// Focus goes to edRoad, not edCity, whose focus listener opens this chooser
					// when it gains focus.
					requestFocus(R.id.edRoad);
					mDlgCity = null;

					if (confirm) {
						updateAddrCityDistrict(cityName, distName, cityItem, distItem);
					}
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	private OneItemChooser mDlgSection = null;

	private void updateAddrSection(int selectItem, String name) {
		Activity act = (Activity) mCtx.get();
		EditText txtObj = (EditText) act.findViewById(R.id.edSection);
		txtObj.setText(name);
		// The index is kept so the next section chooser opens at this item.
		mCurAddr.mSection = selectItem;
	}

	private void showSectionDialog() {
		if (mDlgSection != null) {
			mDlgSection.setCurrentItem(mCurAddr.mSection);
			mDlgSection.show();
		} else {
			mDlgSection = new OneItemChooser(mCtx.get(), R.style.dialog, Addr.SEC_NAMES);
			mDlgSection.setCanceledOnTouchOutside(true);

			mDlgSection.setOnDismissListener(new OneItemChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String name, int selectItem, boolean confirm) {
					requestFocus(R.id.edLane);
					mDlgSection = null;

					if (confirm) {
						updateAddrSection(selectItem, name);
					}
				}
			});
			mDlgSection.show();
			mDlgSection.setCurrentItem(mCurAddr.mSection);
		}
	}

	private void getAddrEntry(Activity act) {
		mCurAddr.mRoad = ((EditText) act.findViewById(R.id.edRoad)).getText().toString().trim();
	}

	private void showAddrEntry(Activity act) {
		EditText txtObj = (EditText) act.findViewById(R.id.edCity);
		txtObj.setText(dispatchInfo1.city);

		txtObj = (EditText) act.findViewById(R.id.edRoad);
		txtObj.setText(dispatchInfo1.rode);
		txtObj.setFilters(mTextFilters);
	}
	
	private void confirmDispatchByEntry() {
		FragmentActivity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		DispatchInfo1 t = app.mTmp.mDispatchInfo1;
		String fullCity, fullRode;

		 EditText txtObj = (EditText) act.findViewById(R.id.edCity);
		 fullCity = txtObj.getText().toString().trim();
		txtObj = (EditText) act.findViewById(R.id.edRoad);
		fullRode = txtObj.getText().toString().trim();

		// Both fields are trimmed first, so whitespace-only input is refused the same way as empty
		// input and nothing is written.
		if (fullCity.length() == 0 || fullRode.length() == 0) {
			((ITmcView) act).evtTmcShowInfoDialog("\n請輸入有效的地址\n");
			return;
		}
		t.DESTYPE = 0;
		// The last argument joins city and road with no separator: city "A" and road "B" give
		// "AB"; the four middle fields are empty strings.
		t.set(fullCity, fullRode, "","", "","",fullCity+fullRode);

		// The screen pops only after a valid address has been written.
		mStackHost.uiPop();
	}

}
