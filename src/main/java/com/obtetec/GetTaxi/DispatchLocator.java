/*
 * Lets the user dispatch a taxi to a located place. The constructor shows a bottom-aligned
 * reminder that nearby-landmark addresses can differ slightly from the real ones, and viewActive
 * fills the city, road, number and description fields by parsing the place result held in
 * app.mTmp. The city field takes no typing; gaining focus opens a city/district chooser whose
 * choice updates the field and mCurAddr. Dispatch reads the entries, joins them into one address
 * and stores it with the place coordinates in the shared DispatchInfo before pushing
 * DispatchConfirm. viewSave closes open dialogs and captures the entries.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * 附近、地址、訂位叫車頁面
 * 
 * 
 */
public class DispatchLocator extends CommonUI {

	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private boolean mSaveReady = false;
	
	private MemberAddr mCurAddr;
	private InputFilter[] mTextFilters;

	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;

	/**
	 * Road and number parsed by showAddrEntry; confirmDispatchByEntry joins disp_road, not the
	 * road field's text, into the address.
	 */
	private String disp_road = "";
	private String disp_num = "";

	/**
	 * Cached activity and application, reassigned by several methods; showAddrEntry reads app and
	 * viewClose reads a, so viewActive must have run first.
	 */
	private FragmentActivity a;
	private TaxiApp app;

