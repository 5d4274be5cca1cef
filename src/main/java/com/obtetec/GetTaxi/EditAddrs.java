/*
 * A screen controller for editing five member address slots on a working copy kept in the app's
 * temporary state. The constructor builds that copy from app.mbrAddr, and viewActive lays out the
 * page, wires listeners and shows slot mMbrAddrIdx. The name, city and section fields are set
 * through chooser dialogs that write straight into mCurAddr, and the free-text fields are read
 * back by getAddrEntry on next, update or save. Update compacts the slots and sends an "up"
 * request through TaxiService. evtIntent routes the "up" reply, which copies the server's profile
 * and addresses into the app and then sends an "ed" request whose reply does the same.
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
import android.widget.TextView;

import com.obtetec.GetTaxi.Data.Addr;
import com.obtetec.GetTaxi.Data.AddrInfo;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.ws.TaskApiEdit;
import com.obtetec.GetTaxi.ws.TaskApiUpdate;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;

public class EditAddrs extends CommonUI {
	/*
	 * UI 變數
	 */
	private MemberAddr mCurAddr;
	/**
	 * Set true once the layout is built in viewActive and cleared in viewSave, so the fields are
	 * read back into mCurAddr at most once per activation.
	 */
	private boolean mSaveReady = false;

	/**
	 * Slot being edited, 0 to 4; btnNext wraps 4 back to 0, and the heading shows it as addr_name
	 * followed by idx + 1.
	 */
	private int mMbrAddrIdx;

	/*
	 * 其他物件
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	/**
	 * Chooser dialogs are created lazily, and each dismiss listener sets its field back to null,
	 * so a dismissed chooser is rebuilt on the next open.
	 */
	private OneItemChooser mDlgAddrName = null;
	private CityDistrictChooser mDlgCity = null;
	private OneItemChooser mDlgSection = null;
	/**
	 * The same filter array is applied to the road, lane and description fields, which the layout
	 * comments describe as blocking emoji input.
	 */
	private InputFilter[] mTextFilters;

	/****************************************************************
	 * 
	 * 類別 method
	 * 
	 ***************************************************************/
	public EditAddrs(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		TaxiApp app = (TaxiApp) ctx.getApplicationContext();

		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mTextFilters = UiHelper.getTextFilters();
		// Editing works on app.mTmp arrays built from app.mbrAddr by duplicate; app.mbrAddr itself
		// is only reassigned from server replies in the response handlers.
		app.mTmp.mMbrAddr = MemberAddr.duplicate(app.mbrAddr);
		app.mTmp.mMbrAddr = MemberAddr.duplicate(app.mbrAddr);
		// Holds the original name, address and description per slot, shown read-only and used by
		// compactAddrEntries for slots left empty.
		app.mTmp.mMbrAddrInfo = AddrInfo.duplicate(app.mbrAddr);
		// Blanks the description of the first five working entries, so each slot starts with an
		// empty description field.
		for (int i = 0; i < 5; i++)
			app.mTmp.mMbrAddr[i].mDescription = "";

		// The starting slot is chosen by the page that opened this screen.
		mMbrAddrIdx = app.mTmpPageBean.EditUserCenterIdx;
	}

	/**
	 * Click wiring is delegated to the hosting activity, which must implement ITmcView or the cast
	 * throws.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity a = mCtx.get();

		((ITmcView) a).evtTmcViewSetClickListener(rscId, onOff);
	}

	/**
	 * On focus the keyboard is hidden and the view is passed to onClick, so moving into the name,
	 * city or section field opens its chooser instead of accepting typing.
	 */
	private final void setFocusListener(int rscId, boolean onOff) {
		FragmentActivity a = mCtx.get();
		View rscView = a.findViewById(rscId);

		if (!onOff)
			rscView.setOnFocusChangeListener(null);
		else
			rscView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						UiHelper.hideKeyboard((Activity) mCtx.get());
						onClick(v);
					}
				}
			});
	}

	/**
	 * Called by the chooser dismiss listeners to move focus to the next field of the address.
	 */
	private final void requestFocus(int rscId) {
		FragmentActivity a = mCtx.get();

		a.findViewById(rscId).requestFocus();
	}

	/****************************************************************
	 * 
	 * 啟動 method
	 * 
	 ***************************************************************/
	@Override
	public void viewActive(int secId) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		// UI 繪圖
		View view = Layoutset.SettingMemberAddr(a);
		// Listeners are wired only after setContentView, because findViewById needs the new
		// layout.
		a.setContentView(view);
		mSaveReady = true;

		// 初始 UI 元件
		this.setClickListener(R.id.btnBack, true);
		this.setFocusListener(R.id.edAddrName, true);
		this.setFocusListener(R.id.edCity, true);
		this.setFocusListener(R.id.edSection, true);
		this.setClickListener(R.id.btnClear, true);
		this.setClickListener(R.id.btnNext, true);
		this.setClickListener(R.id.btnUpdate, true);
		this.setClickListener(R.id.btnDelete, true);

		// 初始 UI變數
		mCurAddr = app.mTmp.mMbrAddr[mMbrAddrIdx];

		/*
		 * 顯示位址欄位
		 */
		((TextView) a.findViewById(R.id.addrName)).setText(a.getResources().getString(R.string.addr_name) + (mMbrAddrIdx + 1));
		// Fills every field from mCurAddr, which must already point at slot mMbrAddrIdx.
		this.showAddrEntry(a);

		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);

	}

	@Override
	public void viewSave() {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		// 如果 city dialog 開啟中，關閉它
		if (mDlgCity != null) {
			// Open choosers are dismissed and dropped before the view is left.
			mDlgCity.dismiss();
		}
		mDlgCity = null;
		// 如果 section dialog 開啟中，關閉它
		if (mDlgSection != null) {
			mDlgSection.dismiss();
		}
		mDlgSection = null;

		if (mSaveReady) {
			mSaveReady = false;

			// Any exception while reading the fields is ignored, so leaving the view does not fail
			// on it.
			try {
				this.getAddrEntry(a);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void viewClose() {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		if (mDlgAddrName != null) {
			mDlgAddrName.dismiss();
		}
		mDlgAddrName = null;
		// Drops the working address array; the next EditAddrs builds a new one in its constructor.
		app.mTmp.mMbrAddr = null;
		if (mTextFilters != null) {
			for (int i = 0; i < mTextFilters.length; i++)
				mTextFilters[i] = null;
		}
		mTextFilters = null;
		mCurAddr = null;

		mStackHost = null;

	}

	/****************************************************************
	 * 
	 * Activity method
	 * 
	 ***************************************************************/
	@Override
	public boolean evtIntent(Intent curIntent, boolean isApUp) {
		// Returns true only when the intent extras carry "_cmd" equal to "up" or "ed", the tags
		// this screen sends with its requests.
		boolean running = false;

		Bundle b = curIntent.getExtras();
		if (b != null) {
			String cmd = b.getString("_cmd");
			if (cmd.equals("up")) {
				this.updateRespHandler(b, isApUp);
				running = true;
			} else if (cmd.equals("ed")) {
				this.editRespHandler(b, isApUp);
				running = true;
			}

		}

		return running;
	}

	/****************************************************************
	 * 
	 * View.onClickListener method
	 * 
	 ***************************************************************/
	@Override
	public void onClick(View v) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		switch (v.getId()) {
		case R.id.edAddrName:
			this.showAddrNameDialog();
			break;
		case R.id.edCity:
			this.showCityDialog();
			break;
		case R.id.edSection:
			this.showSectionDialog();
			break;
		// 跳轉頁面所有按鈕
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		// 本代頁面所有按鈕
		case R.id.btnClear:
			// Empties only the current slot; mCurAddr still refers to that same object, so the
			// redisplay shows blank fields.
			app.mTmp.mMbrAddr[mMbrAddrIdx].empty();
			this.showAddrEntry(a);
			break;
		// Deletes by shifting later slots down in both parallel arrays. Example with index 1 and
		// five slots: entries 2, 3 and 4 move to 1, 2 and 3, and the emptied old slot-1 objects
		// are reused at index 4.
		case R.id.btnDelete:
			MemberAddr tmpAddr = app.mTmp.mMbrAddr[mMbrAddrIdx];
			AddrInfo tmpAddrInfo = app.mTmp.mMbrAddrInfo[mMbrAddrIdx];
			for (int i = mMbrAddrIdx; i < app.mTmp.mMbrAddr.length - 1; i++) {
				app.mTmp.mMbrAddr[i] = app.mTmp.mMbrAddr[i + 1];
				app.mTmp.mMbrAddrInfo[i] = app.mTmp.mMbrAddrInfo[i + 1];
			}

			tmpAddr.empty();
			tmpAddrInfo.empty();
			app.mTmp.mMbrAddr[app.mTmp.mMbrAddr.length - 1] = tmpAddr;
			// The info array is indexed with the address array's length, so both arrays are
			// expected to have the same size.
			app.mTmp.mMbrAddrInfo[app.mTmp.mMbrAddr.length - 1] = tmpAddrInfo;
			// The object at the current index changed, so mCurAddr must be re-pointed before
			// redisplay.
			mCurAddr = app.mTmp.mMbrAddr[mMbrAddrIdx];
			this.showAddrEntry(a);
			break;
		case R.id.btnUpdate:
			// The visible fields are read into mCurAddr first; otherwise text typed in this slot
			// would be missing from the compacted data that is sent.
			this.getAddrEntry(a);

			// 將輸入但未定義的位址搬移到尾端
			this.compactAddrEntries(a);
			this.doUpdateProfile();
			break;

		case R.id.btnNext:
			// Stores the current slot's text before switching, since each slot shares the same set
			// of fields.
			this.getAddrEntry(a);

			mMbrAddrIdx++;
			if (mMbrAddrIdx == 5)
				mMbrAddrIdx = 0;
			mCurAddr = app.mTmp.mMbrAddr[mMbrAddrIdx];
			// 顯示位址欄位
			this.showAddrEntry(a);
			((TextView) a.findViewById(R.id.addrName)).setText(a.getResources().getString(R.string.addr_name) + (mMbrAddrIdx + 1));
			break;
		}
	}

	/****************************************************************
	 *
	 * 對話窗處理
	 *
	 ***************************************************************/
	private void updateAddrName(int idx, String name) {
		((EditText) mCtx.get().findViewById(R.id.edAddrName)).setText(name);
		// The field shows the chosen display string, while the entry stores the matching code from
		// ADDR_NAME_CODES at the same index.
		mCurAddr.mName = DataUtil.ADDR_NAME_CODES[idx];
	}

	private void updateAddrCityDistrict(String city, String district, int cityIdx, int districtIdx) {
		((EditText) mCtx.get().findViewById(R.id.edCity)).setText(city + district);
		// The indices are kept because showAddrCommon indexes City.mCity and its mDistrict array
		// with them to rebuild the text.
		mCurAddr.mCity = cityIdx;
		mCurAddr.mDistrict = districtIdx;
	}

	private void updateAddrSection(int idx, String Section) {
		((EditText) mCtx.get().findViewById(R.id.edSection)).setText(Section);
		mCurAddr.mSection = idx;
	}

	private void showAddrNameDialog() {
		if (mDlgAddrName != null) {
			// Preselects the current name's position, found by getAddrCodePos from the stored
			// code.
			mDlgAddrName.setCurrentItem(DataUtil.getAddrCodePos(mCurAddr.mName));
			mDlgAddrName.show();
			
		} else {
			mDlgAddrName = new OneItemChooser(mCtx.get(), R.style.dialog, DataUtil.ADDR_NAME_STRS);
			mDlgAddrName.setCanceledOnTouchOutside(true);
			mDlgAddrName.setOnDismissListener(new OneItemChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String str, int which, boolean applied) {
					// Focusing the city field triggers its focus listener, which opens the city
					// chooser next, so the choosers run in sequence.
					requestFocus(R.id.edCity);
			
					mDlgAddrName = null;
					// applied is false when the chooser is cancelled, and then the stored value
					// stays unchanged.
					if (applied)
						updateAddrName(which, str);
				}
			});
			mDlgAddrName.show();
			mDlgAddrName.setCurrentItem(DataUtil.getAddrCodePos(mCurAddr.mName));
			
			
		}
	}

	private void showCityDialog() {
		if (mDlgCity != null) {
			// 設定預設選項
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
			mDlgCity.show();
		} else {
			mDlgCity = new CityDistrictChooser(mCtx.get(), R.style.dialog, City.mCity);
			mDlgCity.setCanceledOnTouchOutside(true);
			mDlgCity.setOnDismissListener(new CityDistrictChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String strCity, String strTownship, int whichCity, int whichTownship, boolean applied) {
					// Focus moves on to the road text field, which has no chooser.
					requestFocus(R.id.edRoad);

					mDlgCity = null;
					if (applied)
						updateAddrCityDistrict(strCity, strTownship, whichCity, whichTownship);
				}
			});
			mDlgCity.show();

			// 設定預設選項
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	private void showSectionDialog() {
		if (mDlgSection != null) {
			// 設定預設選項
			mDlgSection.setCurrentItem(mCurAddr.mSection);
			mDlgSection.show();
		} else {
			mDlgSection = new OneItemChooser(mCtx.get(), R.style.dialog, Addr.SEC_NAMES);

			mDlgSection.setCanceledOnTouchOutside(true);
			mDlgSection.setOnDismissListener(new OneItemChooser.OnDismissListener() {
				@Override
				public void onDismissListener(String str, int which, boolean applied) {
					// Focus moves on to the lane text field after the section is chosen.
					requestFocus(R.id.edLane);

					mDlgSection = null;
					if (applied)
						updateAddrSection(which, str);
				}
			});
			mDlgSection.show();
			mDlgSection.setCurrentItem(mCurAddr.mSection);
		}
	}

	/****************************************************************
	 * 
	 * 位址部分之資料結構和流程處理
	 *
	 *****************************************************************/
	// 顯示兩項
	// 1.操作面板，可異動
	// 2.不可異動之原始訂車行名和位址說明
	private void showAddrCommon(Activity a) {
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		/*
		 * 顯示可以編輯面板
		 */
		((EditText) a.findViewById(R.id.edCity)).setText(City.mCity[mCurAddr.mCity].mName + City.mCity[mCurAddr.mCity].mDistrict[mCurAddr.mDistrict]);
		((EditText) a.findViewById(R.id.edRoad)).setText(mCurAddr.mRoad);
		((EditText) a.findViewById(R.id.edRoad)).setFilters(mTextFilters); // 設定不能輸入 表情符號
		((EditText) a.findViewById(R.id.edSection)).setText(Addr.SEC_NAMES[mCurAddr.mSection]);
		((EditText) a.findViewById(R.id.edLane)).setText(mCurAddr.mLane);
		((EditText) a.findViewById(R.id.edLane)).setFilters(mTextFilters);// 設定不能輸入 表情符號
		((TextView) a.findViewById(R.id.edAlley)).setText(mCurAddr.getAlley());
		((TextView) a.findViewById(R.id.edNumber)).setText(mCurAddr.getNumber());

		((EditText) a.findViewById(R.id.edAddrDesc)).setText(mCurAddr.mDescription);
		((EditText) a.findViewById(R.id.edAddrDesc)).setFilters(mTextFilters);// 設定不能輸入 表情符號

		// Any exception while showing the original entry is ignored, leaving those three labels as
		// they were.
		try {
			AddrInfo addr = app.mTmp.mMbrAddrInfo[mMbrAddrIdx];

			((TextView) a.findViewById(R.id.orgAddrName)).setText(addr.mName);
			((TextView) a.findViewById(R.id.orgAddr)).setText(addr.mAddress);
			((TextView) a.findViewById(R.id.orgDesc)).setText(addr.mDescription);
		} catch (Exception e) {
		}
	}

	/*
	 * 顯示所有訂車位址資料
	 */
	private void showAddrEntry(Activity a) {
		// If looking up the name for the stored code throws, the name field keeps its previous
		// text and the rest is still shown.
		try {
			((EditText) a.findViewById(R.id.edAddrName)).setText(DataUtil.getAddrNameByCode(mCurAddr.mName));
		} catch (Exception e) {
		}

		// 顯示共用部分
		this.showAddrCommon(a);
	}

	/*
	 * 取得所有訂車位址資料
	 * 1.路
	 * 2.巷
	 * 3.弄
	 * 4.號
	 * 5.說明(摘要)
	 */
	private void getAddrEntry(Activity a) {
		// Only the typed fields are read, trimmed; name, city, district and section were already
		// written by the chooser callbacks.
		mCurAddr.mRoad = ((EditText) a.findViewById(R.id.edRoad)).getText().toString().trim();
		mCurAddr.mLane = ((EditText) a.findViewById(R.id.edLane)).getText().toString().trim();
		mCurAddr.setAlley(((EditText) a.findViewById(R.id.edAlley)).getText().toString().trim());
		mCurAddr.setNumber(((EditText) a.findViewById(R.id.edNumber)).getText().toString().trim());
		mCurAddr.mDescription = ((EditText) a.findViewById(R.id.edAddrDesc)).getText().toString().trim();
	}

	/*
	 * 位址整串
	 * 1.未輸入的位址沿用原始位址，已輸入的重新產生位址字串
	 * 2.將位址字串為空的放到最後
	 */
	private void compactAddrEntries(Activity a) {
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		// last marks the end of the unprocessed range and moves down each time an entry is moved
		// to the end.
		int last = app.mTmp.mMbrAddr.length - 1;
		for (int i = 0; i <= last; i++) {
			// An unedited slot keeps its original address text, while an edited one has its
			// address rebuilt by genAddress.
			if (app.mTmp.mMbrAddr[i].isEmpty()) {
				app.mTmp.mMbrAddr[i].mAddress = app.mTmp.mMbrAddrInfo[i].mAddress;
			} else {
				app.mTmp.mMbrAddr[i].genAddress();
			}

			// 將輸入但未定義的位址搬移到尾端
			if (i < last && app.mTmp.mMbrAddr[i].mAddress.length() == 0) {
				MemberAddr tmp = app.mTmp.mMbrAddr[i];
				AddrInfo tmpInfo = app.mTmp.mMbrAddrInfo[i];
				int j;
				for (j = i; j < app.mTmp.mMbrAddr.length - 1; j++) {
					app.mTmp.mMbrAddr[j] = app.mTmp.mMbrAddr[j + 1];
					app.mTmp.mMbrAddrInfo[j] = app.mTmp.mMbrAddrInfo[j + 1];
				}
				app.mTmp.mMbrAddr[j] = tmp;
				app.mTmp.mMbrAddrInfo[j] = tmpInfo;
				last--;
				i--;
			}
		}
	}

	/****************************************************************
	 * 
	 * Task處理
	 * 1.更新客戶資料
	 * 2.當基內容有異動時，重新切換後臺連線
	 * 
	 *****************************************************************/
	/*
	 * 群組更新(切換) 結果
	 */
	private void editRespHandler(Bundle bundle, boolean isApUp) {

		// Status 0 means success; on any other status the app data is left unchanged.
		int status = bundle.getInt("apiStatus");
		// 切換 APP 元件資料
		if (status == 0) {
			FragmentActivity a = mCtx.get();
			TaxiApp app = (TaxiApp) a.getApplicationContext();

			app.webService.mGroup = app.group;
			app.mbrProfile = app.webService.mEditResp.mProfile;
			app.mbrAddr = app.webService.mEditResp.mAddrs;
		}
	}

	/*
	 * 群組資料 (客戶資料)
	 */
	private void doProfile() {
		// If the progress dialog is not shown, two screens are popped from the stack and no
		// request is sent.
		boolean running = ((ITmcView) mCtx.get()).evtTmcShowProgressDialog("切換車隊中", "請稍候...");
		if (!running) {
			mStackHost.uiPop();
			mStackHost.uiPop();
		} else {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			String pkg = null;

			// Group and password are set on webService before it is turned into the request JSON.
			app.webService.mGroup = app.group;
			app.webService.mPws = app.password;
			try {
				pkg = TaskApiEdit.paramToJsonString(app.webService);
			} catch (Exception e) {
			}
			// The "ed" tag is returned in the reply's "_cmd", so evtIntent routes it to
			// editRespHandler.
			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService.packCommandBundle(pkg, "request", "ed"));
		}
	}

	/****************************************************************
	 * 
	 * Task處理
	 * 1.更新客戶資料
	 * 2.切換會員資料
	 * 
	 *****************************************************************/
	/*
	 * 資料更新執行結果
	 */
	private void updateRespHandler(Bundle bundle, boolean isApUp) {
		// On success the app takes the server's profile and addresses, records the current phone
		// and password in the B002 fields, and then starts the follow-up request in doProfile.
		int status = bundle.getInt("apiStatus");
		if (status == 0) {
			FragmentActivity a = mCtx.get();
			TaxiApp app = (TaxiApp) a.getApplicationContext();

			// 更新會員資料
			app.mbrProfile = app.webService.mEditResp.mProfile;
			app.mbrAddr = app.webService.mEditResp.mAddrs;
			app.phoneB002 = app.phone;
			app.passwordB002 = app.password;
			doProfile();
		}
	}

	/*
	 * 更新群組資料 (客戶資料)
	 */
	private void doUpdateProfile() {
		ITmcView itv = ((ITmcView) mCtx.get());

		L.msg("itv %s\n", itv);
		boolean running = itv.evtTmcShowProgressDialog("更新會員資料中", "請稍候...");
		if (running) {
			L.msg("itv %s\n", itv);
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			String pkg = null;

			try {
				// Sends the temporary profile and the compacted working addresses in one update
				// request.
				pkg = TaskApiUpdate.paramToJsonString(app.webService, app.mTmp.mMbrProfile, app.mTmp.mMbrAddr);
			} catch (Exception e) {
			}
			// The "up" tag comes back with the reply and routes it to updateRespHandler.
			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService.packCommandBundle(pkg, "request", "up"));
		}
	}
}
