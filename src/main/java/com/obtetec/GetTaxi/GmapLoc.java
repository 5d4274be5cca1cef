/*
 * Shows a map that tracks the taxi assigned to the current order, along with the passenger's
 * pickup point, and keeps the status text up to date. viewActive checks the order's local record,
 * builds the layout and map, and then gmapShowTaxi sends a single "getcar" request. Replies come
 * back through evtIntent. A successful getcar reply draws both markers, fits the camera around
 * them and starts a loop: each "getcar2" reply redraws the markers and schedules the next poll
 * after a server-given delay, until the driver leaves or the view is torn down. Camera moves start
 * a short timer that keeps the view inside the area stored in mGmapCars. viewSave and viewClose
 * release the map, timer and pending poll; viewClose also stores the car's last coordinates, which
 * viewActive uses as its fallback center.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.MainPageBean;
import com.obtetec.GetTaxi.bean.PayBasicBean;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.GetCar2Resp;
import com.obtetec.GetTaxi.ws.GetCarResp;
import com.obtetec.GetTaxi.ws.TaskApiCmd;
import com.obtetec.GetTaxi.ws.TaskApiGetCar;
import com.obtetec.GetTaxi.ws.TaskApiGetCar2;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.Coder1;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GmapLoc extends CommonUI {
	/**
	 * Weak reference to the host activity; most methods re-read it with mCtx.get() rather than
	 * relying on the activity field.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private FragmentActivity activity;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private LocationManager mLocManager;
	private GoogleMap mMapView;
	private Marker car;
	private Marker me;
	private Location mLoc = null;
	/**
	 * doGetCar and doGetCar2 only send requests while this is 0 or less; this class only reads it.
	 */
	protected int inAct = 0;
	private int gmapMode;
	private int lastAction = 3;
	/**
	 * One-shot timer from schedulePanTimer. clearPanTimer cancels it and sets it to null, so at
	 * most one bound check is pending at a time.
	 */
	private Timer panEventDelayTimer = null;
	private LatLng lastCenterPoint;
	private LatLng curCenterPoint;
	/**
	 * While builderCheck is true, the next onCameraChange applies builder as the camera fit, and
	 * checkBound reports the view as out of bounds without moving it.
	 */
	private boolean builderCheck = true;
	private LatLngBounds.Builder builder = null;
	/**
	 * Holds the car marker at index 0 and the pickup marker at index 1; parseOkGetCar reads index
	 * 0 as the car.
	 */
	private List<Marker> mTaxiList;
	/**
	 * Holds the allowed bounds and zoom level used by checkBound. It is null after viewSave or
	 * viewClose, and the pan timer's UI runnable checks for that.
	 */
	private GmapCars mGmapCars = null;

	private TextView tvPosition, delay;
	boolean anyProvider = false;
	private Criteria mCriteria = new Criteria();
	private TaxiApp app;
	private ImageView btn_sub_dispatch;
	private Button btnBack, btnRely;
	private QuickAction mQuickAction;
	private LinearLayout car_position_info;
	private String lat, lng;
	private SharedPreferences busSetting;
	/**
	 * Posted on mGetCar by autoGetCar2 to drive the getcar2 polling loop; removed when the driver
	 * leaves or the view is torn down.
	 */
	private Runnable getCarRunnable = new Runnable() {
		public void run() {
			doGetCar2(null);
		}
	};

	private Handler mGetCar = new Handler();
	/**
	 * Set by updateGetCar when the order reaches state 7; autoGetCar2 then stops scheduling polls.
	 */
	private boolean driverLeft = false;
	/**
	 * Last car coordinates as integer microdegrees, drawn by multiplying by 1E-6 (121535876
	 * becomes 121.535876). Both are -1 until the first getcar reply.
	 */
	int mCarX = -1;
	int mCarY = -1;
	private Vibrator myVibrator;
	private String workId;

	/***********************************************************************/
	public GmapLoc(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		// Only weak references to the activity and preferences are kept; the application object
		// comes from the activity's application context.
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app = (TaxiApp) ctx.getApplicationContext();
		activity = mCtx.get();

	}

	public void viewActive(int id) {
		activity = mCtx.get();
		app = (TaxiApp) activity.getApplicationContext();

		// Looks up the record for cmdAgreeWorkId when it is set, otherwise for workId. onClick and
		// updateGetCar pick the work id the same way.
		PayDB pDB = new PayDB(activity);
		pDB.open();
		RidecepBean bean = pDB.getRidecepBeanByWorkId(app.cmdAgreeWorkId == null ? app.workId
				: app.cmdAgreeWorkId);
		pDB.close();
		// 檢查是否主動關閉目前全域執行緒,或本地端關閉訂單,就退出目前訂單
		if (bean == null) {
			mStackHost.uiPop();
		} else {
			// A missing record, or state 6 or 100, leaves the screen at once without building the
			// map.
			if (bean.getDispatchState().equals("6") || bean.getDispatchState().equals("100")) {
				mStackHost.uiPop();
			} else {
				// Marks the map screen as showing; viewClose sets it back to false.
				app.isGmaploc = true;
				View v = Layoutset.GmapLoc(activity);
				activity.setContentView(v);
				busSetting = activity.getSharedPreferences("BusSetting", Activity.MODE_PRIVATE);
				// getMap can return null; that case is handled below by popping the screen.
				mMapView = ((KsSupportMapFragment) activity.getSupportFragmentManager()
						.findFragmentById(R.id.gmapLocView)).getMap();
				// mGmapCars is created only when absent, so a view re-activated after viewSave
				// gets a new one, because viewSave nulls it.
				if (mGmapCars == null)
					mGmapCars = new GmapCars();
				mLocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				// True when either the GPS or the network provider is enabled.
				anyProvider = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				// Any exception during the location lookup or parsing is swallowed, which leaves
				// the camera at its previous position.
				try {
					mCriteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
					mCriteria.setAltitudeRequired(false);
					mCriteria.setBearingRequired(false);
					mCriteria.setCostAllowed(true);
					// This second accuracy call replaces ACCURACY_MEDIUM, so NO_REQUIREMENT is the
					// accuracy that takes effect.
					mCriteria.setAccuracy(Criteria.NO_REQUIREMENT);
					mCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

					Location mPosGPS = null;
					Location mPosNetwork = null;
					if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						mPosGPS = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					if (mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						mPosNetwork = mLocManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					// A GPS fix is weighed against the network fix (which may be null) by
					// UiHelper.getBetterLocation. The network fix is used alone only when there is
					// no GPS fix.
					if (mPosGPS != null) {
						mLoc = UiHelper.getBetterLocation(mPosGPS, mPosNetwork);
					} else if (mPosNetwork != null) {
						mLoc = mPosNetwork;
					}

					if (mLoc != null) {
						mMapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLoc
								.getLatitude(), mLoc.getLongitude())));
						mMapView.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
					} else {
						// Falls back to the "lat"/"lng" strings that viewClose stores from the
						// car's last position, and to the literal defaults on first use.
						String lat = busSetting.getString("lat", "25.056251");
						String lng = busSetting.getString("lng", "121.535876");
						// A Location built with a placeholder provider name, so that mLoc is
						// non-null from here on.
						mLoc = new Location("dummyprovider");
						mLoc.setLatitude(Double.parseDouble(lat));
						mLoc.setLongitude(Double.parseDouble(lng));
						mMapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double
								.parseDouble(lat) * 1.0, Double.parseDouble(lng) * 1.0)));
						mMapView.animateCamera(CameraUpdateFactory.zoomTo(10.0f));
					}

				} catch (Exception e) {
				}
				// The Play Services availability result is only logged; neither branch changes the
				// flow.
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
				L.msg("Result int value::" + result + "\n");

				switch (result) {
				case ConnectionResult.SUCCESS:
					L.msg("RESULT:: SUCCESS - Google Play Services is installed\n");
					break;
				default:
					L.msg("RESULT:: ERROR - Redirect to error page\n");
					break;
				}

				// Without a map there is nothing to show, so the screen is popped instead of
				// calling gmapShowTaxi.
				if (mMapView == null) {
					// 無法執行地圖, 解除地圖執行畫面
					mStackHost.uiPop();
				} else {
					tvPosition = (TextView) activity.findViewById(R.id.tvPosition);
					car_position_info = (LinearLayout) activity
							.findViewById(R.id.car_position_info);
					myVibrator = (Vibrator) activity.getApplication().getSystemService(
							Context.VIBRATOR_SERVICE);

					gmapShowTaxi();
				}
			}
		}
	}

	/**
	 * Routes a service reply by its "_cmd" extra. It returns true only for "cmd" and
	 * "queryvehiclewait" replies and false for getcar, getcar2 and anything else; stopUI is passed
	 * only to those two handlers.
	 */
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean ok = false;
		Bundle b = intent.getExtras();
		if (b != null) {
			String _cmd = b.getString("_cmd");
			if (_cmd.equals("getcar")) {
				getCarRespHandler(b);
			} else if (_cmd.equals("getcar2")) {
				getCar2RespHandler(b);
			} else if (_cmd.equals("cmd")) {
				cmdRespHandler(b, stopUI);
				ok = true;
			} else if (_cmd.equals("queryvehiclewait")) {
				vpRespHandler(b, stopUI);
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Turns the banner list in app.mTmpPageBean into three parallel arrays (image, link type,
	 * link) for the view pager when mLastError is 0. Error 5 with service code 199 shows the
	 * server's own description; every other error shows the generic message.
	 */
	private void vpRespHandler(Bundle b, boolean stopUI) {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity ctx = mCtx.get();

		JDialog.cancelLoading();
		if (app.webService.mLastError == 0) {
			// The host activity must implement ITmcView; the cast throws otherwise.
			ITmcView v = (ITmcView) mCtx.get();
			if (v != null) {
				try {
					app.imgUrls = new String[app.mTmpPageBean.mBannerList.size()];
					app.linkType = new String[app.mTmpPageBean.mBannerList.size()];
					app.linkUrls = new String[app.mTmpPageBean.mBannerList.size()];
					for (int i = 0; i < app.mTmpPageBean.mBannerList.size(); i++) {
						MainPageBean bean = app.mTmpPageBean.mBannerList.get(i);
						app.imgUrls[i] = (bean.getImg());

						String Type = bean.getType();
						app.linkType[i] = Type;
						// For type "4" the link is the package name when that package is
						// installed. If getPackageInfo throws because it is not installed, the
						// store link is used instead.
						if (Type.equals("4")) {
							// 套件應用程式
							try {
								ctx.getPackageManager().getPackageInfo(bean.getAlink(),
										PackageManager.GET_ACTIVITIES);
								app.linkUrls[i] = bean.getAlink();
							} catch (Exception e) {
								app.linkUrls[i] = bean.getAstore();
							}
						} else {
							app.linkUrls[i] = bean.getLink();
						}
					}
					// Any exception while building the arrays skips this call, so the pager
					// receives nothing.
					v.evtTmcViewPager(true, app.imgUrls, app.linkType, app.linkUrls);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (app.webService.mLastError == 5) {
			String errStr = "暫時無法提供服務, 請稍候再試";
			if (app.webService.mLastSvcCode == 199) {
				errStr = app.webService.mCmdError.mDescription;
			}
			JDialog.showMessage(ctx, "提示訊息", errStr);
		} else {
			String errStr = "暫時無法提供服務, 請稍候再試";
			JDialog.showMessage(ctx, "提示訊息", errStr);
		}
	}

	private void mapUiSettings() {
		// Google Map UI Setting
		UiSettings uiSettings = mMapView.getUiSettings();

		// Zoom and pan stay on. With tilt and rotate off, the visible region stays an upright
		// rectangle, which the half-width and half-height math in checkBound relies on.
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setScrollGesturesEnabled(true);

		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);

		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(true);

	}

	/**
	 * Wires the buttons and header, then starts the first car request and the banner request.
	 * mTaxiList must exist before the getcar reply arrives, because updateGetCar clears and
	 * refills it.
	 */
	public void gmapShowTaxi() {

		activity = mCtx.get();
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRely = (Button) activity.findViewById(R.id.btnRely);
		btnRely.setOnClickListener(this);
		// INVISIBLE hides the share button but keeps its space in the layout.
		if (app.mTmp.safe_ride_enable == 0)
			btnRely.setVisibility(View.INVISIBLE);
		btn_sub_dispatch = (ImageView) activity.findViewById(R.id.btn_sub_dispatch);
		btn_sub_dispatch.setOnClickListener(this);
		TextView title = (TextView) activity.findViewById(R.id.tvTitle);
		title.setText("車輛位置");
		// An empty forecast_time hides both the description row and the forecast-time row.
		if (app.forecast_time.length() == 0) {
			activity.findViewById(R.id.ttDes).setVisibility(View.GONE);
			activity.findViewById(R.id.ttForecast_time).setVisibility(View.GONE);
		} else {
			TextView tvDes = (TextView) activity.findViewById(R.id.tvDes);
			TextView tvForecast_time = (TextView) activity.findViewById(R.id.tvForecast_time);
			tvDes.setText(app.des);
			tvForecast_time.setText(UiHelper.trDateFormat2(app.forecast_time));
		}
		mapUiSettings();
		mTaxiList = new ArrayList<Marker>();
		doGetCar(null);
		prepareNotDoneQuickAction();

		doGetGmaplocVp();

		ViewPager home_pager = (ViewPager) activity.findViewById(R.id.home_pager);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sets the banner pager height to the screen width divided by 4.8; a 1080 px wide screen
		// gives 225 px.
		int heigh = (int) ((dm.widthPixels) / 4.8);
		home_pager.getLayoutParams().height = heigh;
	}

	private void doGetGmaplocVp() {
		TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
		Activity ctx = mCtx.get();

		if (app != null && app.webService != null) {
			// The banner request is sent only when the app and its web service exist.
			TaxiService.actionCommandVpGmaploc(ctx);
		}
	}

	/**
	 * Builds the three-item popup in a fixed order: driver call, agent call, cancel. The positions
	 * 0, 1 and 2 that doQuickAction checks depend on this order.
	 */
	private void prepareNotDoneQuickAction() {
		activity = mCtx.get();
		mQuickAction = new QuickAction(activity);
		ActionItem nextItem = new ActionItem();
		nextItem.setIcon(activity.getResources().getDrawable(R.drawable.contact_driver_1));
		mQuickAction.addActionItem(nextItem);

		ActionItem prevItem = new ActionItem();
		prevItem.setIcon(activity.getResources().getDrawable(R.drawable.contact_agent_1));
		mQuickAction.addActionItem(prevItem);

		ActionItem searchItem = new ActionItem();
		searchItem.setIcon(activity.getResources().getDrawable(R.drawable.cancel_1));
		mQuickAction.addActionItem(searchItem);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				doQuickAction(pos);
			}
		});
	}

	private void doQuickAction(int pos) {
		final FragmentActivity activity = mCtx.get();
		ITmcView v = (ITmcView) activity;

		// Cancel asks for confirmation first. On confirm it marks the work record with state "10"
		// and, when no work ids remain, sets allowUse back to true in both the app bean and the
		// "PickTeam" preferences. It then clears cmdAgreeWorkId and sends "disagree";
		// cmdRespHandler pops the screen on success.
		if (pos == 2) {
			// cancel car
			JDialog.showDialog(activity, "取消叫車", app.mInDispatchBean.mCancelMsg,
					"確認取消車輛", "不取消了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// db
							PayDB pDB = new PayDB(activity);
							pDB.open();
							pDB.updateWorkStateWhere(app.workId, "10");
							List<RidecepBean> list = pDB.getWorkIdList();
							if (list.size() == 0) {
								app.mInDispatchBean.mAllowUse = true;
								SharedPreferences busSetting = activity.getSharedPreferences(
										"PickTeam", Activity.MODE_PRIVATE);
								busSetting.edit().putBoolean("allowUse", true).commit();
							}
							pDB.close();

							app.cmdAgreeWorkId = null;
							doCmd(app.workId, "disagree");
						}
					}, true, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

		} else if (pos == 0) {
			// 司機電話
			if (app.driverPh.length() != 0) {
				String phNumber = app.driverPh;
				if (v != null) {
					v.evtTmcDial(phNumber);
				}
			}
		} else if (pos == 1) {
			// 客服電話
			if (app.agentPh.length() != 0) {
				String phNumber = app.agentPh;
				if (v != null) {
					v.evtTmcDial(phNumber);
				}
			}
		}
	}

	/**
	 * Safe to call repeatedly, and it is also called from the timer's own thread. Exceptions from
	 * cancel are ignored, and the field is always set back to null.
	 */
	private void clearPanTimer() {
		if (panEventDelayTimer != null) {
			L.msg("clearPanTimer()" + panEventDelayTimer + "\n");
			try {
				panEventDelayTimer.cancel();
			} catch (Exception ex) {
			}
			panEventDelayTimer = null;
		}
	}

	/**
	 * Debounces camera changes: each call replaces the pending timer, so the bound check runs only
	 * once, 100 ms after the last change. The timer thread posts the map work to the UI thread,
	 * because map calls belong on the main thread.
	 */
	private void schedulePanTimer() {
		L.msg("schedulePanTimer() mode " + gmapMode + ", action " + lastAction + "\n");
		curCenterPoint = mMapView.getCameraPosition().target;
		LatLng p = curCenterPoint;

		clearPanTimer();
		L.msg("schedulePanTimer()\n");
		panEventDelayTimer = new Timer();
		panEventDelayTimer.schedule(new TimerTask() {
			public void run() {
				LatLng p = curCenterPoint;
				L.msg("scheduleTimer timeup p " + p.toString() + ", lastCenter "
						+ lastCenterPoint.toString() + "\n");
				clearPanTimer();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The screen may have been left (saved or closed) since the timer fired.
						if (mGmapCars == null)
							return;
						L.msg("===== zoomLevel " + mGmapCars.mZoomLevel + ", now.Zoom "
								+ mMapView.getCameraPosition().zoom + "\n");
						// If the user zoomed out past the stored level (for example a stored 14
						// and a current 12), the camera zooms back to 14. Otherwise the center is
						// clamped into the allowed bounds.
						if (mGmapCars.mZoomLevel > mMapView.getCameraPosition().zoom) {
							mMapView.animateCamera(CameraUpdateFactory.zoomTo(mGmapCars.mZoomLevel));
						} else {
							checkBound(true);
						}
					}
				});
				// Runs on the timer thread right after posting the UI runnable, not after that
				// runnable has finished.
				lastCenterPoint = p;
			}
		}, 100L);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// While the order is in state "5", leaving asks for confirmation; in every other state the
		// screen pops at once. Any exception, such as a missing record, also pops.
		case R.id.btnBack:
			try {
				PayDB pDB = new PayDB(activity);
				pDB.open();
				RidecepBean bean = pDB.getRidecepBeanByWorkId(app.cmdAgreeWorkId == null ? app.workId
						: app.cmdAgreeWorkId);
				pDB.close();
				if ("5".equals(bean.getDispatchState())) {
					JDialog.showDialog(activity, "提示訊息",
							"您確定要離開此畫面嗎？如果您還要持續監看車輛位置，就請按取消鍵。", "確認", "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									mStackHost.uiPop();
								}
							}, true, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, -1);
					break;
				}
				mStackHost.uiPop(); // back
			} catch (Exception ex) {
				mStackHost.uiPop(); // back
			}

			break;
			case R.id.btnRely:
				app = (TaxiApp) mCtx.get().getApplicationContext();
				// The shared text is safe_ride_url followed by "?" and the Coder1 encoding of
				// phone + "/" + workId. workId is filled in by updateGetCar, so it is null before
				// the first car reply.
				String shareContent = app.mInDispatchBean.safe_ride_url + "?"
						+ Coder1.Encode(app.phone + "/" + workId);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
				mCtx.get().startActivity(
						Intent.createChooser(sharingIntent, app.mInDispatchBean.safe_ride_subject));
				break;
			case R.id.btn_sub_dispatch:
				// Shows the three-item popup anchored to the tapped view.
				mQuickAction.show(v);
				mQuickAction.setAnimStyle(0);
				break;
			default:
				break;
		}
	}

	/***********************************************************************/
	public void onCameraChange(CameraPosition position) {
		// The first call after boundOverlays (builderCheck true, builder set) refits the camera to
		// the padded marker bounds. It records the resulting visible region and zoom in mGmapCars
		// as the allowed area, then clears builderCheck, so later calls only schedule the bound
		// check.
		curCenterPoint = lastCenterPoint = position.target;

		L.msg("move to new bound 3 - 0\n");
		if (builderCheck && builder != null) {
			L.msg("move to new bound 3\n");
			mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
			builder = null; // don't try to move again after panEvent
			// The fitted view is the one the pan timer keeps the map within.
			mGmapCars.setBound(mMapView.getCameraPosition().target, mMapView.getProjection().getVisibleRegion());
			mGmapCars.setZoomLevel(mMapView.getCameraPosition().zoom);
			builderCheck = false;
		}
		schedulePanTimer();
	}

	/**
	 * Computes the min and max of the marker positions in integer microdegrees, then builds a box
	 * centered on their midpoint whose half-extents are 1.3 times the full span, which makes the
	 * box 2.6 times the span. For example, latitudes 25.040 and 25.050 give a span of 10000, a
	 * half-height of 13000 and a box from 25.032 to 25.058. A single marker or two identical
	 * positions give a zero-size box.
	 */
	private void boundOverlays() {
		int lat0 = Integer.MAX_VALUE;
		int lon0 = Integer.MAX_VALUE;
		int lat1 = Integer.MIN_VALUE;
		int lon1 = Integer.MIN_VALUE;
		int lat, lon;
		for (Marker item : mTaxiList) {
			LatLng p = item.getPosition();
			lat = ((int) (p.latitude * 1E6));
			lon = ((int) (p.longitude * 1E6));
			L.msg("taxi: lat " + lat + ", lon " + lon + "\n");

			lat1 = Math.max(lat, lat1);
			lat0 = Math.min(lat, lat0);
			lon1 = Math.max(lon, lon1);
			lon0 = Math.min(lon, lon0);
		}
		L.msg("lat0 " + lat0 + ", lon0 " + lon0 + "\n");
		L.msg("lat1 " + lat1 + ", lon1 " + lon1 + "\n");
		double ratio = 1.3;
		double w = (lon1 - lon0);
		double h = (lat1 - lat0);
		w *= ratio;
		h *= ratio;
		// Integer addition and division: the midpoint is truncated to whole microdegrees. The sum
		// stays within int range because longitudes are within ±180e6.
		double x = (lon1 + lon0) / 2;
		double y = (lat1 + lat0) / 2;
		// Kept for onCameraChange, which applies it once more and derives the allowed bounds from
		// the resulting view.
		builder = new LatLngBounds.Builder();
		builder.include(new LatLng((y - h) * 1.0E-6, (x - w) * 1.0E-6));
		builder.include(new LatLng((y + h) * 1.0E-6, (x + w) * 1.0E-6));
		mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(
				(y - h) * 1.0E-6, (x - w) * 1.0E-6), new LatLng((y + h) * 1.0E-6,
				(x + w) * 1.0E-6)), 0));
	}

	/**
	 * Redraws the car marker (from the getcar2 coordinates) and the pickup marker (from the getcar
	 * address). It then picks one status text by priority: state 3, state 4, state 5, a reported
	 * arrival time, a reservation, and finally the plain delay text. Markers and text are drawn
	 * only when both replies are present.
	 */
	private void updateGetCar() {
		driverLeft = false;
		try {
			mMapView.clear();
			mTaxiList.clear();
			GetCarResp getCarBean = app.webService.mGetCarResp;
			GetCar2Resp getCar2Bean = app.webService.mGetCar2Resp;
			PayDB pDB = new PayDB(activity);
			pDB.open();

			workId = (app.cmdAgreeWorkId == null ? app.workId : app.cmdAgreeWorkId);
			RidecepBean bean = pDB.getRidecepBeanByWorkId(workId);
			pDB.close();

			if (getCarBean != null && getCar2Bean != null) {
				car = mMapView.addMarker(new MarkerOptions()
						.title(getCarBean.mCarGroup + "\n" + getCarBean.mCarNo)
						.position(
								new LatLng(getCar2Bean.mCarY * 1.0E-6, getCar2Bean.mCarX * 1.0E-6))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_b002)));

				me = mMapView.addMarker(new MarkerOptions().title("我")
						.position(
								new LatLng(getCarBean.mAddrY * 1.0E-6, getCarBean.mAddrX * 1.0E-6))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.bubble_solid)));

				mTaxiList.add(car);
				mTaxiList.add(me);

				TextView tvAddr = (TextView) activity.findViewById(R.id.tvAddr);
				tvAddr.setText(app.address + getMemo(workId));
				delay = (TextView) activity.findViewById(R.id.delay);

				// The car position as strings; viewClose stores them as the next fallback map
				// center.
				lat = String.valueOf(getCar2Bean.mCarY * 1.0E-6);
				lng = String.valueOf(getCar2Bean.mCarX * 1.0E-6);

				// These final locals shadow the fields for the rest of this block.
				final Activity activity = mCtx.get();
				final TaxiApp app = (TaxiApp) activity.getApplicationContext();

				// 司機到達現場
				if (bean != null && bean.getDispatchState().equals("3")) {
					// Vibrates only when the text is changing and the app-level flag is set. The
					// flag is cleared below, so later polls in the same state do not vibrate
					// again.
					if (!delay.getText()
							.equals("★車輛已到達，請上車。★")
							&& app.mTmp.isVibrationState1)
						myVibrator.vibrate(2000);
					delay.setText("★車輛已到達，請上車。★");
					delay.setTextColor(0xff0000ff);
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.GONE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
					app.mTmp.isVibrationState1 = false;
				}
				// 司機已等候三分鐘
				else if (bean != null && bean.getDispatchState().equals("4")) {
					if (!delay.getText().equals(
							"★司機已等3分鐘，請速上車。★")
							&& app.mTmp.isVibrationState2) {
						myVibrator.vibrate(2000);
					}
					delay.setText("★司機已等3分鐘，請速上車。★");
					delay.setTextColor(0xffff900b);
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.GONE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
					app.mTmp.isVibrationState2 = false;
				}
				// 乘客上車
				else if (bean != null && bean.getDispatchState().equals("5")) {
					// Once the passenger is aboard, the quick-action button is hidden, so call and
					// cancel are no longer offered.
					btn_sub_dispatch.setVisibility(View.GONE);
					delay.setText("★乘客已上車。★");
					delay.setTextColor(0xff0000ff);
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.GONE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
				}
				// 已回報到達時間, 車輛已到達
				else if (getCar2Bean.mArrivalTime != 0) {
					if (!delay.getText()
							.equals("★車輛已到達，請上車。★")
							&& app.mTmp.isVibrationState1)
						myVibrator.vibrate(2000);
					delay.setText("★車輛已到達，請上車。★");
					delay.setTextColor(0xff0000ff);
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.GONE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
					app.mTmp.isVibrationState1 = false;
				} else if (app.forecast_time.length() != 0) {
					delay.setText("預約成功，司機按時到達");
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
				} else {
					delay.setText(app.delay);
					activity.findViewById(R.id.pre_tvCarStatus).setVisibility(View.GONE);
					activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.VISIBLE);
				}
			}

			// State 7 is checked whether or not the markers were drawn. It stops polling both by
			// removing the queued runnable and by setting driverLeft, so autoGetCar2 will not
			// queue another.
			if (bean != null && bean.getDispatchState().equals("7")) {
				// 司機等候超過五分鐘已離開, 停止更新車輛位置
				if (!delay.getText().equals(
						"★司機等超過五分鐘，已離開。如需要用車請再叫一次。★")) {
					myVibrator.vibrate(2000);
				}
				delay.setText("★司機等超過五分鐘，已離開。如需要用車請再叫一次。★");
				delay.setTextColor(0xffff0000);
				activity.findViewById(R.id.pre_tvCarDelay).setVisibility(View.GONE);
				activity.findViewById(R.id.post_tvCarDelay).setVisibility(View.GONE);
				driverLeft = true;
				if (getCarRunnable != null) {
					mGetCar.removeCallbacks(getCarRunnable);
				}
			}
			// The three tab counters are refreshed on every redraw. Any exception above skips them
			// and is only logged.
			TabCount.setIndispatchCnt(activity, app);
			TabCount.setOnCarCnt(activity, app);
			TabCount.setHistoryCnt(activity, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMemo(String workId) {
		PayDB pDB = new PayDB(mCtx.get());
		pDB.open();
		PayBasicBean b = pDB.getPayResultByBasic(workId);
		pDB.close();

		// A non-empty memo is appended on its own line under the address; an empty memo adds
		// nothing.
		String memo = b.getMemo().length() == 0 ? "" : "\n" + b.getMemo();
		return memo;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {

			// Hides the car info panel while a finger is dragging and shows it again on any other
			// action, such as down, up or cancel. A null panel throws, is caught, and the event is
			// still dispatched.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				car_position_info.setVisibility(View.GONE);
				break;
			default:
				car_position_info.setVisibility(View.VISIBLE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(event);

	}

	/**
	 * Returns true when the view lies, or must be treated as lying, outside the allowed bounds in
	 * mGmapCars. With toNewCenter it also animates to a center that puts the visible edges back
	 * inside.
	 */
	private boolean checkBound(boolean toNewCenter) {
		boolean bb;
		if (builderCheck) {
			bb = true;
		} else {
			L.msg("checkBound toNewCenter " + toNewCenter + ", panEventDelayTimer "
					+ panEventDelayTimer + "\n");
			LatLng center = mMapView.getCameraPosition().target;
			double x = center.longitude;
			double y = center.latitude;
			VisibleRegion vr = mMapView.getProjection().getVisibleRegion();
			// Half-width comes from the near edge and half-height from the right edge. abs()
			// covers corner order, such as a region that crosses the antimeridian.
			double w = (vr.nearRight.longitude - vr.nearLeft.longitude) / 2;
			double h = (vr.farRight.latitude - vr.nearRight.latitude) / 2;
			if (w < 0)
				w = -w;
			if (h < 0)
				h = -h;
			double x1 = x - w;
			double x2 = x + w;
			double y1 = y - h;
			double y2 = y + h;

			boolean change = false;

			double nx = x;
			double ny = y;
			// For example, with allowed longitudes 121.50 to 121.60, a half-width of 0.02 and a
			// center of 121.59, x2 is 121.61, which is past 121.60, so nx becomes 121.58. If the
			// view is wider than the allowed range, both tests pass and the upper bound wins
			// because it is checked last.
			if (x1 < mGmapCars.mLong1) {
				nx = mGmapCars.mLong1 + w;
				change = true;
			}
			if (x2 > mGmapCars.mLong2) {
				nx = mGmapCars.mLong2 - w;
				change = true;
			}
			if (y1 < mGmapCars.mLati1) {
				ny = mGmapCars.mLati1 + h;
				change = true;
			}
			if (y2 > mGmapCars.mLati2) {
				ny = mGmapCars.mLati2 - h;
				change = true;
			}
			if (change) {
				if (toNewCenter) {
					mMapView.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(ny, nx)));
				}
				bb = true;
			} else {
				bb = false;
			}

		}
		return bb;
	}

	/**
	 * Queues the next getcar2 poll after mDur seconds, so mDur 10 means 10000 ms. Nothing is
	 * queued once the driver has left.
	 */
	private void autoGetCar2() {
		if (!driverLeft)
			mGetCar.postDelayed(getCarRunnable, app.webService.mGetCar2Resp.mDur * 1000);
	}

	/**
	 * Handles the first car reply. It stores the mid that getcar2 polls with, shows the group name
	 * (or the group code when the name is null) with the car number, draws the markers and fits
	 * the camera. It then arms builderCheck, seeds the last car coordinates and starts polling. If
	 * no markers were drawn, get(0) throws, the exception is only logged, and polling never
	 * starts.
	 */
	private void parseOkGetCar() {
		try {
			app.mid = app.webService.mGetCarResp.mMid;
			tvPosition.setText(((app.webService.mGetCarResp.mCarGroupName != null) ? app.webService.mGetCarResp.mCarGroupName
					: app.webService.mGetCarResp.mCarGroup) + " " + app.webService.mGetCarResp.mCarNo);
			tvPosition.setVisibility(View.VISIBLE);
			updateGetCar();
			LatLng p = mTaxiList.get(0).getPosition(); // Car
			L.msg("getCar: p " + p + "\n");
			mMapView.animateCamera(CameraUpdateFactory.newLatLng(p));
			boundOverlays();
			builderCheck = true;
			mCarX = app.webService.mGetCar2Resp.mCarX;
			mCarY = app.webService.mGetCar2Resp.mCarY;
			autoGetCar2();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getCarRespHandler(Bundle b) {
		int apiStatus = b.getInt("apiStatus");
		String resp = b.getString("respStr");
		L.msg("resp %s\n", resp);
		JDialog.cancelLoading();

		// The gmap work id is cleared on every getcar reply, whether it succeeded or failed.
		app.gmapWorkId = null;
		// Status 5 with service code 199 shows the server's description; any other non-zero status
		// shows the generic message.
		if (apiStatus == 5) {
			String errStr = "暫時無法提供服務, 請稍候再試";
			if (app.webService.mLastSvcCode == 199) {
				errStr = app.webService.mCmdError.mDescription;
			}
			JDialog.showMessage(activity, "提示訊息", errStr);
		} else if (apiStatus != 0) {
			JDialog.showMessage(activity, "提示訊息", "暫時無法提供服務, 請稍候再試");
		} else {
			parseOkGetCar();
		}
	}

	private void doGetCar(String key) {
		if (inAct > 0) {
			L.msg("doGetCar(), inAct != " + 0 + "\n");
		} else {
			// A non-null key replaces the app-wide workId before the request parameters are built
			// from it.
			if (key != null) {
				app.workId = key;
			}
			L.msg("ctx.workId " + app.workId + ", ctx.mid " + app.mid + "\n");
			JDialog.showLoading(activity, "請稍等...");
			String param = null;
			try {
				param = TaskApiGetCar.paramToJsonString(app.webService, app.workId);
			} catch (Exception e) {
			}
			TaxiService.actionCommand(activity,
					TaxiService.packCommandBundle(param, "request", "getcar"));
		}
	}

	private void getCar2RespHandler(Bundle b) {
		int apiStatus = b.getInt("apiStatus");
		String resp = b.getString("respStr");
		L.msg("resp %s\n", resp);
		JDialog.cancelLoading();
		// Errors are shown the same way as in getCarRespHandler. A failed poll does not call
		// autoGetCar2, so polling stops until the view is activated again.
		if (apiStatus == 5) {
			String errStr = "暫時無法提供服務, 請稍候再試";
			if (app.webService.mLastSvcCode == 199) {
				errStr = app.webService.mCmdError.mDescription;
			}
			JDialog.showMessage(activity, "提示訊息", errStr);
		} else if (apiStatus != 0) {
			JDialog.showMessage(activity, "提示訊息", "暫時無法提供服務, 請稍候再試");
		} else {
			parseOkGetCar2();
		}
	}

	private void doGetCar2(String key) {
		if (inAct > 0) {
			L.msg("doGetCar2(), inAct != " + 0 + "\n");
		} else {
			// A non-null key replaces the app-wide mid, which getcar2 is keyed by.
			if (key != null) {
				app.mid = key;
			}
			L.msg("ctx.workId " + app.workId + ", ctx.mid " + app.mid + "\n");
			// The loading dialog is shown on every poll; each reply handler cancels it.
			JDialog.showLoading(activity, "請稍等...");
			Bundle b = new Bundle();
			String param = null;
			try {
				param = TaskApiGetCar2.paramToJsonString(app.webService, app.mid);
			} catch (Exception e) {
			}
			// The JSON parameter is attached only when it was built; the command is tagged and
			// sent either way.
			if (param != null) {
				b.putString("jsonParam", param);
			}
			TaxiService.tagCommand(b, "request", "getcar2");
			TaxiService.actionCommand(activity, b);
		}
	}

	/**
	 * Refits the camera only when the car coordinates changed since the last response, and queues
	 * the next poll unless the driver has left.
	 */
	private void parseOkGetCar2() {
		// The markers are redrawn first, so that boundOverlays reads the new car position from
		// mTaxiList. If the coordinates are unchanged, no refit is made and the user's current
		// view is kept.
		updateGetCar();
		if (mCarX != app.webService.mGetCar2Resp.mCarX
				|| mCarY != app.webService.mGetCar2Resp.mCarY) {
			mCarX = app.webService.mGetCar2Resp.mCarX;
			mCarY = app.webService.mGetCar2Resp.mCarY;
			boundOverlays();
		}
		autoGetCar2();
	}

	private void doCmd(String _workId, String _cmd) {
		ITmcView v = (ITmcView) mCtx.get();

		String title = "";
		String msg = "";

		// Only "agree" gets the confirming title; every other command, such as "disagree", shows
		// the cancelling title.
		if (_cmd.equals("agree")) {
			title = "正在確認派車";
			msg = "請稍候...";
		} else {
			title = "正在取消派車";
			msg = "請稍候...";
		}

		boolean result = v.evtTmcShowProgressDialog(title, msg);

		// The command is sent only when the host agreed to show its progress dialog. app.workId
		// and app.cmd are set before sending.
		if (result) {
			TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
			app.workId = _workId;
			app.cmd = _cmd;
			String param = null;
			try {
				param = TaskApiCmd.paramToJsonString(app.webService, _workId, _cmd);
			} catch (Exception e) {
			}
			TaxiService.actionCommand(mCtx.get().getBaseContext(),
					TaxiService.packCommandBundle(param, "request", "cmd"));
		}
	}

	private void cmdRespHandler(Bundle b, boolean timeOut) {
		int apiStatus = b.getInt("apiStatus");
		// Only a successful reply leaves the screen; a failure keeps the map open.
		if (apiStatus == 0) {
			mStackHost.uiPop(); // back
		}
	}

	/***********************************************************************/

	public void viewSave() {
		// The map fragment is removed with commitAllowingStateLoss, so the removal does not throw
		// if the activity's state has already been saved.
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.gmapLocView);
		if (fragment != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(fragment)
					.commitAllowingStateLoss();
		}
		if (mMapView != null) {
			mMapView.clear();
		}

		car = null;
		me = null;
		mLoc = null;
		mMapView = null;
		lastCenterPoint = null;
		curCenterPoint = null;
		tvPosition = null;
		clearPanTimer();
		mTaxiList = null;
		builder = null;
		mGmapCars = null;
		btn_sub_dispatch = null;
		btnBack = null;
		mQuickAction = null;
		car_position_info = null;
		lat = null;
		lng = null;
		// The pending poll is removed, but the handler and runnable are kept, so a later
		// viewActive can start polling again. Unlike viewClose, this neither stores the car
		// position nor resets isGmaploc.
		if (getCarRunnable != null) {
			mGetCar.removeCallbacks(getCarRunnable);
		}

		myVibrator = null;

		workId = null;
		app.imgUrls = null;
		app.linkType = null;
		app.linkUrls = null;

	}

	/**
	 * Tears down the same state as viewSave, and also stores the car's last coordinates, resets
	 * isGmaploc and drops the poll handler and runnable.
	 */
	public void viewClose() {
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.gmapLocView);
		if (fragment != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(fragment)
					.commitAllowingStateLoss();
		}

		if (mMapView != null) {
			mMapView.clear();

		}

		car = null;
		me = null;
		mLoc = null;
		mMapView = null;
		// busSetting is null when viewActive popped the screen before building the map, so nothing
		// is stored then.
		if (busSetting != null) {
			busSetting.edit().putString("lat", lat).commit();
			busSetting.edit().putString("lng", lng).commit();
		}

		lastCenterPoint = null;
		curCenterPoint = null;
		tvPosition = null;
		clearPanTimer();
		mTaxiList = null;
		builder = null;
		mGmapCars = null;
		btn_sub_dispatch = null;
		btnBack = null;
		mQuickAction = null;
		car_position_info = null;
		// The queued poll must be removed before the handler and runnable are set to null below;
		// otherwise it could still run after the view has closed.
		if (getCarRunnable != null) {
			mGetCar.removeCallbacks(getCarRunnable);
		}
		lat = null;
		lng = null;
		app.isGmaploc = false;

		mGetCar = null;
		getCarRunnable = null;

		myVibrator = null;
		workId = null;
		app.imgUrls = null;
		app.linkType = null;
		app.linkUrls = null;

	}

}