	public DispatchLocator(final FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;

		mCurAddr = new MemberAddr();

		mTextFilters = UiHelper.getTextFilters();

		JDialog.showDialog(mCtx.get(), "提示訊息", "提醒您，"
				+ "附近地標功能所顯示地址，會與實際地址有些許誤差，"
				+ "請檢查及確認。", "知道了", null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}, false, null, Gravity.BOTTOM);

	}

	// /////////////////////////////////////////////////////////////////////////////////
	final private void setClickListener(int rscId, boolean onOff) {
		a = mCtx.get();
		((ITmcView) a).evtTmcViewSetClickListener(rscId, onOff);
	}

	@Override
	public void viewActive(int subId) {
		a = mCtx.get();
		app = (TaxiApp) a.getApplicationContext();
		final View view = Layoutset.DispatchLocator(a);
		a.setContentView(view);
		mSaveReady = true;

		setClickListener(R.id.btnBack, true); // Back
		setClickListener(R.id.btnClear, true); // Clear
		setClickListener(R.id.btnDispatch, true); // Dispatch from location

		// Focus on the city field acts as a click and opens the chooser, since the field takes no
		// typed input.
		setFocusListener(R.id.edCity, true);
		
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);

		showAddrEntry(a);
 
		
	}

	final private void setFocusListener(int rscId, boolean onOff) {
		final Activity a = mCtx.get();		
		final View rscView = a.findViewById(rscId);
		if (!onOff) {
			rscView.setOnFocusChangeListener(null);
		} else {
			rscView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Hides the soft keyboard and routes the focus event to onClick, which
						// switches on the view id.
						UiHelper.hideKeyboard(mCtx.get());
						onClick(v);
					}
				}						
			});
		}
	}
	
	final private void requestFocus(int rscId) {
		final Activity a = mCtx.get();
		a.findViewById(rscId).requestFocus();
	}
	
	private void updateAddrCityDistrict(String city, String district, int cityPos, int districtPos) {
		((EditText) ((Activity) mCtx.get()).findViewById(R.id.edCity)).setText(city + district);
		// Only the chooser positions are stored; the field shows the two names joined with no
		// separator.
		mCurAddr.mCity = cityPos;
		mCurAddr.mDistrict = districtPos;
	}

	private void showCityDialog() {
		// The dismiss listener nulls mDlgCity, so this reuse branch only runs while a chooser is
		// still held.
		if (mDlgCity != null) {
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
			mDlgCity.show();
		} else {
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog,
					City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String city, String district,
						int arg1, int arg2, boolean confirmed) {
					// Moving focus off the city field lets a later focus on it fire the listener
					// and open the chooser again.
					requestFocus(R.id.edNumber);
					mDlgCity = null;
					if (confirmed) {
						updateAddrCityDistrict(city, district, arg1, arg2);
					}
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	@Override
	public void viewSave() {
		a = mCtx.get();
		app = (TaxiApp) a.getApplicationContext();

		// Dialogs are dismissed and dropped so none stays open after this screen leaves.
		if (mDlgCity != null) {
			mDlgCity.dismiss();
		}
		mDlgCity = null;

		if (mDlgSection != null) {
			mDlgSection.dismiss();
		}
		mDlgSection = null;

		L.msg("mCurAddr %s\n", mCurAddr);

		if (mSaveReady) {
			mSaveReady = false;
			// An error while reading the fields is ignored so the reset of disp_road and disp_num
			// after it still runs.
			try {
				getAddrEntry(a);
			} catch (Exception e) {
			}
			disp_road = "";
			disp_num = "";
		}
	}

	@Override
	public void viewClose() {
		app = (TaxiApp) a.getApplicationContext();

		if (mTextFilters != null) {
			for (int i = 0; i < mTextFilters.length; i++) {
				mTextFilters[i] = null;
			}
		}
		mTextFilters = null;
		mCurAddr = null;
		mStackHost = null;
		disp_road = "";
		disp_num = "";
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
	public void onClick(View v) {
		Activity a = mCtx.get();
		TaxiApp applicationContext = (TaxiApp) a.getApplicationContext();
		switch (v.getId()) {
		case R.id.edCity:
			showCityDialog();
			break;
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.btnClear:
			// mCurAddr is emptied, then showAddrEntry refills the fields from the place result, so
			// the parsed values come back.
			mCurAddr.empty();
			showAddrEntry(a);
			break;
		case R.id.btnDispatch:
			getAddrEntry(a);
			confirmDispatchByEntry();
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// 以下呼叫叫車輸入UI

	private void getAddrEntry(Activity a) {
		// Copies the trimmed road, number and description into mCurAddr; the city stays as the
		// chooser positions set in updateAddrCityDistrict.
		mCurAddr.mRoad = ((EditText) a.findViewById(R.id.edRoad)).getText()
				.toString().trim();
		mCurAddr.setNumber(((EditText) a.findViewById(R.id.edNumber)).getText()
				.toString().trim());
		mCurAddr.mDescription = ((EditText) a.findViewById(R.id.edAddrDesc))
				.getText().toString().trim();
	}

	private void showAddrEntry(Activity a) {
		try {
			String road = "";
			String num = "";
			String tmp = app.mTmp.mGooglePlaceResult;
			// Splits the place result on administrative markers; for example 台北市信義區松仁路100號 gives
			// 台北, 信義, 松仁, 100.
			Pattern p = Pattern
					.compile("[市縣區鄉鎮村里鄰路街段巷弄號樓]");
			String result[] = p.split(app.mTmp.mGooglePlaceResult);
			// Each pass checks which markers are still in tmp, not which one follows result[i];
			// for the example, pass 0 removes 台北市, pass 1 removes 信義區, pass 2 sets road to 松仁路
			// leaving 100號, and pass 3 takes num = 100 and stops.
			for (int i = 0; i < result.length; i++) {
				if (tmp.indexOf("市") != -1) {
					tmp = tmp.replace(result[i] + "市", "");
				} else if (tmp.indexOf("縣") != -1) {
					tmp = tmp.replace(result[i] + "縣", "");
				} else if (tmp.indexOf("區") != -1) {
					tmp = tmp.replace(result[i] + "區", "");
				} else if (tmp.indexOf("鄉") != -1) {
					tmp = tmp.replace(result[i] + "鄉", "");
				} else if (tmp.indexOf("鎮") != -1) {
					tmp = tmp.replace(result[i] + "鎮", "");
				} else if (tmp.indexOf("村") != -1) {
					tmp = tmp.replace(result[i] + "村", "");
				} else if (tmp.indexOf("里") != -1) {
					tmp = tmp.replace(result[i] + "里", "");
				} else if (tmp.indexOf("鄰") != -1) {
					tmp = tmp.replace(result[i] + "鄰", "");
				}else if (tmp.indexOf("路") != -1 || tmp.indexOf("街") != -1) {
					if (tmp.indexOf("路") != -1) {
						road = result[i] + "路";
					} else if (tmp.indexOf("街") != -1) {
						road = result[i] + "街";
					}
					tmp = tmp.replace(road, "");
				} else if (tmp.indexOf("段") != -1) {
					tmp = tmp.replace(result[i] + "段", "");
				} else if (tmp.indexOf("巷") != -1) {
					tmp = tmp.replace(result[i] + "巷", "");
				} else if (tmp.indexOf("弄") != -1) {
					tmp = tmp.replace(result[i] + "弄", "");
				} else if (tmp.indexOf("號") != -1) {
					num = result[i];
					break;
				}
			}
			
			// With 號 present, the road is everything before num+"號" from the road on, e.g. "松仁路";
			// a district (or city) that the place names before it replaces the pin's. num is used
			// as a regex here. Without 號, the whole result becomes the road and num stays "".
			String city = app.mTmp.mCounty + app.mTmp.mDist;
			if (app.mTmp.mGooglePlaceResult.indexOf("號") != -1){
				disp_road = app.mTmp.mGooglePlaceResult.split(num
						+ "號")[0];
				// Text before the road is the place's own city or district; if road is not found,
				// indexOf gives -1, Math.max clamps it to 0 and own is empty.
				String own = disp_road.substring(0, Math.max(0, disp_road.indexOf(road)));
				disp_road = disp_road.substring(own.length());
				if (own.length() > 0)
					city = own.matches(".+[縣市].+") ? own : app.mTmp.mCounty + own;
				disp_num = num + "號";
			}else{
				disp_road = app.mTmp.mGooglePlaceResult;
			}
			
			((EditText) a.findViewById(R.id.edCity)).setKeyListener(null);
			((EditText) a.findViewById(R.id.edCity)).setText(city);

			((EditText) a.findViewById(R.id.edRoad)).setKeyListener(null);
			((EditText) a.findViewById(R.id.edRoad)).setText(disp_road);

			((EditText) a.findViewById(R.id.edNumber)).setText(num);

			((EditText) a.findViewById(R.id.edAddrDesc))
					.setText(app.mTmp.mLocName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmDispatchByEntry() {
		final FragmentActivity a = mCtx.get();
		final TaxiApp app = (TaxiApp) a.getApplicationContext();
		final DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
		String num = ((EditText) a.findViewById(R.id.edNumber)).getText()
				.toString().trim();
		num = num.length() > 0 ? num + "號" : num;
		String city = ((EditText) a.findViewById(R.id.edCity)).getText()
				.toString().trim();
		// Joins the city field, disp_road and number, e.g. 台北市信義區 + 松仁路 + 100號.
		String address = city + disp_road + num;

		String edAddrDesc = ((EditText) a.findViewById(R.id.edAddrDesc))
				.getText().toString().trim();
		// A description longer than 35 characters is cut to its first 36, so 40 characters become
		// 36.
		if (edAddrDesc.length() > 35) {
			edAddrDesc = edAddrDesc.substring(0, 36);
		}
		mCurAddr.mDescription = edAddrDesc;

		// A missing city or number shows a dialog and nothing is pushed.
		if(city.length() == 0 || num.length() == 0){
			((ITmcView) a).evtTmcShowInfoDialog("\n請回上頁並選擇有效的地址\n");
		}else{
			dispatchInfo.set(address, mCurAddr.mDescription,
					app.mTmp.mGooglePlaceLng, app.mTmp.mGooglePlaceLat);
			dispatchInfo.mMethod = "place";
			dispatchInfo.mAreaListPos = app.areaListPreferPos;
			dispatchInfo.mCbAreaList = false;
			dispatchInfo.mOrgAddr = address;
			app.mTmp.mDispatchRoad = address;
			mStackHost.uiPush(new DispatchConfirm(a, mPrefs.get(), mStackHost));
		}
	}

}
