/*
 * Shows the user's rides that are still being dispatched, using the web-service query result, and
 * handles the actions that follow. viewActive builds the layout, registers the buttons, sizes the
 * banner pager and sends two requests: the order query and the banner list. Their answers arrive
 * later through evtIntent, which routes on the "_cmd" extra: query results fill the ListView
 * through InDispatchAdapter, and banner results fill parallel arrays on TaxiApp for the pager.
 * State shared between calls lives on TaxiApp (workId, cmd, cmdAgreeWorkId, isInDispatch, the
 * vibration flags), so a command sent by doCmd can be recognised when its reply comes back.
 * viewActive must run before any code that reads mActivity or app.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.InDispatchVpBean;
import com.obtetec.GetTaxi.bean.PayBasicBean;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.QueryResp;
import com.obtetec.GetTaxi.ws.TaskApiCmd;
import com.obtetec.GetTaxi.ws.TaskApiQuery;
import com.obtetec.GetTaxi.ws.TaskApiRidecep;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InDispatchList extends CommonUI {
	/**
	 * mActivity and app are set in viewActive and inDispatchVpRespHandler and cleared in viewSave
	 * and viewClose. doStartQryState, doQryState and the adapter constructor read them, so those
	 * depend on an active view.
	 */
	private FragmentActivity mActivity;
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	/**
	 * True between viewActive and the next viewSave, so the references are released only once per
	 * activation.
	 */
	private boolean mSaveReady = false;
	private TaxiApp app;
	private IStackHost mStackHost;
	/**
	 * elapsedRealtime of the last accepted reload tap, used by onClick to throttle reloads.
	 */
	private long mLastClickTime = 0;

	public InDispatchList(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	/**
	 * Registration is left to the host activity, which must implement ITmcView for this cast to
	 * succeed.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		FragmentActivity a = mCtx.get();
		ITmcView itv = (ITmcView) a;
		itv.evtTmcViewSetClickListener(rscId, onOff);
	}

	/**
	 * 作用和Activity onResume相同.當View物件輸出到Activity後，再USER由其他sub view 切回，此時可以接收到該事件。
	 * */
	public void viewActive(int subId) {
		// The whole content view is rebuilt on every activation, so list and pager contents come
		// only from the new requests sent below.
		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();
		View v = Layoutset.InDispatch(mActivity);
		mActivity.setContentView(v);
		mSaveReady = true;
		// Same application object as the field set above; this local shadows it.
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		app.isInDispatch = true;
		setClickListener(R.id.btnReload, true);
		setClickListener(R.id.btnBack, true);
		mActivity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.home_pager);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pager height is 63% of the screen width: for example 1080 px wide gives 680 (680.4
		// truncated).
		int heigh = (int)(dm.widthPixels * 0.63);
		pager.getLayoutParams().height = heigh;
		// Both requests run in the background and their replies can reach evtIntent in either
		// order.
		doQuery();
		doGetInDispatchVp(); // WS
	}

	/**
	 * 把Activity UI原件及現在資訊作儲存的地方，例如目前選單直、捲動卷軸位置... 當主程式的stack有變動時，會呼叫此事件
	 * */
	public void viewSave() {
		if (mSaveReady) {
			mSaveReady = false;
			mActivity = null;
			app = null;
		}
	}

	/**
	 * 當Activity不再需要使用下，會呼叫此事件。在這裡intent記憶體指標及View物件指標設為null，由系統自行回收 (garbage collection)。
	 * */
	public void viewClose() {
		// Clears the app-wide flag that viewActive set, so other code no longer sees this list as
		// open.
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		app.isInDispatch = false;
		mStackHost = null; // 增加垃圾回收機會
		mActivity = null;
	}

	/**
	 * 接收背景WebService所送回的參數，依需要處理UI動作。
	 * */
	public boolean evtIntent(Intent intent, boolean stopUI) {
		// Returns true only for the three command names handled here, so the caller can offer
		// other intents to other handlers.
		Bundle b = intent.getExtras();
		boolean isProcOk = false;

		if (b != null) {
			String cmd = b.getString("_cmd");

			if (cmd.equals("query")) {
				queryRespHandler(b, stopUI);
				isProcOk = true;
			} else if (cmd.equals("cmd")) {
				cmdRespHandler(b, stopUI);
				isProcOk = true;
			} else if (cmd.equals("queryadhorizontalnew")) {
				inDispatchVpRespHandler(b, stopUI);
				isProcOk = true;
			}
		}

		return isProcOk;
	}

	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.btnBack:
			FragmentActivity aBack = mCtx.get();
			ITmcView itvBack = (ITmcView) aBack;
			itvBack.evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1);
			break;

		case R.id.btnReload:
			// Taps closer than 2000 ms apart are ignored: last accepted at 10000 ms, a tap at
			// 11500 gives 1500 and is dropped, a tap at 12000 is accepted.
			if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 2 * 1000) {
				mLastClickTime = SystemClock.elapsedRealtime();
				
				doQuery();
			}

			break;
		}
	}

	private void showNotDone(QueryResp[] qr) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();
		ListView lv = (ListView) a.findViewById(R.id.listView);

		// An empty result becomes a one-slot array holding null; the adapter sees qr[0] == null
		// and draws the single empty-state row without a divider.
		if (qr.length == 0) {
			qr = new QueryResp[1];
			lv.setDivider(null);
			lv.setDividerHeight(0);
		}
		InDispatchAdapter adapter = new InDispatchAdapter(a, qr);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The position indexes app.webService.mQueryResp, the same array that
				// queryRespHandler passes in here.
				doCmdUI(pos);
			}
		});

		/* 更新叫車狀態顯示數值 */
		TabCount.setIndispatchCnt(a, app);
		TabCount.setOnCarCnt(a, app);
		TabCount.setHistoryCnt(a, app);
	}

	private void doCmdUI(int pos) {
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();
		QueryResp[] qr = app.webService.mQueryResp;

		// Any exception thrown inside, such as an index outside the array, is caught and ignored,
		// so the tap then does nothing.
		try {
			if ((qr[pos].mWorkId.length() != 0)
					&& (qr[pos].mCarGroup.length() != 0)
					&& (qr[pos].mCarNo.length() != 0)) {
				// Navigation also needs a local RidecepBean stored for this work id; without one
				// the tap has no effect.
				PayDB db = new PayDB(a);

				db.open();

				RidecepBean bean = db.getRidecepBeanByWorkId(qr[pos].mWorkId);

				db.close();

				if (bean != null) {
					String workId = qr[pos].mWorkId;
					String delay = String.valueOf(qr[pos].mCarDelay);
					String driverPh = qr[pos].mDriverPh;
					String agentPh = qr[pos].mAgentPh;
					String addr = qr[pos].mAddress;
					String pick_flag = qr[pos].mPickFlag;
					String lock_time = qr[pos].mLocktime;
					String forecast_time = qr[pos].mForecasttime;
					String des = qr[pos].mDestination;

					// 未鎖定的預約單不切換至地圖
					if (!pick_flag.equals("FL") || !lock_time.equals("1900-01-01 00:00:00")) {
						// For "F1" rows the forecast time is cleared before it is handed to the
						// map.
						if (pick_flag.equals("F1")) {
							forecast_time = "";
						}
						app.workId = workId;
						app.delay = delay;
						app.driverPh = driverPh;
						app.agentPh = agentPh;
						// The map work id comes from cmdAgreeWorkId, the last agreed order, not
						// from the tapped row.
						app.gmapWorkId = app.cmdAgreeWorkId;
						app.address = addr;
						app.forecast_time = forecast_time;
						app.des = des;
						mStackHost.uiPush(new GmapLoc(a, mPrefs.get(), mStackHost));
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Uses mActivity, so it works only while the view is active. Work ids are joined with commas
	 * and the trailing comma is cut: ids A and B give "A,B," and then "A,B". An empty list sends
	 * nothing.
	 */
	public void doStartQryState() {
		// 查詢所有需要轉狀態的資料 (例如: 接單成功之單號)

		// 用 "," 分隔
		PayDB db = new PayDB(mActivity);

		db.open();

		ArrayList<RidecepBean> list = db.getWorkIdList();
		
		if (list.size() != 0) {
			StringBuffer strbf = new StringBuffer();

			for (int i = 0; i < list.size(); i++) {
				strbf.append(list.get(i).getWorkId()).append(",");
			}
			
			// 切除尾巴","
			doQryState(strbf.substring(0, strbf.length() - 1).toString());
		}
		
		db.close();
	}

	private void doQryState(String workIdStr) {
		String o = null;

		try {
			// If building the JSON throws, o stays null and that null is still packed and sent.
			o = TaskApiRidecep.paramToJsonString(app.webService, workIdStr);
		} catch (Exception e) {}

		TaxiService.actionCommand(mActivity, TaxiService.packCommandBundle(o, "request", "ride_cep")); 
	}

	private void doGetInDispatchVp() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity a = mCtx.get();
		
		// The banner request is sent only when the app and its web service object exist.
		if ((app != null) && (app.webService != null)) {
			TaxiService.actionCommandVpInDispatch(a);
		}
	}

	/**
	 * app.cmd, stored by doCmd before the request, tells which command this reply answers; on
	 * "agree" the work id is kept in cmdAgreeWorkId so the next query reply can open the map on
	 * its own.
	 */
	private void cmdRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");

		if (apiStatus == 0) {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();

			if (app.cmd.equals("disagree")) {
				// 取消派車
			} else if (app.cmd.equals("agree")) {
				// 確認派車
				app.cmdAgreeWorkId = app.workId;
			}

			// The list is requeried only while the UI is not stopped, so the new state appears
			// after the command.
			if (stopUI == false) {
				doQuery();
			}
		}
	}

	private void inDispatchVpRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");

		if (apiStatus == 0) {
			app = (TaxiApp) mCtx.get().getApplicationContext();
			mActivity = mCtx.get();

			// Error 5 shows the server's own description when the service code is 199 and a
			// generic retry message otherwise; any other non-zero error always shows the generic
			// message.
			if (app.webService.mLastError == 5) {
				String v = "暫時無法提供服務, 請稍候再試";
				
				if (app.webService.mLastSvcCode == 199) {
					v = app.webService.mCmdError.mDescription;
				}
				
				JDialog.showMessage(mActivity, "提示訊息", v);
			} else if (app.webService.mLastError != 0) {
				JDialog.showMessage(mActivity, "提示訊息", "暫時無法提供服務, 請稍候再試");
			} else {
				ITmcView itv = (ITmcView) mCtx.get();

				if (itv != null) {
					// The three arrays run in parallel: index i of each describes banner i of
					// mInDispatchVpList.
					app.imgUrls = new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkType = new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkUrls = new String[app.mTmpPageBean.mInDispatchVpList.size()];

					for (int i = 0; i < app.mTmpPageBean.mInDispatchVpList.size(); i++) {
						InDispatchVpBean bean = app.mTmpPageBean.mInDispatchVpList.get(i);

						app.imgUrls[i] = bean.getImg();
						String Type = bean.getType();
						app.linkType[i] = Type;
						String w = bean.getOpenWindows();

						// Type "4" treats the link as a package name: if getPackageInfo finds it
						// installed the link is kept, otherwise it throws and the store link is
						// used instead.
						if (Type.equals("4")) {
							try {
								mActivity.getPackageManager().getPackageInfo(bean.getAlink(), PackageManager.GET_ACTIVITIES);
								app.linkUrls[i] = bean.getAlink(); // 安裝了
							} catch (Exception e) {
								app.linkUrls[i] = bean.getAstore(); // 沒安裝
							}
						} else if (Type.equals("3")) {
							// Type "3" joins window and link with "@": window W and link L give
							// "W@L".
							app.linkUrls[i] = w + "@" + bean.getLink(); // 網址為 window + "@" + link 形成
						} else {
							app.linkUrls[i] = bean.getLink(); // link
						}
					}

					// The host receives the arrays and shows the pager.
					itv.evtTmcViewPager(true, app.imgUrls, app.linkType, app.linkUrls);
				}
			}
		}
	}

	private void doCmd(String workId, String cmd) {
		ITmcView itv = (ITmcView) mCtx.get();
		// The command is sent only if the host agrees to show the progress dialog.
		boolean isOk = itv.evtTmcShowProgressDialog( //
				cmd.equals("agree") ? "正在確認派車" : "正在取消派車", //
				"請稍候...");

		if (isOk) {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			// Work id and command are stored on the app before sending, so cmdRespHandler can read
			// them when the reply arrives.
			app.workId = workId;
			app.cmd = cmd;
			String o = null;

			try {
				o = TaskApiCmd.paramToJsonString(app.webService, workId, cmd);
			} catch (Exception e) {}

			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService.packCommandBundle(o, "request", "cmd"));
		}
	}

	/**
	 * Nothing is done while the UI is stopped or on a non-zero status. Any exception during
	 * display is caught and ignored.
	 */
	private void queryRespHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		FragmentActivity a = mCtx.get();
		TaxiApp app = (TaxiApp) a.getApplicationContext();

		if (stopUI == false) {
			if (apiStatus == 0) {
				try {
					QueryResp[] qr = app.webService.mQueryResp;

					L.msg(" qr = " + qr + "\n");
					showNotDone(qr);

					// 按下確認派車後，自動切換至車輛定位，並帶入【車輛資訊】參數
					if (app.cmdAgreeWorkId != null) {
						// The map opens on its own only when an agreed order is pending and the
						// first row's pick flag is "F1"; details come from row 0, not from a row
						// matched by work id. Otherwise cmdAgreeWorkId stays set for a later
						// reply.
						if (qr[0].mPickFlag.equals("F1")) {

							// 成功之單號, 設定參數供"車輛定位"使用
							app.workId = app.cmdAgreeWorkId;
							app.gmapWorkId = app.cmdAgreeWorkId;
							app.address = qr[0].mAddress;
							app.driverPh = qr[0].mDriverPh;
							app.agentPh = qr[0].mAgentPh;

							app.delay = String.valueOf(qr[0].mCarDelay);
							app.forecast_time = "";
							mStackHost.uiPush(new GmapLoc(a, mPrefs.get(), mStackHost));

							// 處理完成後, 清除暫存單號旗標
							app.cmdAgreeWorkId = null;
						}
					}
				} catch (Exception e) {}
			}
		}
	}

	public void doQryInDispatchList() {
		doQuery();
	}

	/**
	 * Like doCmd, the query is skipped when the host refuses to show the progress dialog.
	 */
	private void doQuery() {
		ITmcView itv = (ITmcView) mCtx.get();
		boolean isOk = itv.evtTmcShowProgressDialog("查詢中", "請稍候...");

		if (isOk) {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			String o = null;

			try {
				o = TaskApiQuery.paramToJsonString(app.webService);
			} catch (Exception e) {}

			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService.packCommandBundle(o, "request", "query"));
		}
	}

	/**
	 * Result code 7 carries a QuickAction extra that selects cancelling an order (sent as
	 * "disagree"), dialling the driver or dialling the agent; codes 9, 11, 12 and 13 switch to
	 * other views.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ITmcView itv = (ITmcView) mCtx.get();

		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case 7:
			if (data != null) {
				Bundle bundle = data.getExtras();
				String QuickAction = bundle.getString("QuickAction");

				if (QuickAction.equals("CancelWorkId")) {
					String CancelWorkId = bundle.getString("CancelWorkId");
					doCmd(CancelWorkId, "disagree"); // 取消叫車
				} else if (QuickAction.equals("DriverPh")) {
					String DriverPh = bundle.getString("DriverPh");

					if (itv != null) {
						itv.evtTmcDial(DriverPh);
					}
				} else if (QuickAction.equals("AgentPh")) {
					String AgentPh = bundle.getString("AgentPh");

					if (itv != null) {
						itv.evtTmcDial(AgentPh);
					}
				}
			}
			break;

		case 9:
			itv.evtTmcViewChange(ITmcView.TmcViewId.DISPATCH, -1);
			break;

		case 11:
			itv.evtTmcViewChange(ITmcView.TmcViewId.ON_CAR, -1);
			break;

		case 12:
			itv.evtTmcViewChange(ITmcView.TmcViewId.HISTORY, -1);
			break;

		case 13:
			itv.evtTmcViewChange(ITmcView.TmcViewId.SETTING, -1);
			break;
		}
	}

	/**
	 * Returns "" when there is no pay record, the memo is empty or any error occurs, and otherwise
	 * a newline plus the memo, so it shows as a second line under the address.
	 */
	private String getMemo(String workId) {
		String s = "";

		try {
			PayDB db = new PayDB(mCtx.get());

			db.open();
			
			PayBasicBean bean = db.getPayResultByBasic(workId);
			
			db.close();
			
			if (bean == null) {
				s = "";
			} else {
				if (bean.getMemo().length() == 0) {
					s = "";
				} else {
					s = "\n" + bean.getMemo();
				}
			}
		} catch (Exception e) {}

		return s;
	}

	/**
	 * Three row layouts: normal order, reserved ("FL") order, and one empty-state row, chosen per
	 * position by getItemViewType.
	 */
	private class InDispatchAdapter extends BaseAdapter {
		private final static int VIEWDATA = 0;
		private final static int VIEWEMPTY = 1;
		private final static int VIEWREVDATA = 2;
		private LayoutInflater mInflater;
		private QueryResp[] qr;
		private Vibrator myVibrator;

		public InDispatchAdapter(Context context, QueryResp[] qr) {
			mInflater = LayoutInflater.from(context);
			this.qr = qr;
			// Reads mActivity, so the adapter can only be built while the view is active.
			myVibrator = (Vibrator) mActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		}

		@Override
		public int getCount() {
			return qr.length;
		}

		@Override
		public Object getItem(int arg0) {
			return qr[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public int getItemViewType(int position) {
			int type = 0;

			// Every position checks slot 0 because the empty case is exactly one null slot, built
			// by showNotDone.
			if (qr[0] == null) {
				type = VIEWEMPTY;
			} else if (qr[position].mPickFlag.equals("FL")) {
				type = VIEWREVDATA;
			} else {
				type = VIEWDATA;
			}

			return (type);
		}

		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns (0 to 2), so the
			// ListView recycles rows only within one layout.
			return (3);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// 自定宣告物件
			int type = getItemViewType(position);

			// A recycled convertView always has the same type, so its cached holder matches the
			// layout used below.
			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case VIEWDATA:
					convertView = mInflater.inflate(R.layout.in_dispatch_item, null);
					holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
					holder.tvCarNo = (TextView) convertView.findViewById(R.id.tvCarNo);
					holder.pre_tvCarDelay = (TextView) convertView.findViewById(R.id.pre_tvCarDelay);
					holder.tvCarDelay = (TextView) convertView.findViewById(R.id.tvCarDelay);
					holder.post_tvCarDelay = (TextView) convertView.findViewById(R.id.post_tvCarDelay);
					holder.ttAddr = (TextView) convertView.findViewById(R.id.ttAddr);
					holder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
					break;

				case VIEWEMPTY:
					convertView = mInflater.inflate(R.layout.empty_list, null);
					holder.empty = (TextView) convertView.findViewById(R.id.empty);
					break;

				// The reserve layout has no post_tvCarDelay, so that holder field stays null for
				// these rows, and the VIEWREVDATA branch never uses it.
				case VIEWREVDATA:
					convertView = mInflater.inflate(R.layout.in_dispatch_reserve_item, null);
					holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
					holder.tvCarNo = (TextView) convertView.findViewById(R.id.tvCarNo);
					holder.pre_tvCarDelay = (TextView) convertView.findViewById(R.id.pre_tvCarDelay);
					holder.tvCarDelay = (TextView) convertView.findViewById(R.id.tvCarDelay);
					holder.ttAddr = (TextView) convertView.findViewById(R.id.ttAddr);
					holder.tvAddr = (TextView) convertView.findViewById(R.id.tvAddr);
					holder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
					holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case VIEWDATA:
				// 自己設值
				if (qr[position].mCarNo.length() == 0) {
					holder.tvGroup.setText("(找車中)");
					holder.tvCarNo.setText("");
					holder.tvCarDelay.setText("");
					holder.ttAddr.setText("地點：");
					holder.tvAddr.setText((qr[position].mAddress).trim());
				} else {
					holder.tvGroup.setText(qr[position].mCarGroupName);

					String info = qr[position].mCarNo;

					// A first flag character '0' adds the success label to the car number.
					if (qr[position].mFlag.charAt(0) == '0') {
						info = info + "(叫車成功)";
					}
					
					holder.tvCarNo.setText(info);

					// The local record is read on every bind; its dispatch state "3" or "4" takes
					// priority over the server's actual time.
					PayDB db = new PayDB(mCtx.get());

					db.open();

					RidecepBean bean = db.getRidecepBeanByWorkId(qr[position].mWorkId);

					db.close();

					FragmentActivity a = mCtx.get();
					TaxiApp app = (TaxiApp) a.getApplicationContext();

					if ((bean != null) && bean.getDispatchState().equals("3")) {
						// Vibrates for 2 s only when this view is not already showing the message
						// and the app-wide flag is still true; clearing the flag afterwards stops
						// repeat vibration on later binds while it stays false.
						if (!holder.tvCarDelay.getText().equals("★車輛已到達，請上車。★") && app.mTmp.isVibrationState1) {
							myVibrator.vibrate(2000);
						}
						
						holder.tvCarDelay.setText("★車輛已到達，請上車。★");
						holder.tvCarDelay.setTextColor(Color.BLUE);
						holder.pre_tvCarDelay.setVisibility(View.GONE);
						holder.post_tvCarDelay.setVisibility(View.GONE);
						app.mTmp.isVibrationState1 = false;
					} else if ((bean != null)
							&& bean.getDispatchState().equals("4")) {
						if (!holder.tvCarDelay.getText().equals("★司機已等3分鐘，請速上車。★") && app.mTmp.isVibrationState2) {
							myVibrator.vibrate(2000);
						}
						
						holder.tvCarDelay.setText("★司機已等3分鐘，請速上車。★");
						holder.tvCarDelay.setTextColor(0xffff900b);
						holder.pre_tvCarDelay.setVisibility(View.GONE);
						holder.post_tvCarDelay.setVisibility(View.GONE);
						app.mTmp.isVibrationState2 = false;
					} else {
						// When no local state applies, an actual time that differs from the fixed
						// unset string also counts as arrived.
						if (!qr[position].mActualTime.equals("1900-01-01 00:00:00")) {
							if (!holder.tvCarDelay.getText().equals("★車輛已到達，請上車。★") && app.mTmp.isVibrationState1) {
								myVibrator.vibrate(2000);
							}
							
							holder.tvCarDelay.setText("★車輛已到達，請上車。★");
							holder.tvCarDelay.setTextColor(Color.BLUE);
							holder.pre_tvCarDelay.setVisibility(View.GONE);
							holder.post_tvCarDelay.setVisibility(View.GONE);
							app.mTmp.isVibrationState1 = false;
						} else {
							// Otherwise the delay number is shown between its prefix and suffix
							// labels.
							holder.tvCarDelay.setText(String.valueOf(qr[position].mCarDelay));
							holder.pre_tvCarDelay.setVisibility(View.VISIBLE);
							holder.post_tvCarDelay.setVisibility(View.VISIBLE);
						}
					}

					holder.tvAddr.setText((qr[position].mAddress).trim() + getMemo(qr[position].mWorkId));
				}
				break;

			case VIEWREVDATA:
				if (qr[position].mCarNo.length() == 0) {
					holder.tvGroup.setText("(找車中)");
					holder.tvCarNo.setText("");
					holder.tvCarDelay.setText("");
					holder.ttAddr.setText("地點：");
					holder.tvAddr.setText((qr[position].mAddress).trim());
				} else {
					holder.tvGroup.setText(qr[position].mCarGroupName);

					String info = qr[position].mCarNo;

					if (qr[position].mFlag.charAt(0) == '0') {
						info = info + "(叫車成功)";
					}

					holder.tvCarNo.setText(info);
					// Reserved rows show the formatted forecast time in the delay field.
					holder.tvCarDelay.setText(UiHelper.trDateFormat2(qr[position].mForecasttime));
					holder.tvAddr.setText((qr[position].mAddress).trim());
					holder.tvDes.setText((qr[position].mDestination).trim());

					// Status comes from mCepresult only for locked "FL" orders: 2, 3 and 4 set
					// their messages, and any other value returns the row with the status left as
					// it was before.
					if (qr[position].mPickFlag.equals("FL")
							&& !qr[position].mLocktime.equals("1900-01-01 00:00:00")) {
						switch (Integer.parseInt(qr[position].mCepresult)) {
						case 2:
							holder.tvStatus.setText("★司機前往中。★");
							return (convertView);

						case 3:
							holder.tvStatus.setText("★車輛已到達，請上車。★");
							holder.tvStatus.setTextColor(Color.BLUE);
							return (convertView);

						case 4:
							holder.tvStatus.setText("★司機已等3分鐘，請速上車。★");
							holder.tvStatus.setTextColor(0xffff900b);
							return (convertView);

						default:
							return (convertView);
						}
					} else {
						holder.tvStatus.setText("★預約成功。★");
					}
				}
				break;

			case VIEWEMPTY:
				holder.empty.setText("尚無叫車紀錄");
				break;
			}

			return convertView;
		}

		/**
		 * Caches the row's views; only the fields that exist in the inflated layout are filled.
		 */
		private class ViewHolder {
			private TextView tvGroup;
			private TextView tvCarNo;
			private TextView tvCarDelay;
			private TextView tvAddr;
			private TextView ttAddr;
			private TextView empty;

			private TextView tvDes;
			private TextView tvStatus;
			private TextView pre_tvCarDelay;
			private TextView post_tvCarDelay;
		}
	}
}
