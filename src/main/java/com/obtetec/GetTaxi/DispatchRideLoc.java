/*
 * Confirms the pickup address and tip for a taxi dispatch. viewActive builds the layout, wires the
 * buttons and tip radio group, and calls showAddrEntry, which splits the place text in
 * app.mTmp.mGooglePlaceResult on Chinese address unit characters to prefill the road and house
 * number. Pressing dispatch checks that a number was entered, rebuilds the full address and writes
 * it, the description and tip index into the shared DispatchInfo, then pops the screen through
 * IStackHost. disp_road and disp_num carry the parsed parts from showAddrEntry to
 * confirmDispatchByEntry; viewSave reads the fields into mCurAddr and viewClose drops references.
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
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class DispatchRideLoc extends CommonUI
{
    /**
     * Set true once viewActive has built the layout and cleared by viewSave, so the fields are
     * read back into mCurAddr at most once per activation.
     */
    private boolean  mSaveReady = false;
    /**
     * Kept only while open; the dismiss listener nulls it, so each later open builds a fresh
     * chooser.
     */
    private CityDistrictChooser        mDlgCity= null;
    private OneItemChooser        mDlgSection= null;
    private MemberAddr         mCurAddr;
    private EditText edAddrDesc ;

    /**
     * Held weakly: this reference does not keep the activity alive, so get() can return null after
     * it is collected.
     */
    private WeakReference<FragmentActivity>   mCtx;
    private WeakReference<SharedPreferences>  mPrefs;
    private IStackHost                mStackHost;
    private InputFilter[]             mTextFilters;
    private FragmentActivity activity;
    private TaxiApp app;
    private DispatchInfo dispatchInfo;
    private LinearLayout tip_area;
    private RadioGroup rgroup;
    private RadioButton tip1;
    private RadioButton tip2;
    private RadioButton tip3;
    private String tip;

    /**
     * Parsed from app.mInDispatchBean.tip_enable in viewActive; 0, also used when that text is not
     * an integer, hides the tip row.
     */
    private int tip_enable = 0;
    /**
     * 0, 1 or 2 for tip1, tip2 and tip3; set by the radio listener and by showAddrEntry from the
     * saved DispatchInfo, then passed to DispatchInfo.set on dispatch.
     */
    private int tip_index = 0;

    /**
     * Road and number parsed by showAddrEntry; reset to empty by viewSave and viewClose so each
     * activation parses afresh.
     */
    private String disp_road = "";
    private String disp_num = "";

    public DispatchRideLoc(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mCurAddr = new MemberAddr();
		mTextFilters = UiHelper.getTextFilters();
    }

    /**
     * Delegates to the hosting activity, which must implement ITmcView; it also refreshes the
     * cached activity field.
     */
    private final void setClickListener(int rscId, boolean onOff) {
        // CACHE instance is used to refer to the main activity.
    	activity = mCtx.get();

        ((ITmcView)activity).evtTmcViewSetClickListener(rscId, onOff);
    }

    @Override
    public void viewActive(int subId) {
        // CACHE instance is used to refer to the main activity.
    	activity = mCtx.get();
    	// Assigned before showAddrEntry runs, since that method reads this field rather than a
    	// local.
    	app = (TaxiApp) activity.getApplicationContext();

    	View view = Layoutset.DispatchRideLoc(activity);
        activity.setContentView(view);
        mSaveReady = true;

        dispatchInfo = app.mTmp.mDispatchInfo;

        setClickListener(R.id.btnBack, true);
        setClickListener(R.id.btnClear, true);
        setClickListener(R.id.btnDispatch, true);
        
        try {
            tip_enable = Integer.parseInt(app.mInDispatchBean.tip_enable);
        }
        catch(NumberFormatException e) {
			tip_enable = 0;
		}

        tip_area = (LinearLayout) activity.findViewById(R.id.tip_area);

        rgroup = (RadioGroup) activity.findViewById(R.id.rgroup);
        tip1 = (RadioButton) activity.findViewById(R.id.tip1);
        tip2 = (RadioButton) activity.findViewById(R.id.tip2);
        tip3 = (RadioButton) activity.findViewById(R.id.tip3);
        // Registered before showAddrEntry calls setChecked, so the initial selection also runs
        // through here and sets tip_index. For example, checking tip2 when tip2 is 50 gives tip
        // "小費50元" and tip_index 1.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.tip1:
						tip = "小費"+ app.mInDispatchBean.tip1 + "元";
						tip_index = 0;					
						break;
					case R.id.tip2:
						tip = "小費"+ app.mInDispatchBean.tip2 + "元";
						tip_index = 1;
						break;
					case R.id.tip3:
						tip = "小費"+ app.mInDispatchBean.tip3 + "元";
						tip_index = 2;
						break;
					}
				}
        });

        if(tip_enable == 0)
        	tip_area.setVisibility(View.GONE);
		else
			tip_area.setVisibility(View.VISIBLE);

        edAddrDesc = (EditText) activity.findViewById(R.id.edAddrDesc);
        edAddrDesc.setFilters(mTextFilters);

        // Only in "place" mode does focusing the city field open the chooser; otherwise any focus
        // listener is removed and the field keeps its prefilled text.
        if(dispatchInfo.mMethod.equals("place"))
 			setFocusListener(R.id.edCity, true);
 		else
 			setFocusListener(R.id.edCity, false);

        // 更新首頁上方的訂單數量
        TabCount.setIndispatchCnt(activity, app);
        TabCount.setOnCarCnt(activity, app);
        TabCount.setHistoryCnt(activity, app);
 		
        showAddrEntry(activity);
    }

    private final void setFocusListener(int rscId, boolean onOff) {
        Activity activity = mCtx.get();
        View rscView = activity.findViewById(rscId);
        if (onOff == false) {
            rscView.setOnFocusChangeListener(null);
        } else {
            rscView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            	@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Hides the soft keyboard, then routes through onClick so the edCity case
					// opens the city/district dialog.
					if (hasFocus) {
						UiHelper.hideKeyboard(mCtx.get());
						onClick(v);
					}
				}
            });
        }
    }

    private final void requestFocus(int rscId) {
        Activity activity = mCtx.get();
        View rscView = activity.findViewById(rscId);
        rscView.requestFocus();
    }

    @Override
    public void viewSave() {
        activity = mCtx.get();
        app = (TaxiApp) activity.getApplicationContext();

        // Open choosers are dismissed and forgotten so no dialog stays up after the screen is
        // saved.
        if (mDlgCity != null) {
			mDlgCity.dismiss();
        }

		mDlgCity = null;

        if (mDlgSection != null)
			mDlgSection.dismiss();

		mDlgSection = null;

		L.msg("mCurAddr %s\n", mCurAddr);

        if (mSaveReady) {
            mSaveReady = false;
            // Any exception while reading the fields is ignored, so mCurAddr may be left partly
            // updated.
            try {
                getAddrEntry(activity);
            }
            catch (Exception ex) {

            }
            disp_road = "";
        	disp_num = "";
        	tip_area = null;
        }
    }

    @Override
    public void viewClose() {
    	// Uses the activity field cached by an earlier viewActive or viewSave.
    	app = (TaxiApp) activity.getApplicationContext();
        if (mTextFilters != null) {
			// Clears the filter array entries in place before dropping the reference.
			for (int index=0; index<mTextFilters.length; index++) {
				mTextFilters[index] = null;
			}
        }
        mTextFilters = null;
        mCurAddr = null;
        mStackHost = null;
        disp_road = "";
    	disp_num = "";
    	dispatchInfo = null;
    	tip_area = null;
    }

    @Override
    public boolean evtIntent(Intent intent, boolean stopUI) {
        // Intents are never consumed here: both paths return false.
        Bundle bd = intent.getExtras();
        if (bd != null) {
            bd.getString("_cmd");

            return false;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
    	Activity activity = mCtx.get();
    	TaxiApp  app = (TaxiApp) activity.getApplicationContext();

    	switch (v.getId()) {
            case R.id.edCity:
                showCityDialog();
                break;

            case R.id.btnBack:
            	mStackHost.uiPop();
                break;

            case R.id.btnClear:
            	// Clears mCurAddr, then showAddrEntry refills the fields from app.mTmp, so the
            	// prefilled place text comes back.
            	mCurAddr.empty();
            	showAddrEntry(activity);
                break;

            case R.id.btnDispatch:
            	// Reads the fields into mCurAddr first; confirmDispatchByEntry then reads the
            	// number and description straight from the views.
            	getAddrEntry(activity);
            	confirmDispatchByEntry();
                break;

            default:
                break;
        }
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
                public void onDismissListener(String city,String district, int cityPos,int districtPos, boolean confirmed) {
						// Focus moves to the road field whether or not the choice was confirmed;
						// only a confirmed choice changes the address.
						requestFocus(R.id.edRoad);
						mDlgCity = null;
						if (confirmed) {
							updateAddrCityDistrict(city, district, cityPos, districtPos);
						}
					}
            });

            mDlgCity.show();
            mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
        }
    }

    private void updateAddrCityDistrict(String city, String district, int cityPos, int districtPos) {
        Activity activity = mCtx.get();
        EditText dev = (EditText) activity.findViewById(R.id.edCity);
        // The field shows the city and district names joined, while mCurAddr stores only their
        // list positions.
        dev.setText(city + district);
        mCurAddr.mCity = cityPos;
        mCurAddr.mDistrict = districtPos;
    }

    private void getAddrEntry(Activity activity) {
        EditText dev = (EditText) activity.findViewById(R.id.edRoad);
        String tele = dev.getText().toString().trim();
        mCurAddr.mRoad = tele;

        dev = (EditText) activity.findViewById(R.id.edNumber);
        mCurAddr.setNumber(dev.getText().toString().trim());

        dev = (EditText) activity.findViewById(R.id.edAddrDesc);
        mCurAddr.mDescription  = dev.getText().toString().trim();
    }

    private void showAddrEntry(Activity activity) {
    	try {
    		Pattern p;
    		String address = "";
    		String road = "";
    		String num = "";
    		
    		address = app.mTmp.mGooglePlaceResult;
    		// Splits on address unit characters (city, county, district, township, town, village,
    		// neighbourhood, road, street, section, lane, alley, number, floor), leaving the text
    		// between them.
    		p = Pattern.compile("[市縣區鄉鎮村里鄰路街段巷弄號樓]");

    		String[] result = p.split(app.mTmp.mGooglePlaceResult);

    		// Each segment is paired with the first unit, in this fixed order, that is still
    		// anywhere in the remaining address, not necessarily the unit right after it. Trace
    		// for "A市B路5號": segments are A, B, 5; A removes "A市", B sets road to "B路", then 5 sets
    		// num to "5" and the loop stops.
    		for(int i = 0; i < result.length; i++) {
    			if(address.indexOf("市") != -1)
    				address = address.replace(result[i]+"市", "");
    			else if(address.indexOf("縣") != -1)
    				address = address.replace(result[i]+"縣", "");
    			else if(address.indexOf("區") != -1)
    				address = address.replace(result[i]+"區", "");
    			else if(address.indexOf("鄉") != -1)
    				address = address.replace(result[i]+"鄉", "");
    			else if(address.indexOf("鎮") != -1)
    				address = address.replace(result[i]+"鎮", "");
    			else if(address.indexOf("村") != -1)
    				address = address.replace(result[i]+"村", "");
    			else if(address.indexOf("里") != -1)
    				address = address.replace(result[i]+"里", "");
    			else if(address.indexOf("鄰") != -1)
    				address = address.replace(result[i]+"鄰", "");
    			else if(address.indexOf("路") != -1 || address.indexOf("街") != -1) {
    				// The road keeps its unit character and is cut from the remaining address.
    				if(address.indexOf("路") != -1)
    					road = result[i] + "路";
    				else if(address.indexOf("街") != -1)
    					road = result[i] + "街";
    				address = address.replace(road, "");
    			}
    			else if(address.indexOf("段") != -1)
    				address = address.replace(result[i]+"段", "");
    			else if(address.indexOf("巷") != -1)
    				address = address.replace(result[i]+"巷", "");
    			else if(address.indexOf("弄") != -1)
    				address = address.replace(result[i]+"弄", "");
    			else if(address.indexOf("號") != -1) {
    				// The number is kept without 號; edNumber shows it bare and
    				// confirmDispatchByEntry appends 號 again.
    				num = result[i];
    				break;
    			}
    		}

    		// Continuing the trace, splitting "A市B路5號" on "5號" gives disp_road "A市B路" and disp_num
    		// "5號". With one segment such as "5號" only disp_num is set; without 號 the whole text
    		// becomes the road and num stays empty.
    		if(app.mTmp.mGooglePlaceResult.indexOf("號") != -1 && result.length > 1) {
    			disp_road = app.mTmp.mGooglePlaceResult.split(num+"號")[0];
    			disp_num = num + "號";
    		}
    		else if(app.mTmp.mGooglePlaceResult.indexOf("號") != -1 && result.length == 1) {
    			disp_num = num + "號";
    		}
    		else
    			disp_road = app.mTmp.mGooglePlaceResult;
    		
    		// 設定不可修改
			EditText dev = (EditText) activity.findViewById(R.id.edCity);
			// A null key listener keeps city and road read-only; only the number and description
			// can be typed.
			dev.setKeyListener(null);
			dev.setText(app.mTmp.mCounty + app.mTmp.mDist);
			
	        dev = (EditText) activity.findViewById(R.id.edRoad);
	        dev.setKeyListener(null);
	        dev.setText(disp_road);
	
	        dev = (EditText) activity.findViewById(R.id.edNumber);
	        dev.setText(num);

	        DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;

	        tip2.setText(app.mInDispatchBean.tip2 + "\n"+"元");
			tip3.setText(app.mInDispatchBean.tip3 + "\n"+"元");
			tip1.setText(app.mInDispatchBean.tip1 + "\n"+"元");

			// mTip_index restores the earlier choice, and the matching tip text, e.g. "小費50元", is
			// cut from mLocName so the description does not repeat it. Any index other than 1 or 2
			// selects tip1.
			if(dispatchInfo.mTip_index == 1) {
				tip2.setChecked(true);
				tip_index = 1;
				app.mTmp.mLocName = app.mTmp.mLocName.replace("小費" + app.mInDispatchBean.tip2 + "元", "").trim();
			}
			else if(dispatchInfo.mTip_index == 2) {
				tip3.setChecked(true);
				tip_index = 2;
				app.mTmp.mLocName = app.mTmp.mLocName.replace("小費" + app.mInDispatchBean.tip3 + "元", "").trim();
			}
			else {
				tip1.setChecked(true);
				tip_index = 0;
				app.mTmp.mLocName = app.mTmp.mLocName.replace("小費" + app.mInDispatchBean.tip1 + "元", "").trim();
			}

	        dev = (EditText) activity.findViewById(R.id.edAddrDesc);
	        dev.setText(app.mTmp.mLocName.trim());
    	}
        catch (Exception ex) {

        }
    }

    private void confirmDispatchByEntry() {
        Activity activity = mCtx.get();
        TaxiApp app = (TaxiApp) activity.getApplicationContext();
        DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;

        String address = "";

        String num = ((EditText) activity.findViewById(R.id.edNumber)).getText().toString().trim();

        // An empty number shows an info dialog asking for a valid address and leaves the screen
        // open with DispatchInfo untouched.
        if(num.length() == 0) {
            ((ITmcView)activity).evtTmcShowInfoDialog("\n請輸入有效的地址\n");
        }
        else {
        	if(num.length() > 0)
        		num = num + "號";

        	// In "place" mode the city part comes from the chooser-filled field; otherwise from
        	// app.mTmp county and district.
        	if(dispatchInfo.mMethod.equals("place")) {
        		String city = ((EditText) activity.findViewById(R.id.edCity)).getText().toString().trim();
        		address = city + disp_road + num;
        	}
        	else {
        		address =app.mTmp.mCounty + app.mTmp.mDist + disp_road + num;
        	}

        String addr_desc = ((EditText) activity.findViewById(R.id.edAddrDesc)).getText().toString().trim();
		// A description over 35 characters is cut to its first 36; a 40-character text becomes 36.
		if(addr_desc.length() > 35)
			addr_desc = addr_desc.substring(0,36);

		mCurAddr.mDescription = addr_desc;

		// The map and place modes pass the existing coordinates back in; other modes use the
		// overload without them.
		if("map".equals(dispatchInfo.mMethod) || "place".equals(dispatchInfo.mMethod)) {
			dispatchInfo.set(address, mCurAddr.mDescription, dispatchInfo.mLongitude, dispatchInfo.mLatitude, tip_index);
		} else {
			dispatchInfo.set(address, mCurAddr.mDescription,tip_index);
		}

        dispatchInfo.mAreaListPos = app.areaListPreferPos;
        dispatchInfo.mCbAreaList = false;
        dispatchInfo.mOrgAddr = address;
        app.mTmp.mDispatchRoad = address;
        // Pops only after DispatchInfo and app.mTmp.mDispatchRoad hold the new address, so the
        // screen below sees the update.
        mStackHost.uiPop();
        }
    }
}
