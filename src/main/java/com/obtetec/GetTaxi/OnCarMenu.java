/*
 * Shows the list of rides with status "5" and routes a tapped ride to its payment screen.
 * viewActive builds the layout and asks the service for the banner pager data. Unless a payment
 * result must be shown again, it then sends a ride_cep query for the rides stored in PayDB.
 * Replies come back through evtIntent: a ride_cep reply reloads pay records into PayAdapter, and a
 * queryadhorizontalnew reply fills the app's pager arrays. The TaxiApp fields and the activity are
 * taken on activation and dropped by viewSave and viewClose, so handlers must run between those
 * calls.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.InDispatchVpBean;
import com.obtetec.GetTaxi.bean.PayBasicBean;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.TaskApiRidecep;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.Coder1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OnCarMenu extends CommonUI{

	/**
	 * Held weakly so this screen does not keep the activity or preferences alive after the host
	 * lets them go.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	private FragmentActivity activity;
	private boolean mSaveReady = false;
	private ListView on_car_list;
	private ArrayList<PayBasicBean> basiclist;
	private TaxiApp app;
	private long mLastClickTime = 0;
	/**
	 * Picks the payment screen from the tapped row's pay method UI code; the chosen bean and the
	 * records loaded here are left on app.mInDispatchBean for that screen to read.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// basiclist must be the list shown by the current adapter, so position indexes the
			// same row the user tapped.
			app.mInDispatchBean.mPayBasicBean = basiclist.get(position);
			if (app.mInDispatchBean.mPayBasicBean != null) {
				PayDB db = new PayDB(activity);
				db.open();
				PayBasicBean bean = app.mInDispatchBean.mPayBasicBean;
			
				switch (bean.getPayMethodUI()) {
				// Code 0 opens the coupon screen only when coupons are allowed; otherwise the tap
				// does nothing, which is why PayAdapter hides the detail icon for such rows.
				case 0:
					if (bean.getCouponAllow() != 0) {
						app.mInDispatchBean.mPayCouponBean = db
								.getPayRecByCoupon(bean.getHistoryWorkID());
						mStackHost.uiPush(new OnCarPayCoupon(activity, mPrefs.get(),
								mStackHost));
					}
					break;
				case 1: // 信用卡
					// Card payment always opens the card screen but loads a plain card record or a
					// card-plus-coupon record depending on whether coupons are allowed.
					if(bean.getCouponAllow()==0){
						app.mInDispatchBean.mPayCardRecBean = db
								.getPayRecByCard(bean.getHistoryWorkID());
					}else{
						app.mInDispatchBean.mPayCardRecBean = db
								.getPayRecByCardCoupon(bean.getHistoryWorkID());
					}
					mStackHost.uiPush(new OnCarPayCard(activity, mPrefs.get(),
							mStackHost));
					break;
				case 2: // 悠遊卡
					// EasyCard always opens its screen; the coupon record is loaded first only
					// when coupons are allowed.
					if (bean.getCouponAllow() != 0) {
						app.mInDispatchBean.mPayCouponBean = db
								.getPayRecByCoupon(bean.getHistoryWorkID());
					}
					mStackHost.uiPush(new OnCarPayEasyCard(activity, mPrefs.get(),
							mStackHost));
					break;
				case 3: // 優惠券
					if (bean.getCouponAllow() != 0) {
						app.mInDispatchBean.mPayCouponBean = db
								.getPayRecByCoupon(bean.getHistoryWorkID());
						mStackHost.uiPush(new OnCarPayCoupon(activity, mPrefs.get(),
								mStackHost));
					}
					break;
				default:
					break;
				}

				// The database is opened per tap and closed after the chosen screen is pushed.
				db.close();
			}
		}
	};

	public OnCarMenu(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	private final void setClickListener(int rscId, boolean onOff) {
		// Refreshes the cached activity, since the weak reference is the only lasting link to it.
		activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	@Override
	public void viewActive(int subId) {
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext();
		View view = Layoutset.OnCarMenu(activity);
		activity.setContentView(view);
		mSaveReady = true;
		
		ViewPager home_pager = (ViewPager) activity.findViewById(R.id.home_pager);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The banner pager is sized from screen width, e.g. a 1080 px wide screen gives int(0.63 ×
		// 1080) = 680 px high.
		int heigh = (int) (0.63 * dm.widthPixels );
		home_pager.getLayoutParams().height = heigh;
		
		on_car_list = (ListView) activity.findViewById(R.id.on_car_list);
		
		activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnReload, true);		
		doGetInDispatchVp();
		
		// When a payment result must be shown again for a non-empty work id, the result screen is
		// pushed instead of querying the list.
		if(app.mInDispatchBean.showAgain && app.mInDispatchBean.tmpWorkid!=null ){
			
			if(app.mInDispatchBean.tmpWorkid.length()>0){
				// 回付款畫面
				mStackHost.uiPush(new OnCarPayResult(activity, mPrefs.get(), mStackHost));
			}
		}else{
			// 查詢上車清單
			doQryOnCarMenu();
		}
	}
	@Override
	public void doQryOnCarMenu() {
		// Work ids with status "5" are joined by commas and the trailing comma is dropped, e.g. A1
		// and B2 give "A1,B2,", then "A1,B2".
		PayDB db = new PayDB(mCtx.get());
		db.open();
		ArrayList<RidecepBean> list = db.getWorkIdList("5");
		if (list.size() != 0) {
			StringBuffer strbf = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				strbf.append(list.get(i).getWorkId()).append(",");
			}
			doQryState(strbf.substring(0, strbf.length() - 1).toString());
		} else {
			showEmpty();
		}
		db.close();
	}
	private void doQryState(String workIdStr){
		String json = null;
		try {
			json = TaskApiRidecep.paramToJsonString(app.webService, workIdStr);
		} catch (Exception e) {
			
		}
		// The JSON is sent as a ride_cep request command; its reply returns through evtIntent.
		TaxiService.actionCommand(activity, TaxiService.packCommandBundle(json, "request", "ride_cep"));
	}
	
	@Override
	public void viewSave() {
		// mSaveReady makes the clearing run once per activation; viewActive sets it again.
		if (mSaveReady) {
			mSaveReady = false;
			activity = null;
			on_car_list = null;
			app = null;
		}
	}

	@Override
	public void viewClose() {
		// Unlike viewSave, this also drops the stack host, so onItemClick and viewActive cannot
		// push screens afterward.
		mStackHost = null;
		activity = null;
		on_car_list = null;
		app = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			FragmentActivity activity = mCtx.get();
			ITmcView itv = (ITmcView) activity;
			itv.evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1);
			break;
		case R.id.btnReload:	
			// Ignores reload presses less than 2000 ms apart; the zero start lets the first press
			// through.
			if (SystemClock.elapsedRealtime() - mLastClickTime >= 2000) {
				mLastClickTime = SystemClock.elapsedRealtime();
				doQryOnCarMenu();
			}
			break;
		default:
			break;
		}
	}

	private void doGetInDispatchVp(){

		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity activity = mCtx.get();
		if (app != null) {
			if ( app.webService != null ) {
				// Requested only when a web service exists; the reply arrives as the
				// queryadhorizontalnew command.
				TaxiService.actionCommandVpInDispatch(activity);
			}
		}																	
	}

	@Override
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean handled = false;
		Bundle b = intent.getExtras();
		if (b != null) {
			String cmd = b.getString("_cmd");
			// A ride_cep reply is handled here, but only the pager reply marks the intent as
			// handled.
			if (cmd.equals("ride_cep")) {
				getRidecepHandler(b, stopUI);
			}
			if (cmd.equals("queryadhorizontalnew")) {
				inDispatchVpRespHandler(b, stopUI);
				handled = true;
			}
		}
		return handled;
	}
	private void getRidecepHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");

		// When the UI is stopping, the reply is dropped and the list is left as it was.
		if (stopUI) { 
		} else switch (apiStatus) {
		case 0:
			try {
				StringBuffer ids = new StringBuffer();
				PayDB db = new PayDB(activity);
				db.open();
				ArrayList<RidecepBean> workIdList = db.getWorkIdList("5");
				for (int i = 0; i < workIdList.size(); i++) {
					RidecepBean bean = workIdList.get(i);
					// Ids are quoted for the database query, e.g. "'A1','B2'"; an empty list makes
					// the substring throw, and the catch keeps the previous adapter.
					ids.append("'").append(bean.getWorkId()).append("'").append(",");
				}
				basiclist = db.getPayResultByBasicList(ids.substring(0, ids.length() - 1).toString());
				db.close();
				PayAdapter adapter = new PayAdapter(mCtx.get(), basiclist);
				on_car_list.setAdapter(adapter);
				on_car_list.setOnItemClickListener(itemClick);

				// With more than three rows the list is clamped to three rows' height.
				if(basiclist.size()>3){
					setListViewHeightBasedOnChildren();
				}
				
				activity = mCtx.get();
				// Refreshes the in-dispatch, on-car and history tab counters.
				TabCount.setIndispatchCnt(activity, (TaxiApp) app);
				TabCount.setOnCarCnt(activity, (TaxiApp) app);
				TabCount.setHistoryCnt(activity, (TaxiApp) app);
			} catch (Exception e) {
			}
		}	
	}
	
	/**
	 * Draws pay records as rows; a bean whose getId() is null is drawn as the empty-message row
	 * instead.
	 */
	class PayAdapter extends BaseAdapter {
		private static final int VIEWDATA = 0;
		private static final int VIEWEMPTY = 1;

		private ArrayList<PayBasicBean> list;
		private LayoutInflater mInflater;

		public PayAdapter(Context context, ArrayList<PayBasicBean> list) {
			mInflater = LayoutInflater.from(context);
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
		public int getItemViewType(int position) {
			return list.get(position).getId() == null ? VIEWEMPTY : VIEWDATA;
		}

		@Override
		public int getViewTypeCount() {
			// Two types let the list recycle a data row only for data and an empty row only for
			// empty.
			return 2; // TYPE_MAX_COUNT
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case VIEWDATA:
					convertView = mInflater.inflate(R.layout.on_car_menu_adapter, null);
					holder.cargroup = (TextView) convertView.findViewById(R.id.cargroup);
					holder.carno = (TextView) convertView.findViewById(R.id.carno);
					holder.payMethod = (TextView) convertView.findViewById(R.id.payMethod);
					holder.pay_detail = (ImageView) convertView.findViewById(R.id.pay_detail);
					holder.btnRely = (Button)convertView.findViewById(R.id.btnRely);
					break;
				case VIEWEMPTY:
					convertView = mInflater.inflate(R.layout.empty_list, null);
					holder.empty = (TextView) convertView.findViewById(R.id.empty);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case VIEWDATA:
				holder.cargroup.setText(list.get(position).getBusiness());
				holder.carno.setText(list.get(position).getCarNo());
				holder.payMethod.setText(list.get(position).getPayMethod());
				
				// The detail icon is hidden for exactly the rows whose tap opens nothing: coupons
				// not allowed with UI code 0 or 3.
				if(list.get(position).getCouponAllow()==0 && 
						list.get(position).getPayMethodUI()==0){
					holder.pay_detail.setVisibility(View.INVISIBLE);
				}else if(list.get(position).getCouponAllow()==0 && 
						list.get(position).getPayMethodUI()==3){
					holder.pay_detail.setVisibility(View.INVISIBLE);
				}else{
					holder.pay_detail.setVisibility(View.VISIBLE);
				}
				if(app.mTmp.safe_ride_enable==0){
					holder.btnRely.setVisibility(View.INVISIBLE);
				}
				
				holder.btnRely.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The shared text is the safe-ride URL plus "?" and the Coder1-encoded
						// "phone/workId", sent to a chooser titled with the safe-ride subject.
						String workId = list.get(position).getHistoryWorkID();
						app = (TaxiApp)mCtx.get().getApplicationContext();
						// share
						String shareContent = app.mInDispatchBean.safe_ride_url+"?"+
								Coder1.Encode(app.phone+"/"+workId);

				        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				        sharingIntent.setType("text/plain");
				        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
				        mCtx.get().startActivity(Intent.createChooser(sharingIntent, 
				        		app.mInDispatchBean.safe_ride_subject));
						
					}
				});
				
				break;
			case VIEWEMPTY:
				holder.empty.setText("尚無上車紀錄");
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView cargroup;
			private TextView carno;
			private TextView payMethod;
			private ImageView pay_detail;
			private TextView empty;
			private Button btnRely;
		}
	}
	
	/**
	 * Sets the list to three times the height of the third row, each row measured with unspecified
	 * size, e.g. 120 px rows give 360 px; callers invoke it only with more than three rows.
	 */
	public void setListViewHeightBasedOnChildren () {   
        // Get list adapter of the listview   
        ListAdapter listAdapter = on_car_list.getAdapter();   
        if (  listAdapter == null ) {   
            // Pre-condition   
            return;   
        }   
           
        int totalHeight = 0;   
        int singleHeigh = 0;
        for ( int i = 0; i < listAdapter.getCount(); i++ ) {   
        		
            View listItem = listAdapter.getView( i, null, on_car_list);   
            listItem.measure( 0, 0);   
            singleHeigh = listItem.getMeasuredHeight();
            totalHeight += listItem.getMeasuredHeight();
            
            if(i==2){
               	break;
             }
        }   
           
        ViewGroup.LayoutParams params = on_car_list.getLayoutParams();   
        int height = totalHeight   
                + ((on_car_list.getDividerHeight() ) * (listAdapter.getCount() - 1));   
        
        params.height = singleHeigh*3;   
           
        on_car_list.setLayoutParams( params );   
        on_car_list.requestLayout();   
    }

	/**
	 * 沒有上車清單時，顯示「尚無上車紀錄」
	 */
	private void showEmpty() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		// A local list, so the field basiclist keeps its earlier state; the empty row has no
		// item click listener.
		ArrayList<PayBasicBean> basiclist = new ArrayList<PayBasicBean>();
		PayBasicBean basicBean = new PayBasicBean();
		basiclist.add(basicBean);
		PayAdapter adapter = new PayAdapter(mCtx.get(), basiclist);
		// The single empty row is shown without a divider.
		on_car_list.setDivider(null);
		on_car_list.setDividerHeight(0);
		on_car_list.setAdapter(adapter);
		on_car_list.setOnItemClickListener(null);
		// Clears the ride status list and current tab, since no ride is on board.
		app.mTmpPayBean.rideStatlist = null;
		app.currentTab = null;
		ITmcView itv = (ITmcView) mCtx.get();
		// The progress dialog is dismissed here because no ride_cep request goes out on this path.
		itv.evtTmcDismissProgressDialog();
		activity = mCtx.get();
		TabCount.setIndispatchCnt(activity, (TaxiApp) app);
		TabCount.setOnCarCnt(activity, (TaxiApp) app);
		TabCount.setHistoryCnt(activity, (TaxiApp) app);
	}

	private void inDispatchVpRespHandler(Bundle b, boolean stopUI) {
		int status = b.getInt("apiStatus");
		// Only a zero API status reaches the checks below; any other status leaves the pager as it
		// is.
		if (status == 0) {
			app = (TaxiApp) mCtx.get().getApplicationContext();
			activity = mCtx.get();
			// Error 5 shows a generic try-later message unless the service code is 199, which
			// shows the server's own description.
			if (app.webService.mLastError == 5) {
				String message = "暫時無法提供服務, 請稍候再試";
				if (app.webService.mLastSvcCode == 199) {
					message = app.webService.mCmdError.mDescription;
				}
				JDialog.showMessage(activity, "提示訊息", message);
			} else if (app.webService.mLastError != 0) {
				JDialog.showMessage(activity, "提示訊息", "暫時無法提供服務, 請稍候再試");
			} else {
				ITmcView itv = (ITmcView) mCtx.get();
				if (itv != null) {
					// Three parallel arrays, one entry per banner, are filled by index and handed
					// to the pager.
					app.imgUrls = new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkType = new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkUrls = new String[app.mTmpPageBean.mInDispatchVpList.size()];
					String openWindows;
					for (int i = 0; i < app.mTmpPageBean.mInDispatchVpList.size(); i++) {
						InDispatchVpBean bean = app.mTmpPageBean.mInDispatchVpList.get(i);
						app.imgUrls[i] = bean.getImg();
						String type = bean.getType();
						app.linkType[i] = type;
						openWindows = bean.getOpenWindows();
						// Type 4 links to the app's package when getPackageInfo finds it
						// installed; its not-found exception selects the store link instead.
						if(type.equals("4")){	// installed app, else its store link
							try{
								activity.getPackageManager().getPackageInfo(bean.getAlink(), PackageManager.GET_ACTIVITIES); 
								app.linkUrls[i] = bean.getAlink();
							}catch(Exception e){
								app.linkUrls[i] = bean.getAstore();
							}
						}else if(type.equals("3")){
							app.linkUrls[i] = openWindows+"@"+bean.getLink();
						}else{
							app.linkUrls[i] = bean.getLink();
						}
					}
					itv.evtTmcViewPager(true, app.imgUrls, app.linkType, app.linkUrls);
				}
			}
		}
	}
	

}
