/*
 * Runs a form for entering one address. City/district and section are picked in chooser dialogs
 * that store indices in mCurAddr, while the other fields are typed and read back on update. Update
 * rejects an invalid address or an empty name; otherwise it wraps the values in a ContactInfo and
 * sends a "validate" request to TaxiService. The reply comes back through evtIntent, and with
 * status 0 the screen shows a toast and replaces itself with EditUserLocList. Open dialogs are
 * cached in fields and are dismissed in viewSave.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import com.obtetec.GetTaxi.Data.Addr;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.ws.TaskApiValidate;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

public class EditUserLocEntry extends CommonUI {
	/* components */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/* variables */
	private MemberAddr mCurAddr;
	private ContactInfo mContactInfo;
	private Drawable mShortDiv;
	private boolean mSaveReady = false;
	private InputFilter[] mTextFilters;

	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;

	/* constructor */

	public EditUserLocEntry(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		// Horizontal gradient that fades from fully transparent (0x00) to opaque white and back to
		// transparent.
		int[] clrs = new int[] { 0x00, 0xFFFFFFFF, 0x00 };
		mShortDiv = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, clrs);

		// showAddrEntryForSetting indexes City.mCity and Addr.SEC_NAMES with this object's mCity,
		// mDistrict and mSection, so a new MemberAddr must start with valid indices.
		mCurAddr = new MemberAddr();

		// The same filter array is applied to the road, lane and description fields.
		mTextFilters = UiHelper.getTextFilters();
	}

	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	/**
	 * A focus listener hides the keyboard and routes the view to onClick. Focusing edCity or
	 * edSection therefore opens its chooser dialog instead of allowing typing.
	 */
	private final void setFocusListener(int rscId, boolean onOff) {
		FragmentActivity activity = mCtx.get();
		View rscView = (View) activity.findViewById(rscId);

		if (!onOff)
			rscView.setOnFocusChangeListener(null);
		else
			rscView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						UiHelper.hideKeyboard((Activity) mCtx.get());
						onClick(v);
					}
				}
			});
	}

	/**
	 * Used after a dialog closes to move focus off the chooser field, so that focusing the chooser
	 * field again fires its listener once more.
	 */
	private final void requestFocus(int rscId) {
		FragmentActivity activity = mCtx.get();
		View rscView = (View) activity.findViewById(rscId);
		rscView.requestFocus();
	}

	public void viewActive(int subId) {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();

		View view = Layoutset.SettingUserLocEntry(activity);
		activity.setContentView(view);

		mSaveReady = true;

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnUpdate, true);
		setClickListener(R.id.subFunc1, true);
		setClickListener(R.id.subFunc2, true);
		setFocusListener(R.id.edCity, true);
		setFocusListener(R.id.edSection, true);

		showAddrEntryForSetting(activity);

		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
	}

	public void viewSave() {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();

		// Dismisses any open chooser before the screen is left, and drops the references so the
		// next showCityDialog or showSectionDialog creates a fresh dialog.
		if (mDlgCity != null)
			mDlgCity.dismiss();
		mDlgCity = null;
		if (mDlgSection != null)
			mDlgSection.dismiss();
		mDlgSection = null;

		if (mSaveReady) {


			mSaveReady = false;
		}
	}

	public void viewClose() {
		// Releases the shared filters and the address state when the screen closes.
		if (mTextFilters != null)
			for (int i = 0; i < mTextFilters.length; i++)
				mTextFilters[i] = null;
		mTextFilters = null;

		mCurAddr = null;
		mContactInfo = null;
	}

	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean result = false;
		Bundle b = intent.getExtras();
		if (b != null) {
			String cmd = b.getString("_cmd");
			// Only "validate" is handled here. Returning true marks the intent as consumed.
			if (cmd.equals("validate")) {
				validateRespHandler(b, stopUI);
				result = true;
			}
		}
		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			L.msg("action " + requestCode + " is canceled\n");
			break;
		case Activity.RESULT_OK:
			if (requestCode == 6 && data != null) {
				mContactInfo = UiHelper.getContact(mCtx.get(), data);
				if (mContactInfo != null) {
					doValidate();
				}
			}
			break;
		}
	}

	public void onClick(View v) {
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		ITmcView itv = (ITmcView) mCtx.get();
		switch (v.getId()) {
		case R.id.edCity:
			showCityDialog();
			break;
		case R.id.edSection:
			showSectionDialog();
			break;
		case R.id.btnCancel:
			// Resets the address to its empty values and redraws every field from it.
			mCurAddr.empty();
			showAddrEntryForSetting(activity);
			break;
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.btnUpdate:
			// Copies the typed fields into mCurAddr first, so the validity check below sees the
			// current text.
			getAddrEntry(activity);
			EditText edit = (EditText) activity.findViewById(R.id.edAddrName);
			String addrName = edit.getText().toString().trim();
			// An invalid address or a blank name only shows an info dialog, and no request is
			// sent.
			if (mCurAddr.isInvalid() || addrName.length() == 0) {
				itv.evtTmcShowInfoDialog("\n此地址無效\n");
				return;
			}
			// The id is empty here, so the toast in validateRespHandler shows only the name and
			// the generated address.
			mContactInfo = new ContactInfo("", addrName, mCurAddr.genAddress(),
					mCurAddr.mDescription);
			doValidate();
			break;
		case R.id.subFunc1:
			mStackHost.uiReplace(new EditUserLocList(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.subFunc2:
			mStackHost.uiReplace(new EditUserLocListRec(activity, mPrefs.get(), mStackHost));
			break;
		}
	}

	/**
	 * The field shows city and district joined together, while mCurAddr keeps only their list
	 * positions.
	 */
	private void updateAddrCityDistrict(String city, String district,
			int cityPos, int districtPos) {
		((EditText) mCtx.get().findViewById(R.id.edCity)).setText(city
				+ district);
		mCurAddr.mCity = cityPos;
		mCurAddr.mDistrict = districtPos;
	}

	private void updateAddrSection(int pos, String section) {
		((EditText) mCtx.get().findViewById(R.id.edSection)).setText(section);
		mCurAddr.mSection = pos;
	}

	/**
	 * Reuses a cached dialog when one exists. Otherwise it creates one whose dismiss listener
	 * clears mDlgCity, so in practice a new dialog is built after every close. In the creation
	 * branch the current selection is set after show().
	 */
	private void showCityDialog() {
		if (mDlgCity != null) {
			mDlgCity.setCurrentItem(mCurAddr.mCity,
					mCurAddr.mDistrict);
			mDlgCity.show();
		} else {
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog,
					City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				public void onDismissListener(String city, String district,
						int cityPos, int districtPos, boolean isConfirm) {
					// Focus moves to the road field whether or not the choice was confirmed; a
					// cancel leaves mCurAddr unchanged.
					requestFocus(R.id.edRoad);
					mDlgCity = null;
					if (isConfirm) {
						updateAddrCityDistrict(city, district, cityPos,
								districtPos);
					}
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(
					mCurAddr.mCity,
					mCurAddr.mDistrict);
		}
	}

	/**
	 * Same reuse-or-create flow as showCityDialog, for the section list from Addr.SEC_NAMES.
	 */
	private void showSectionDialog() {
		if (mDlgSection != null) {
			mDlgSection.setCurrentItem(mCurAddr.mSection);
			mDlgSection.show();
		} else {
			mDlgSection = new OneItemChooser(mCtx.get(), R.style.dialog, Addr.SEC_NAMES);
			mDlgSection.setCanceledOnTouchOutside(true);
			mDlgSection.setOnDismissListener(new OneItemChooser.OnDismissListener() {
				public void onDismissListener(String sectionTag, int pos,
						boolean isConfirm) {
					// Focus moves to the lane field on any dismissal; only a confirmed choice
					// updates the section.
					requestFocus(R.id.edLane);
					mDlgSection = null;
					if (isConfirm) {
						updateAddrSection(pos, sectionTag);
					}
				}
			});
			mDlgSection.show();
			mDlgSection.setCurrentItem( mCurAddr.mSection);
		}
	}

	/**
	 * Reads only the typed fields, because city, district and section were already stored as
	 * indices by the dialogs.
	 */
	private void getAddrEntry(Activity activity) {
		// city/district is controlled in the dialog
		mCurAddr.mRoad = ((EditText) activity.findViewById(R.id.edRoad))
				.getText().toString().trim();
		// section is controlled in the dialog
		mCurAddr.mLane = ((EditText) activity.findViewById(R.id.edLane))
				.getText().toString().trim();
		mCurAddr.setAlley(((EditText) activity.findViewById(R.id.edAlley))
				.getText().toString().trim());
		mCurAddr.setNumber(((EditText) activity.findViewById(R.id.edNumber))
				.getText().toString().trim());
		mCurAddr.mDescription = ((EditText) activity
				.findViewById(R.id.edAddrDesc)).getText().toString().trim();
	}

	/**
	 * Always clears the address-name field. The city text is rebuilt from mCurAddr's city and
	 * district indices.
	 */
	private void showAddrEntryForSetting(Activity activity) {
		((EditText) activity.findViewById(R.id.edAddrName)).setText("");

		((EditText) activity.findViewById(R.id.edCity)).setText(City.mCity[mCurAddr.mCity].mName
						+ City.mCity[mCurAddr.mCity].mDistrict[mCurAddr.mDistrict]);
		((EditText) activity.findViewById(R.id.edRoad)).setText(mCurAddr.mRoad);
		((EditText) activity.findViewById(R.id.edRoad))
				.setFilters(mTextFilters);

		((EditText) activity.findViewById(R.id.edSection)).setText(Addr.SEC_NAMES[mCurAddr.mSection]);

		((EditText) activity.findViewById(R.id.edLane)).setText(mCurAddr.mLane);
		((EditText) activity.findViewById(R.id.edLane)).setFilters(mTextFilters);

		((TextView) activity.findViewById(R.id.edAlley)).setText(mCurAddr
				.getAlley());

		((TextView) activity.findViewById(R.id.edNumber)).setText(mCurAddr
				.getNumber());
		((EditText) activity.findViewById(R.id.edAddrDesc)).setText(mCurAddr.mDescription);
		((EditText) activity.findViewById(R.id.edAddrDesc))
				.setFilters(mTextFilters);
	}

	/**
	 * Acts only when the UI is not being stopped and apiStatus is 0; any other status does nothing
	 * here. For id "A1", name "Home" and info "X", the toast reads "A1: Home\nX".
	 */
	private void validateRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");

		if (!stopUI && apiStatus == 0) {
			FragmentActivity activity = mCtx.get();

			String s = mContactInfo.mName + "\n" + mContactInfo.mInfo;
			if (mContactInfo.mId.length() > 0)
				s = mContactInfo.mId + ": " + s;

			Toast
					.makeText(activity.getBaseContext(), s,
							Toast.LENGTH_LONG).show();

			mStackHost.uiReplace(new EditUserLocList(activity, mPrefs.get(), mStackHost));
		}
	}
	
	/**
	 * Same request flow as in the list screen; the "validate" reply returns through evtIntent,
	 * which hands it to validateRespHandler.
	 */
	private void doValidate() {
		FragmentActivity activity = mCtx.get();
		ITmcView itv = (ITmcView) activity;
		if (!itv.evtTmcShowProgressDialog("正在查詢地址座標中", "請稍候...")) {
			return;
		}

		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		// Stores the contact in the shared app.mTmp before the request, alongside keeping it in
		// mContactInfo for the toast.
		app.mTmp.mContactInfo = mContactInfo;
		
		String jsonStr = null;
		try {
			jsonStr = TaskApiValidate.paramToJsonString(app.webService,
					mContactInfo.mInfo);
		} catch (Exception e) {
		}

		TaxiService.actionCommand(mCtx.get().getBaseContext(),
				TaxiService.packCommandBundle(jsonStr, "request", "validate"));
	}

}
