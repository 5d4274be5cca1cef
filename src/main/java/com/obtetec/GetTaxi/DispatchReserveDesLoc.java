/*
 * Shows a destination screen with a fixed list of five locations and a read-only city field,
 * hosted by an IStackHost. viewActive builds the layout, registers click handlers through the host
 * activity, fills the list through LocAdapter and refreshes the tab counters. Tapping a row writes
 * that location's address into the shared app.mTmp.mDispatchInfo1 and pops the screen, while the
 * two sub-function buttons hand a sibling destination screen to mStackHost.uiReplace. The city
 * chooser only updates the field text and mCurAddr's indices. viewSave and viewClose drop the view
 * references, and viewClose also dismisses an open chooser.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.bean.LocBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DispatchReserveDesLoc extends CommonUI {
    private DispatchInfo1 dispatchInfo1;
	/**
	 * Each use calls get() and dereferences the result directly, so the activity must still be
	 * alive whenever a method of this screen runs.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private Drawable mShortDiv;
	private InputFilter[] mTextFilters;
	/**
	 * Holds only the city and district indices picked in the chooser; a fresh MemberAddr is used,
	 * so the first chooser opens at whatever MemberAddr starts with, and nothing here stores the
	 * indices elsewhere.
	 */
	private MemberAddr mCurAddr;

	public DispatchReserveDesLoc(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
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

	/**
	 * Registration goes through the activity cast to ITmcView, so the hosting activity must
	 * implement that interface or the cast throws.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		Activity act = (Activity) mCtx.get();
		((ITmcView) act).evtTmcViewSetClickListener(rscId, onOff);
	}

	private ListView des_loc_list;

	@Override
	public void viewActive(int payload) {
		FragmentActivity act = mCtx.get();
		TaxiApp app = (TaxiApp) act.getApplicationContext();
		View v = Layoutset.setDispatchResDestLoc(act);
		act.setContentView(v);

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.subFunc1, true);
		setClickListener(R.id.subFunc2, true);

		// The city field is read-only; touching it opens the city/district chooser
		edCity = (EditText) act.findViewById(R.id.edCity);
		edCity.setKeyListener(null);
		edCity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCityDialog();
				// onTouch runs for each touch event, so one tap (down then up) can call
				// showCityDialog twice; the second call finds mDlgCity set and just re-shows the
				// same dialog.
				return false;
			}
		});
		// County and district are joined with no separator, matching how updateAddrCityDistrict
		// later writes cityName + distName.
		edCity.setText(app.mTmp.mDispatchInfo1.mLocCounty + app.mTmp.mDispatchInfo1.mLocDist);

		des_loc_list = (ListView) act.findViewById(R.id.des_loc_list);
		
		 LocBean bean1 = new LocBean();
		 bean1.setName("臺北松山機場");
		 bean1.setAddr("台北市松山區敦化北路340-9號");
		 bean1.setLat("25.067566");
		 bean1.setLng("121.552699");
		 bean1.setLtype("1");
	
		 LocBean bean2 = new LocBean();
		 bean2.setName("臺灣桃園國際機場");
		 bean2.setAddr("桃園市大園區航站南路9號");
		 bean2.setLat("25.0796562");
		 bean2.setLng("121.2320283");
		 bean2.setLtype("1");
	
		 LocBean bean3 = new LocBean();
		 bean3.setName("臺中清泉崗機場");
		 bean3.setAddr("台中市沙鹿區中航路一段168號");
		 bean3.setLat("24.2549769");
		 bean3.setLng("120.5989179");
		 bean3.setLtype("1");

		 LocBean bean4 = new LocBean();
		 bean4.setName("高雄國際航空站");
		 bean4.setAddr("高雄市小港區中山四路");
		 bean4.setLat("22.5746339");
		 bean4.setLng("120.3426181");
		 bean4.setLtype("1");
		
		 LocBean bean5 = new LocBean();
		 bean5.setName("臺東航空站");
		 bean5.setAddr("臺東縣臺東市民航路1100號");
		 bean5.setLat("22.7570882");
		 bean5.setLng("121.1038594");
		 bean5.setLtype("1");
		
		// List order fixes each row's position, which getItemId returns as the id and onItemClick
		// uses to fetch the bean.
		ArrayList<LocBean> LocList = new ArrayList<LocBean>();
		LocList.add(bean1);
		LocList.add(bean2);
		LocList.add(bean3);
		LocList.add(bean4);
		LocList.add(bean5);
		
		LocAdapter adapter = new LocAdapter(mCtx.get(), LocList);
		des_loc_list.setAdapter(adapter);
		// A tap makes the airport's address the destination and goes back to the reservation.
		des_loc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
				// Only the address string is passed to DispatchInfo1.set; name, coordinates and
				// type stay on the bean.
				app.mTmp.mDispatchInfo1.set(((LocBean) parent.getItemAtPosition(position)).getAddr());
				mStackHost.uiPop();
			}
		});
		
		// The three tab counters are refreshed each time the screen becomes active.
		TabCount.setIndispatchCnt(act, app);
		TabCount.setOnCarCnt(act, app);
		TabCount.setHistoryCnt(act, app);
	}

	/**
	 * Adapter over the fixed list that keeps each row's TextView in a tag so recycled rows skip
	 * findViewById.
	 */
	class LocAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<LocBean> list;

		public LocAdapter(Context context, ArrayList<LocBean> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dispatch_reserve_dest_loc_adapter, null);
				viewTag = new ViewTag((TextView) convertView.findViewById(R.id.loc_name));
				convertView.setTag(viewTag);

			}else {
				// A recycled row already carries its ViewTag, so only the text below needs
				// updating.
				viewTag = (ViewTag) convertView.getTag();
			}
			LocBean bean = list.get(position);
			// Only the name is shown; the address is used on tap.
			viewTag.LocName.setText(bean.getName());
			return convertView;
		}

		private class ViewTag {
			private TextView LocName;

			public ViewTag(TextView locName) {
				this.LocName = locName;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		FragmentActivity act = mCtx.get();

		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.subFunc1:
			// Both sub-function buttons build the new screen with the same activity, preferences
			// and host.
			mStackHost.uiReplace(new DispatchReserveDestEntry(act, mPrefs.get(), mStackHost));
			break;
		case R.id.subFunc2:
			mStackHost.uiReplace(new DispatchReserveDestAddr(act, mPrefs.get(), mStackHost));
			break;
		}
	}

	private CityDistrictChooser mDlgCity = null;
	private EditText edCity;
	private OneItemChooser mDlgSection = null;

	/**
	 * The dialog is reused while it exists, otherwise built anew; its dismiss listener clears
	 * mDlgCity, so after each close the next call creates a fresh chooser positioned at mCurAddr's
	 * indices.
	 */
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
					requestFocus(R.id.edCity);
					mDlgCity = null;
					if (confirm) {
						// A cancel leaves the field text and mCurAddr unchanged.
						updateAddrCityDistrict(cityName, distName, cityItem, distItem);
					}
				}
			});
			mDlgCity.show();
			// On a new dialog the selection is set after show(), whereas the reuse path sets it
			// before show().
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	private void updateAddrCityDistrict(String cityName, String distName, int cityItem, int distItem) {
		Activity act = (Activity) mCtx.get();
		EditText txtObj = (EditText) act.findViewById(R.id.edCity);
		txtObj.setText(cityName + distName);
		// Storing the indices lets the next chooser open at the current choice.
		mCurAddr.mCity = cityItem;
		mCurAddr.mDistrict = distItem;
	}

	private final void requestFocus(int rscId) {
		Activity act = mCtx.get();
		View v = act.findViewById(rscId);
		v.requestFocus();
	}

	@Override
	public void viewSave() {
		// Only view references are dropped here; mDlgCity stays, unlike in viewClose.
		edCity = null;
		des_loc_list = null;
	}

	@Override
	public void viewClose() {
		if (mDlgCity != null) {
			mDlgCity.dismiss();
		}
		mDlgCity = null;
		edCity = null;
		des_loc_list = null;
	}
}
