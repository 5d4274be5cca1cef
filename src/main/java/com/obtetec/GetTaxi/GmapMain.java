/*
 * Runs the taxi-booking map screen. It centres a Google map on a pickup point, reverse-geocodes
 * the point under the pin into a street address, and draws nearby cars as markers with an
 * estimated arrival time for the first car in the list. Touches and camera moves go to
 * schedulePanTimer, whose 500 ms timer calls updateAddr on the UI thread. updateAddr checks the
 * distance limit, asks TaxiService for the car list through doCarlist, and starts a
 * ReverseGeocodingThread that reports back through mHandler; car-list replies come back through
 * evtIntent. savePoint, saveAddr, checkBound, inBound and getOn are shared by the UI, timer and
 * geocoding threads, and viewActive must build the views, map and receivers before anything else
 * runs.
 */
package com.obtetec.GetTaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nineoldandroids.view.ViewHelper;
import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.ws.TaskApiCarlist;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GmapMain extends CommonUI {
	/**
	 * The two operating modes. inAct is set back to OP_MODE_MARK_CURRENT_ADDRESS each time
	 * mHandler receives a geocoding result.
	 */
	public static final int OP_MODE_MARK_CURRENT_ADDRESS = 0;
	public static final int OP_MODE_SHOW_TAXI_AND_ME = 1;
	/**
	 * Bit in mListenerMask that records that location updates are registered, so unregistListener
	 * calls removeUpdates only when they are active.
	 */
	private static final int LISTENER_MASK_LOCATION = 0x01;
	public static final String operationHelp = "\n請移動地圖, 讓圖標尖端對準上車地點,\n";
	/**
	 * Value of the "cmd" entry in the messages a ReverseGeocodingThread posts to mHandler, which
	 * ignores any other value.
	 */
	public static final int THREAD_REVERSE_GEOCODING = 1;
	/**
	 * When true, gmapFindPosInit starts from a fixed coordinate instead of the call coordinates or
	 * the device location.
	 */
	public boolean inEmulator = false;

	protected int inAct = OP_MODE_MARK_CURRENT_ADDRESS;
	protected AlertDialog quitAd = null;
	protected AlertDialog shortAd = null;
	Criteria mCriteria = new Criteria();
	/**
	 * Last point a ReverseGeocodingThread finished with, or last point updateAddr rejected as out
	 * of range. updateAddr skips the lookup when a new centre equals it.
	 */
	protected LatLng savePoint = null;
	protected String saveAddr = "";
	protected String saveRoad = "";
	/**
	 * Written on the geocoding thread and read by mHandler on the UI thread, so it is volatile.
	 */
	protected volatile String saveComment = "";
	protected ProgressDialog inProgressAd;
	/**
	 * Map centre that was read most recently; the pan timer and the location listener read it.
	 */
	protected LatLng curCenterPoint;
	protected LatLng lastCenterPoint;
	/**
	 * The pending debounce timer, or null when none is scheduled.
	 */
	private Timer panEventDelayTimer = null;
	private View mPosHelpView = null;
	LatLngBounds.Builder builder = null;

	private int mListenerMask = 0;
	/**
	 * Set when a geocode reply's status is not OK; checkBound turns it into the query-limit
	 * banner.
	 */
	private boolean overQueryLimit = false;
	private boolean isConnAvailable = true;
	private TextView tvPrompt, tvConnFailed, tvEnlargeScale, tvOVER_QUERY_LIMIT;
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private LinearLayout common_address, record, btnLocatorImg, input_address,
			more;
	/**
	 * True when the visible longitude span is wider than app.mTmpPageBean.longitude_span. While it
	 * is set, car-list requests and address lookups are skipped.
	 */
	boolean checkBound = false;
	/**
	 * False after updateAddr finds the pin farther than mMapGpsDistance from the device; the
	 * location listener then stops requesting car lists.
	 */
	private boolean inBound = true;
	private TextView tvPosition, arrival_time;
	private ImageView btnAction;
	private SharedPreferences busSetting;
	private String mInDispatch;
	private String mDoc;
	public Location mLoc;
	private GoogleMap mMapView;
	private BroadcastReceiver WifiStateChangedReceiver;
	private LocationManager mLocManager;
	private BroadcastReceiver mConnectionReceiver;
	private String bfleet_id;
	private String fleet_id;
	private BitmapDescriptor availableImg;
	private BitmapDescriptor unavailableImg;
	private BitmapDescriptor out_of_serviceImg;
	private Marker lastOpenned;
	protected ReverseGeocodingThread reverseGeocodingThread;
	private int test_user;
	private TextView carlist_msg;
	private BitmapDescriptor unknowImg;
	private Dialog mDialog;
	/**
	 * True while an earlier booking blocks new ones. Address shortcuts are then dimmed, updateAddr
	 * does no lookup, and location fixes request no car list.
	 */
	private boolean getOn;
	/**
	 * Metres, truncated to a whole number, from the device (or the fixed fallback point) to the
	 * last new point updateAddr checked; the landmark button also reads it.
	 */
	private double distance = 0;
	/**
	 * current_p is the pin point and nearest_car the first car in the reply; together they form
	 * the origin and destination of the arrival-time request.
	 */
	private LatLng current_p;
	private LatLng nearest_car;
	/**
	 * Maximum distance in metres between the device and the pin for booking and for landmark
	 * search, read from app.mTmpPageBean.
	 */
	private int mMapGpsDistance;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The first fix after mLoc is cleared always recentres the camera. Later fixes
			// recentre it only when app.gmapRelocate is set, as gmapFindPosInit does when it must
			// fall back to the default point.
			boolean zoomTo = (mLoc == null) ? true : false;
			mLoc = location;
			if (zoomTo || app.gmapRelocate == true) {
				LatLng point = new LatLng(mLoc.getLatitude(), mLoc
						.getLongitude());
				lastCenterPoint = point;
				mMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(point,
						app.saveZoomLevel));
				app.gmapRelocate = false;
			}
			// When not blocked, each fix also refreshes the car list around the current map
			// centre, as long as that centre passed the distance check.
			if (!getOn) {
				if (curCenterPoint != null && inBound) {
					String cmd = curCenterPoint.latitude + "|" + curCenterPoint.longitude + "|" + bfleet_id + "|" + fleet_id + "|"
							+ test_user;
					doCarlist(cmd);
				}
			}
		}

		@Override
		public void onProviderDisabled(String Provider) {
		}

		@Override
		public void onProviderEnabled(String Provider) {
		}

		@Override
		public void onStatusChanged(String Provider, int status, Bundle extras) {
		}
	};
	/**
	 * Toggles info windows so that at most one is open. Tapping the open marker again closes it;
	 * tapping another marker closes the old window and opens the new one. Returning true consumes
	 * the tap, so the map skips its own default marker handling.
	 */
	private GoogleMap.OnMarkerClickListener markerClick = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (lastOpenned != null) {
				lastOpenned.hideInfoWindow();
				if (lastOpenned.equals(marker)) {
					lastOpenned = null;
					return true;
				}
			}
			marker.showInfoWindow();
			lastOpenned = marker;

			return true;
		};

	};
	/**
	 * The activity and preferences are held through weak references; activity is re-read from mCtx
	 * in viewActive, onClick and viewSave.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private TaxiApp app;
	private IStackHost mStackHost;
	private WeakReference<SharedPreferences> mPrefs;
	private FragmentActivity activity;

	/**
	 * Only stores references and looks up the application object; views and the map are built
	 * later, in viewActive.
	 */
	public GmapMain(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app = (TaxiApp) ctx.getApplicationContext();
		activity = mCtx.get();
	}

	// 取得附近車輛清單
	private void doCarlist(String cmd) {
		// 沒有帶入叫車座標時才查詢
		if (app.mInDispatchBean.call_lat == null
				&& app.mInDispatchBean.call_lng == null) {
			// 地圖範圍過大時不查詢
			if (!checkBound) {
				// cmd has the form "lat|lng|bfleet_id|fleet_id|test_user". TaskApiCarlist wraps it
				// into a JSON string, and TaxiService receives it as a "request"/"carlist" command
				// whose reply returns through evtIntent.
				String o = null;
				try {
					o = TaskApiCarlist.paramToJsonString(app.webService, cmd);
				} catch (Exception e) {
				}
				Log.i("doCarlist", "cmd=" + cmd);
				TaxiService.actionCommand(
						mCtx.get().getBaseContext(),
						TaxiService.packCommandBundle(o, "request", "carlist"));
			} else
				// 地圖範圍過大時先把車子移走
				if (markers != null)
					removeMarker(markers);

		}
	}

	/**
	 * Routes service replies by their "_cmd" extra. Only "carlist" is handled here, and the method
	 * returns false in every case.
	 */
	public boolean evtIntent(Intent intent, boolean fromProcessing) {
		Bundle b;
		String cmd;

		b = intent.getExtras();
		/* 區分不同需要的指令參數 */
		if (b != null) {
			cmd = b.getString("_cmd");
			if (cmd.equals("carlist")) {
				getCarListRespHandler(b);
			}
		}

		return false;
	}

	// 處理附近車輛清單回應,並標示車輛
	private void getCarListRespHandler(Bundle b) {
		// Three outcomes. apiStatus 0 with a non-empty gmapList draws every car. apiStatus 0 with
		// an empty list and gmapListStatus above -1 reports that cars are moving. Every other
		// case, including a non-zero apiStatus, reports that car positions are not offered. Any
		// exception, such as a non-numeric gmapListStatus, ends the method without a message.
		try {
			int apiStatus = b.getInt("apiStatus");
			// 先把車整個清除,才不會有鬼點殘影
			if (markers != null)
				removeMarker(markers);
			if (apiStatus == 0 && app.mInDispatchBean.gmapList.size() > 0) {
				carlist_msg.setVisibility(View.GONE);
				arrival_time.setVisibility(View.VISIBLE);
				// The first list entry is taken as the nearest car. getX() is used as latitude and
				// getY() as longitude, the same order used for every marker below.
				nearest_car = new LatLng(Double
						.parseDouble(app.mInDispatchBean.gmapList.get(0).getX()),
						Double.parseDouble(app.mInDispatchBean.gmapList.get(0).getY()));
				for (int i = 0; i < app.mInDispatchBean.gmapList.size(); i++) {
					GmapMainBean gmapbean = app.mInDispatchBean.gmapList.get(i);
					Marker marker;
					try {
						MarkerOptions markerOptions;
						// The icon depends on the car-state string: "1" or "9" is available, "2"
						// or "8" unavailable, "a" out of service, and anything else unknown. A
						// coordinate that will not parse skips only that one car.
						if (gmapbean.getCarstate().equals("1")|| gmapbean.getCarstate().equals("9")) {
							markerOptions = new MarkerOptions().position(
									new LatLng(Double.parseDouble(gmapbean.getX()),
													Double.parseDouble(gmapbean.getY()))).icon(availableImg);
						} else if (gmapbean.getCarstate().equals("2") || gmapbean.getCarstate().equals("8")) {
							markerOptions = new MarkerOptions().position(
									new LatLng(Double.parseDouble(gmapbean.getX()),
											Double.parseDouble(gmapbean.getY()))).icon(unavailableImg);
						} else if (gmapbean.getCarstate().equals("a")) {
							markerOptions = new MarkerOptions().position(
									new LatLng(Double.parseDouble(gmapbean.getX()),
											Double.parseDouble(gmapbean.getY()))).icon(out_of_serviceImg);
						} else {
							markerOptions = new MarkerOptions().position(
									new LatLng(Double.parseDouble(gmapbean.getX()),
											Double.parseDouble(gmapbean.getY()))).icon(unknowImg);
						}
						marker = mMapView.addMarker(markerOptions);
						markers.add(marker);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The distance-matrix request is blocking network I/O, so it runs in
				// doInBackground. The text is set in onPostExecute on the UI thread, inside a try
				// because viewSave and viewClose set arrival_time to null.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String timeToText = doCalculateTime();
						return timeToText;
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							arrival_time.setText(" " + result + " ");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
			// 在會分車的狀態下,且沒車可以叫
			else if (apiStatus == 0
					&& app.mInDispatchBean.gmapList.size() == 0
					&& Integer
							.parseInt(app.mInDispatchBean.gmapListStatus) > -1) {
				// The message asks the user to fix a pickup point and confirm, because no car is
				// currently shown.
				carlist_msg.setVisibility(View.VISIBLE);
				carlist_msg.setText("車輛是移動的，請定址按確認叫車。");
				arrival_time.setText("");
				arrival_time.setVisibility(View.GONE);
				if (markers != null)
					removeMarker(markers);
			} else {
				/**
				 * 進到以下狀態有可能
				 * 1.在不需要分車的狀態下,且沒車可以叫(case=0,gmapList.size()=0)
				 * */
				carlist_msg.setVisibility(View.VISIBLE);
				carlist_msg.setText("車輛分佈暫不提供，但您仍可叫車。");
				arrival_time.setText("");
				arrival_time.setVisibility(View.GONE);
				if (markers != null)
					removeMarker(markers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes each marker in the given list off the map.
	 */
	private void removeMarker(ArrayList<Marker> markers) {
		for (int i = 0; i < markers.size(); i++) {
			Marker marker = markers.get(i);
			marker.remove();
		}
	}

	// 取得與附近車輛時間
	private String doCalculateTime() {
		// Builds a Distance Matrix URL from current_p to nearest_car, with 10-second connect and
		// read timeouts, and reads rows[0].elements[0].duration.text. A duration text T gives
		// "最近車約" followed by T. Any failure, such as a network error, a missing field or a null
		// point, returns the empty string.
		String timeToText = "";
		try {
			String baseUrl = "http://maps.googleapis.com/maps/api/distancematrix/json?origins="
					+ current_p.latitude
					+ ","
					+ current_p.longitude
					+ "&destinations="
					+ nearest_car.latitude
					+ ","
					+ nearest_car.longitude + "&language=zh_tw&sensor=false";
			Log.i("doCalculateTime", baseUrl);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet getMethod = new HttpGet(baseUrl);
			HttpResponse HttpResponse = httpClient.execute(getMethod);
			String xmlStr = EntityUtils.toString(HttpResponse.getEntity(),
					"utf-8");
			JSONObject jo = new JSONObject(xmlStr);
			String rows = jo.getString("rows");
			JSONArray jArray1 = new JSONArray(rows);
			String elements = jArray1.getJSONObject(0).getString("elements");
			JSONObject jelements = new JSONArray(elements).getJSONObject(0);
			JSONObject jduration = jelements.getJSONObject("duration");
			String text = jduration.getString("text");
			timeToText = "最近車約" + text;
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return timeToText;
	}

	private void unregistListener() {
		// Removes updates only when the mask bit is set, then clears the bit so that viewSave
		// followed by viewClose does not remove them twice.
		if ((mListenerMask & LISTENER_MASK_LOCATION) != 0) {
			LocationManager lm = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(mLocationListener);
			L.msg("GmapLoc: removeUpdate %s\n", mLocationListener);
			mListenerMask &= ~LISTENER_MASK_LOCATION;
		}
	}

	private void registListener() {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// Network and GPS fixes go to the same listener, with a 400000 ms minimum interval and no
		// minimum distance. Whichever provider reports last overwrites mLoc.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400000L,
				(float) 0, mLocationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400000L,
				(float) 0, mLocationListener);
		mListenerMask |= LISTENER_MASK_LOCATION;
		L.msg("GmapLoc: registListener %s%n", mLocationListener);
	}

	@Override
	public void viewActive(int subId) {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		activity = mCtx.get();

		// If mAllowUse is false, a booking counts as active only while PayDB still lists work ids.
		// An empty list lifts the block and sets mAllowUse back to true.
		if (app.mInDispatchBean.mAllowUse) {
			getOn = false;
		} else {
			getOn = true;
			PayDB db = new PayDB(activity);
			db.open();
			ArrayList<RidecepBean> list3 = db.getWorkIdList();
			if (list3.size() == 0) {
				getOn = false;
				app.mInDispatchBean.mAllowUse = true;
			}
			db.close();
		}

		View view = Layoutset.setGmapMain(activity);
		activity.setContentView(view);
		// The map comes from the layout's map fragment, so setContentView must run first.
		mMapView = ((KsSupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gmapMainView)).getMap();
		mMapView.setOnMarkerClickListener(markerClick);
		busSetting = activity.getSharedPreferences("BusSetting", 0);
		test_user = busSetting.getInt("test_user", 0);
		// The Play Services check is only logged; result 0 means success, and setup continues the
		// same way either way.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		L.msg("Result int value::" + result + "\n");
		switch (result) {
		case 0:
			L.msg("RESULT:: SUCCESS - Google Play Services is installed"+"\n");
			break;
		default:
			L.msg("RESULT:: ERROR - Redirect to error page"+"\n");
			break;
		}
		common_address = (LinearLayout) activity.findViewById(R.id.common_address);
		// In the blocked state each shortcut is dimmed to 20% opacity and gets no click listener.
		// The "more" entry, the confirm button and the toolbar buttons stay clickable either way.
		if (getOn) {
			ViewHelper.setAlpha(common_address, 0.2f);
		} else {
			common_address.setOnClickListener(this);
		}
		record = (LinearLayout) activity.findViewById(R.id.record);
		if (getOn) {
			ViewHelper.setAlpha(record, 0.2f);
		} else {
			ViewHelper.setAlpha(record, 1.0f);
			record.setOnClickListener(this);
		}
		input_address = (LinearLayout) activity.findViewById(R.id.input_address);
		if (getOn) {
			ViewHelper.setAlpha(input_address, 0.2f);
		} else {
			ViewHelper.setAlpha(input_address, 1.0f);
			input_address.setOnClickListener(this);
		}
		btnLocatorImg = (LinearLayout) activity.findViewById(R.id.btnLocatorImg);
		if (getOn) {
			ViewHelper.setAlpha(btnLocatorImg, 0.2f);
		} else {
			ViewHelper.setAlpha(btnLocatorImg, 1.0f);
			btnLocatorImg.setOnClickListener(this);
		}
		more = (LinearLayout) activity.findViewById(R.id.more);
		more.setOnClickListener(this);
		tvPosition = (TextView) activity.findViewById(R.id.tvPosition);
		btnAction = (ImageView) activity.findViewById(R.id.btnAction);
		btnAction.setOnClickListener(this);
		tvPrompt = (TextView) activity.findViewById(R.id.tvPrompt);
		if (!app.mInDispatchBean.mAllowUse) {
			tvPrompt.setVisibility(View.VISIBLE);
			tvPrompt.setText("您叫車了請等車來，多叫一輛車請按確認鍵！");
			tvPosition.setVisibility(View.GONE);
		}
		activity.findViewById(R.id.info).setOnClickListener(this);
		activity.findViewById(R.id.btnRetarget).setOnClickListener(this);
		activity.findViewById(R.id.btnBack).setOnClickListener(this);
		carlist_msg = (TextView) activity.findViewById(R.id.carlist_msg);
		/* 監聽 wifi 狀態變化 */
		WifiStateChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				switch (extraWifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					isConnAvailable = true;
					setNetWorkStatus();
					break;
				default:
					isConnAvailable = false;
					setNetWorkStatus();
					break;
				}
			}
		};
		activity.registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

		// Reads the active network on each connectivity broadcast; a connected or connecting
		// network counts as available.
		mConnectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					isConnAvailable = true;
					setNetWorkStatus();
				} else {
					isConnAvailable = false;
					setNetWorkStatus();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(mConnectionReceiver, mFilter);
		tvConnFailed = (TextView) activity.findViewById(R.id.tvConnFailed);
		tvConnFailed.setVisibility(View.GONE);
		tvEnlargeScale = (TextView) activity.findViewById(R.id.tvEnlargeScale);
		tvEnlargeScale.setVisibility(View.GONE);
		tvOVER_QUERY_LIMIT = (TextView) activity.findViewById(R.id.tvOVER_QUERY_LIMIT);
		tvOVER_QUERY_LIMIT.setVisibility(View.GONE);
		arrival_time = (TextView) activity.findViewById(R.id.arrival_time);
		// Runs checkBound once, 500 ms after setup, so the banners match the initial zoom before
		// the first touch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkBound();
			}
		}, 500);
		// 取得業種資料
		Business[] business = app.webService.mBusiness;
		// The selected business supplies bfleet_id and fleet_id, which go into every car-list
		// command.
		bfleet_id = business[app.mTmp.mDispatchInfo.mBusinessIndex].mBfleed_id;
		fleet_id = business[app.mTmp.mDispatchInfo.mBusinessIndex].mFleetId;
		// 取得呼叫 網路定位 gps 距離
		mMapGpsDistance = app.mTmpPageBean.mMapGpsDistance;
		// gmapFindPosInit calls updateAddr, which uses tvPosition, btnAction and arrival_time, so
		// it must stay after those lookups. The marker icons are needed only once a car-list reply
		// arrives.
		gmapFindPosInit();
		availableImg = BitmapDescriptorFactory.fromResource(R.drawable.available);
		unavailableImg = BitmapDescriptorFactory.fromResource(R.drawable.unavailable);
		out_of_serviceImg = BitmapDescriptorFactory.fromResource(R.drawable.out_of_service);
		unknowImg = BitmapDescriptorFactory.fromResource(R.drawable.unknown);
		
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
	}

	private void setNetWorkStatus() {
		try {
			// Offline shows only the connection-failed banner. Online hides every banner and shows
			// tvPrompt while blocked or tvPosition otherwise. The try covers broadcasts that
			// arrive after viewClose has set the views to null.
			if (!isConnAvailable) {
				tvConnFailed.setVisibility(View.VISIBLE);
				tvConnFailed.setText("請檢查網路連線是否正常！");
				tvPrompt.setVisibility(View.GONE);
				tvPosition.setVisibility(View.GONE);
				tvEnlargeScale.setVisibility(View.GONE);
				tvOVER_QUERY_LIMIT.setVisibility(View.GONE);
			} else {
				if (getOn) {
					tvPrompt.setVisibility(View.VISIBLE);
					tvPosition.setVisibility(View.GONE);
				} else {
					tvPrompt.setVisibility(View.GONE);
					tvPosition.setVisibility(View.VISIBLE);
				}
				tvConnFailed.setVisibility(View.GONE);
				tvEnlargeScale.setVisibility(View.GONE);
				tvOVER_QUERY_LIMIT.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only zoom and pan gestures are enabled, so the pin tip is moved by panning alone; the map's
	 * own location button and zoom controls are hidden.
	 */
	private void mapUiSettings() {
		UiSettings uiSettings = mMapView.getUiSettings();
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setScrollGesturesEnabled(true);
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
	}

	private boolean samePoint(LatLng p1, LatLng p2) {
		
		// Compares coordinates truncated to whole millionths of a degree. For example, 25.0000004
		// and 25.0000009 both become 25000000 and count as the same point.
		return ((int) (p1.longitude * 1E6) == (int) (p2.longitude * 1E6))
				&& ((int) (p1.latitude * 1E6) == (int) (p2.latitude * 1E6));
	}

	private void gmapFindPosInit() {
		savePoint = app.savePoint;
		saveAddr = app.saveAddr;
		mLocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Records whether GPS or network location is on; the settings prompt below depends on it.
		anyProvider = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		try {
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);
			mCriteria.setAccuracy(Criteria.NO_REQUIREMENT);
			mCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

			Location gpsLoc = null, networkLoc = null;
			if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsLoc = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkLoc = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// A GPS fix is weighed against the network fix by UiHelper.getBetterLocation. With no
			// GPS fix the network fix is used, and with neither, mLoc keeps its current value.
			if (gpsLoc != null) {
				mLoc = UiHelper.getBetterLocation(gpsLoc, networkLoc);
			} else if (networkLoc != null) {
				mLoc = networkLoc;
			}
		} catch (Exception e) {

		}
		// Listening starts whether or not a last-known fix was found; the listener's first fix
		// recentres the map.
		registListener();

		LatLng mPoint = null;
		
		if (inEmulator) {
			mPoint = new LatLng(25.034727,121.521622);
		} else {
			final TaxiApp appPay = app;
			// The location-settings prompt appears only when both providers are off, and only
			// once, until isNetChecked is cleared.
			if (!anyProvider && !appPay.mTmpPayBean.isNetChecked) {
				appPay.mTmpPayBean.isNetChecked = true;
				JDialog.showDialog(activity, "提示訊息", "我們需要取用你的gps位置，才能進行地圖定位派車，請打開。",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						}
					}, true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whiich) {
							app.gmapRelocate = false;
							JDialog.cancelLoading();				
							dialog.dismiss();
						}
					});
			}

			// Start-point priority is the emulator point, then passed-in call coordinates, then
			// the current fix, then savePoint. A non-null savePoint then overrides all of these,
			// so returning to the screen keeps the last pin.
			if (app.mInDispatchBean.call_lat != null && app.mInDispatchBean.call_lng != null) {
				mPoint = new LatLng(Double.parseDouble(app.mInDispatchBean.call_lat),
						Double.parseDouble(app.mInDispatchBean.call_lng));
			} else if (mLoc == null) {
				if (savePoint != null) {
					mPoint = savePoint;
				} else {
					mPoint = null;
				}
			} else {
				mPoint = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
			}
		}
		if (savePoint != null) {
			mPoint = savePoint;
		}
		mapUiSettings();
		// With no point at all, the fixed default is shown, and gmapRelocate is set so the first
		// location fix recentres the camera.
		if (mPoint == null) {
			mPoint = GetDefaultLocation();
			lastCenterPoint = mPoint;
			app.gmapRelocate = true;
		} else {
			lastCenterPoint = mPoint;
		}
		mMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(mPoint,
				app.saveZoomLevel));
		
		L.msg("before displayZoomControls()\n");

		// Runs on the UI thread for each geocoding result. If the camera has since moved away from
		// the point just geocoded, it geocodes the new centre instead of showing a stale address.
		// Otherwise status 1 shows the address (with saveComment in parentheses when set), the
		// confirm button and the solid bubble, and status 0 shows the fallback hint.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int cmd = msg.getData().getInt("cmd");
				if (cmd == THREAD_REVERSE_GEOCODING) {
					inAct = OP_MODE_MARK_CURRENT_ADDRESS;
					curCenterPoint = mMapView.getCameraPosition().target;
					if (savePoint != null && curCenterPoint != null
							&& !samePoint(curCenterPoint, savePoint)) {
						updateAddr(curCenterPoint, mMapView);
					} else {
						int status = msg.getData().getInt("status");
						if (status == 1) {
							Log.i("OVERLAY", saveAddr);
							showInfo((saveComment.length() == 0) ? saveAddr
									: (saveAddr + "(" + saveComment + ")"),
									true);
							btnAction.setVisibility(View.VISIBLE);
							try {
								activity.findViewById(R.id.bubble_solid)
										.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
							try {
								activity.findViewById(R.id.bubble)
										.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
							}
						} else {
							showInfo("若移動地圖定無地址，可選地標、紀錄、輸入....\n定無地址，可能是基地台或谷歌地圖定不到",
									"", false);
						}
					}
				}
			}
		};
		if (mPoint != null) {
			showCenterCoordinate(mPoint);
			updateAddr(mPoint, mMapView);
		}
		// The positioning help appears only on the first visit after app.gmapFrameInit was set,
		// and the flag is then cleared.
		if (app.gmapFrameInit) {
			showPosHelp(true);
			app.gmapFrameInit = false;
		} else {
			showPosHelp(false);
		}
		lastCenterPoint = mMapView.getCameraPosition().target;
		// Starts the first debounce cycle, so updateAddr runs again 500 ms later for the camera's
		// actual centre.
		schedulePanTimer();

		/*
		 * 有帶入叫車座標 call_lat, call_lng 時,清除座標並延遲後直接叫車
		 */
		if (app.mInDispatchBean.call_lat != null
				&& app.mInDispatchBean.call_lng != null) {
			
			// The call coordinates are cleared first so that doCarlist resumes querying and a
			// later viewActive does not book again. getCar runs 1500 ms later and does nothing if
			// savePoint is still null then.
			app.mInDispatchBean.call_lng = null;
			app.mInDispatchBean.call_lat = null;
			
			app.mTmp.mDispatchInfo.mAddress = app.mInDispatchBean.call_address;
			app.saveAddr = app.mInDispatchBean.call_address;
			app.mInDispatchBean.call_address = null;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getCar();
				}
			}, 1500);
		}
	}

	private void showPosHelp(boolean on) {
		// tvPosHelp is looked up once and cached. If the layout lacks it, the call does nothing.
		if (mPosHelpView == null) {
			mPosHelpView = activity.findViewById(R.id.tvPosHelp);
			if (mPosHelpView == null) {

				return;
			}
		}
		if (on) {
			mPosHelpView.setVisibility(View.VISIBLE);
		} else {
			mPosHelpView.setVisibility(View.INVISIBLE);
		}
	}

	private void showCenterCoordinate(LatLng p) {
		// Six decimals match the precision samePoint compares at.
		if (tvPosition != null) {
			tvPosition.setText(String.format("圖標尖端座標:[%.06f, %.06f]",
					p.latitude, p.longitude));
		}
	}

	private void clearPanTimer() {
		// Called from both the UI thread and the timer's own task; Timer allows cancel from inside
		// its own task.
		if (panEventDelayTimer != null) {
			L.msg("clearPanTimer()" + panEventDelayTimer + "\n");
			try {
				panEventDelayTimer.cancel();
			} catch (Exception e) {

			}
			panEventDelayTimer = null;
		}
	}

	private void schedulePanTimer() {
		// Each call cancels the pending timer and starts a new one, so a burst of camera changes
		// produces one lookup 500 ms after the last. The coordinate text is refreshed at once only
		// while the confirm button is hidden.
		curCenterPoint = mMapView.getCameraPosition().target;
		final LatLng p = curCenterPoint;
		clearPanTimer();
		if (btnAction.getVisibility() != View.VISIBLE) {
			showCenterCoordinate(p);
		}
		L.msg("schedulePanTimer()\n");
		panEventDelayTimer = new Timer();
		panEventDelayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LatLng p = curCenterPoint;
				L.msg("scheduleTimer timeup p " + p.toString()
						+ ", lastCenter " + lastCenterPoint.toString() + "\n");
				clearPanTimer();
				// The task runs on the Timer thread, but the map and views must be used on the UI
				// thread, so the centre is re-read and updateAddr is called through runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						L.msg("timeup\n");
						curCenterPoint = mMapView.getCameraPosition().target;
						updateAddr(curCenterPoint, mMapView);
					}
				});
				lastCenterPoint = p;
			}
		}, 500);
	}

	@Override
	// 點擊事件監聽
	public void onClick(View v) {
		activity = mCtx.get();
		switch (v.getId()) {
		case R.id.btnBack:
			// Asks for confirmation before finishing the activity.
			JDialog.showDialog(mCtx.get(), "提示訊息", "是否要離開[178叫車]?",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							activity.finish();
						}
					}, true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.info:
			// 顯示業種代表
			DispatchInfo info = app.mTmp.mDispatchInfo;
			// Follows the selected business, payment method and condition indexes to the text
			// passed to DispatchConfirmDialog.
			mInDispatch = app.webService.mBusiness[info.mBusinessIndex].mPayMethods[info.mPayMethodIndex].mConditions[info.mConditionIndex].mInDispatch;
			DispatchConfirmDialog.setInitData(activity, mInDispatch);
			break;
		case R.id.btnRetarget:
			try {
				// Clearing savePoint makes updateAddr look the point up even if it equals the old
				// one. Without a fix, the fixed default point is used.
				savePoint = null;
				LatLng mPoint = GetDefaultLocation();
				if (mLoc != null) {
					mPoint = GetCurrentLocation();
				}
				mMapView.moveCamera(CameraUpdateFactory.newLatLng(mPoint));
				updateAddr(mPoint, mMapView);
			} catch (Exception e) {

			}
			break;
		case R.id.btnAction:
			if (!app.mInDispatchBean.mAllowUse) {
				mDialog = JDialog.showEditDialog(activity, "提示訊息", "如需再叫一輛車，請輸入您的手機號碼，請注意叫車沒搭會影響您使用APP叫車的權益。",
						"確定", "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog's input field is found by id 1001.
								EditText mEditText = (EditText) mDialog
										.findViewById(1001);
								String phone = mEditText.getText().toString()
										.trim();
								// Only the stored phone number, after trimming, lifts the block.
								// The shortcuts regain full opacity and listeners, and
								// schedulePanTimer starts a fresh lookup, because updateAddr did
								// no work while the screen was blocked.
								if (phone.equals(app.phone)) {
									app.mInDispatchBean.mAllowUse = true;
									getOn = false;
									mDialog.dismiss();
									ViewHelper.setAlpha(common_address, 1.0f);
									common_address.setOnClickListener(GmapMain.this);
									ViewHelper.setAlpha(record, 1.0f);
									record.setOnClickListener(GmapMain.this);
									ViewHelper.setAlpha(input_address, 1.0f);
									input_address.setOnClickListener(GmapMain.this);
									ViewHelper.setAlpha(btnLocatorImg, 1.0f);
									btnLocatorImg.setOnClickListener(GmapMain.this);
									
									tvPrompt.setVisibility(View.GONE);
									tvPosition.setVisibility(View.VISIBLE);
									schedulePanTimer();
								} else {
									JDialog.showMessage(activity, "提示訊息",
											"請確認您所輸入的手機號碼是否正確！");
								}

							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDialog.dismiss();
							}
						});
				break;
			} else {
				// 多台車時叫車
				getCar();
				break;
			}
		case R.id.common_address:
			mStackHost.uiPush(new DispatchUserLoc(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.record:
			mStackHost.uiPush(new DispatchHistory(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.btnLocatorImg:
			// Landmark booking needs a located point within mMapGpsDistance metres of the device;
			// test_user 1 skips the distance check. distance is the value updateAddr last
			// computed.
			if (savePoint != null &&( distance <= mMapGpsDistance || test_user==1 )) {
				app.savePoint = savePoint;
				mStackHost.uiPush(new Locator(activity, mPrefs.get(),
						mStackHost));
			} else {
				if( savePoint == null )
				{
					JDialog.showMessage(activity, "提示訊息", "定位失敗，請重新定位再使用地標叫車！");
				}
				else {
					JDialog.showMessage(activity, "提示訊息", "附近地標叫車，請於所在地 "
							+ String.valueOf(mMapGpsDistance) + "公尺內使用！");
				}
			}
			break;
		case R.id.input_address:
			mStackHost.uiPush(new DispatchEntry(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.more:
			mStackHost.uiPush(new SettingMenu(activity, mPrefs.get(), mStackHost));
			break;
		default:
			break;
		}
	}

	// 取得當前所在地
	private LatLng GetCurrentLocation() {
		// Callers must check that mLoc is non-null first, as the retarget button does.
		LatLng result = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
		return result;
	}

	// 取得預設所在地
	private LatLng GetDefaultLocation() {
		// Same fixed coordinate used for emulator mode and as the distance origin in updateAddr
		// when there is no fix.
		LatLng result = new LatLng(25.034727,121.521622);
		return result;
	}

	private void gmapFindPosTouchHandler(MotionEvent ev) {
		boolean showCoor = false;
		int action = ev.getAction();

		// Finger down hides the hollow-pin help, cancels any pending lookup and shows the hollow
		// bubble while dragging. Finger up, cancel or outside schedules a new lookup. Down and
		// move also hide the confirm button and show live coordinates.
		if (action == MotionEvent.ACTION_DOWN ) {
			showPosHelp(false);
		}
		if (action == MotionEvent.ACTION_UP ||
			action == MotionEvent.ACTION_CANCEL ||
			action == MotionEvent.ACTION_OUTSIDE) {
			lastCenterPoint = mMapView.getCameraPosition().target;
			schedulePanTimer();
		} else if (action == MotionEvent.ACTION_DOWN) {
			clearPanTimer();
			lastCenterPoint = mMapView.getCameraPosition().target;
			try {
				activity.findViewById(R.id.bubble_solid).setVisibility(
						View.INVISIBLE);
			} catch (Exception e) {
			}
			try {
				activity.findViewById(R.id.bubble).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			showCoor = true;

		} else if (action == MotionEvent.ACTION_MOVE) {
			showCoor = true;
			showPosHelp(false);
		}
		if (showCoor) {
			btnAction.setVisibility(View.GONE);
			showCenterCoordinate(mMapView.getCameraPosition().target);
		}
	}

	// 移動地圖監聽
	@Override
	public void onKsDispatchTouch(MotionEvent ev) {
		// 檢查地圖顯示範圍
		checkBound();
		// checkBound runs first so the flag is current before the touch handler may schedule a
		// lookup that reads it.
		gmapFindPosTouchHandler(ev);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Every camera change, including moveCamera calls made in code, restarts the debounce.
		curCenterPoint = position.target;
		lastCenterPoint = curCenterPoint;
		schedulePanTimer();
	}

	// 取得車資並進到確認畫面
	protected void getCar() {
		// 因為會依被gps 或網路定位回傳savePoint,所以利用這個判斷做下一步.
		if (savePoint != null) {
			// Copies the pin point, address, road and zoom into app so they survive the screen
			// change. It also clears the destination, extra address and reservation date of both
			// dispatch-info records before DispatchConfirm opens.
			app.savePoint = savePoint;
			app.saveAddr = saveAddr;
			app.saveRoad = saveRoad;

			app.saveZoomLevel = mMapView.getCameraPosition().zoom;

			app.mTmp.mDispatchRoad = saveRoad;
			app.mTmp.mDispatchInfo.mAddress = saveAddr;
			app.mTmp.mDispatchInfo.mDestination = "";
			app.mTmp.mDispatchInfo.mAddrEm = "";
			app.mTmp.mDispatchInfo.mReserveDate = "";
			
			app.mTmp.mDispatchInfo1.mDestination = "";
			app.mTmp.mDispatchInfo1.mAddrEm = "";
			app.mTmp.mDispatchInfo1.mReserveDate = "";

			app.mTmp.mDispatchInfo.mLatitude = String.valueOf(savePoint.latitude);
			app.mTmp.mDispatchInfo.mLongitude = String.valueOf(savePoint.longitude);

			app.mTmp.mDispatchInfo.mAddrEm = "";
			app.mTmp.mDispatchInfo1.mAddrEm = "";
			// Marks this booking as coming from the map.
			app.mTmp.mDispatchInfo.mMethod = "map";
			mStackHost.uiPush(new DispatchConfirm(activity, mPrefs.get(),
					mStackHost));
		}
	}

	// 1.重設地址 2.loading progress
	private void updateAddr(LatLng p, GoogleMap mapView) {
		L.msg("updateAddr " + savePoint+"\n");
		try {
			// Work happens only for a new point, not equal to savePoint at millionth-degree
			// precision, and only when not blocked. Otherwise control drops to the display
			// branches below.
			if (savePoint == null || samePoint(p, savePoint) == false) {
				if (!getOn) {
					// 利用 getDistance 計算與當前位置距離
					if (mLoc != null) {
						// The distance is measured from the current fix, or from the fixed
						// fallback point, and truncated; for example, 1234.9 m becomes 1234.
						distance = (int) getDistance(mLoc.getLatitude(),
								mLoc.getLongitude(), p.latitude, p.longitude);
					} else {
						distance = (int) getDistance(25.034727, 121.521622,
								p.latitude, p.longitude);
					}
					// Within range, or for test users, the method refreshes cars, starts the
					// address lookup and returns. Outside range it only clears inBound and falls
					// through.
					if (distance <= mMapGpsDistance || test_user==1) {
						arrival_time.setVisibility(View.VISIBLE);
						inBound = true;
						// 與當下位移動後的座標 到車輛座標重刷
						if (savePoint != null) {
							// Compares the first seven characters of each coordinate's text; for
							// example, 25.1234567 gives "25.1234". If the latitude or the
							// longitude prefix matches savePoint's, the car list is not refreshed.
							String lat = String.valueOf(p.latitude).substring(0,
									7);
							String lng = String.valueOf(p.longitude).substring(
									0, 7);
							String savelat = String.valueOf(savePoint.latitude)
									.substring(0, 7);
							String savelng = String
									.valueOf(savePoint.longitude).substring(0,
											7);
							if (lat.equals(savelat) || lng.equals(savelng)) {
								// 座標變化太小就不刷車子
							} else {
								doCarlist(p.latitude + "|" + p.longitude + "|"
										+ bfleet_id + "|" + fleet_id + "|"
										+ test_user);
							}
						} else {
							doCarlist(p.latitude + "|" + p.longitude + "|"
									+ bfleet_id + "|" + fleet_id + "|"
									+ test_user); // 尖端
						}
						final String text = "地址: [查詢中...]，如超過2秒，請檢查行動網路！";
						tvPosition.setText(text);

						// current_p becomes the origin of the next arrival-time request.
						current_p = p;
						btnAction.setVisibility(View.GONE);
						try {
							activity.findViewById(R.id.bubble_solid)
									.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
						}
						try {
							activity.findViewById(R.id.bubble).setVisibility(
									View.VISIBLE);
						} catch (Exception e) {
						}

						// The previous thread is interrupted, but its run method never checks the
						// interrupt flag, so its result can still be posted. mHandler re-checks
						// the camera centre for each result.
						if (reverseGeocodingThread != null) {
							try {
								reverseGeocodingThread.interrupt();
							} catch (Exception e) {

							}
						}
						reverseGeocodingThread = new ReverseGeocodingThread(
								mHandler, p);
						reverseGeocodingThread.start();
						return;
					} else {
						inBound = false;
					}
				}
			}
			// Branch order matters. An empty address while in range shows the hint. Out of range
			// clears the cars and records p as savePoint, so the same point is not checked again.
			// Blocked shows the confirm button. Otherwise the saved address is shown with the
			// confirm button and solid bubble.
			if (saveAddr.length() == 0 && !getOn && inBound) {
				showInfo("若移動地圖定無地址，可選地標、紀錄、輸入....\n定無地址，可能是基地台或谷歌地圖定不到", "", false);
			} else if (!getOn && !inBound) {
				if (markers != null)
					removeMarker(markers);
				arrival_time.setText("");
				arrival_time.setVisibility(View.GONE);
				showInfo("請於所在地" + app.mTmpPageBean.mMapGpsDistance + "公尺內叫車！",
						"", false);
				savePoint = p;
				current_p = p;
			} else if (getOn) {
				arrival_time.setText("");
				arrival_time.setVisibility(View.GONE);
				activity.findViewById(R.id.btnAction).setVisibility(
						View.VISIBLE);
				showInfo("如需再叫一輛車，請按確認鍵", "", false);
			} else {
				btnAction.setVisibility(View.VISIBLE);
				try {
					activity.findViewById(R.id.bubble_solid).setVisibility(
							View.VISIBLE);
				} catch (Exception e) {
				}
				try {
					activity.findViewById(R.id.bubble).setVisibility(
							View.INVISIBLE);
				} catch (Exception e) {
				}

				Log.i("OVERLAY", saveAddr);
				showInfo(saveAddr, true);
			}

		} catch (Exception e) {
			showInfo("若移動地圖定無地址，可選地標、紀錄、輸入....\n定無地址，可能是基地台或谷歌地圖定不到",
					"", false);
		}
	}

	/**
	 * Set in gmapFindPosInit to whether GPS or network location is enabled.
	 */
	boolean anyProvider = false;
	int status = 0;
	/**
	 * Created in gmapFindPosInit and set to null in viewSave and viewClose; each
	 * ReverseGeocodingThread keeps its own reference.
	 */
	private Handler mHandler = null;

	/**
	 * 檢查是否在 mGeocodeNames.mName[] 內 是=true, 否=false
	 */
	private boolean checkJSONArray(JSONArray ja) {
		// A match against any configured geocode name counts; an empty name list gives false.
		int cnt = app.webService.mGeocodeNames.mName.length;
		for (int i = 0; i < cnt; i++) {
			if (checkJSONArray(ja, app.webService.mGeocodeNames.mName[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 檢查是否 v 存於JSONArray ja
	 */
	private boolean checkJSONArray(JSONArray ja, String v) {
		// Matches by exact string equality; entries that cannot be read as strings are skipped.
		int cnt = ja.length();
		for (int i = 0; i < cnt; i++) {
			try {
				String t = ja.getString(i);
				if (t.compareTo(v) == 0) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Sends a blocking reverse-geocoding request, so it must run off the UI thread, as in
	 * ReverseGeocodingThread. As side effects it sets saveComment, saveRoad, overQueryLimit, and
	 * the county and district in app.mTmp. It returns the composed street address, or "" when none
	 * is usable.
	 */
	private String emulatorGetAddress(int latitudeE6, int longitudeE6) {
		String add = "";
		JSONObject json = null;
		HttpClient client = null;

		try {
			saveComment = "";

			// This changes the default locale for the whole process; lang is then "zh_TW".
			Locale.setDefault(Locale.TAIWAN);
			String lang = Locale.getDefault().toString();

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			client = new DefaultHttpClient(httpParams);
			// The E6 integers are divided back, so coordinates are sent with six decimals,
			// truncated rather than rounded.
			String url2 = "http://maps.google.com/maps/api/geocode/json?sensor=false"
					+ "&language="
					+ lang
					+ "&latlng="
					+ (double) latitudeE6 / 1E6 + "," + (double) longitudeE6
					/ 1E6;

			HttpGet request = new HttpGet(url2);
			HttpResponse response = client.execute(request);

			final HttpEntity resEntity = response.getEntity();
			// A non-200 response or a missing body returns the empty address without touching
			// overQueryLimit.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				request.abort();
				return add;
			}
			if (resEntity == null) {
				return add;
			}

			String ret = EntityUtils.toString(resEntity);
			final String code = "OK";
			json = new JSONObject(ret);
			String status = json.getString("status");
			if (code.equals(status)) {
				String road = "";
				boolean engAddr = false;
				boolean gotStreet = false;

				overQueryLimit = false;
				// Only the first result's address components are read.
				JSONArray ja = json.getJSONArray("results").getJSONObject(0)
						.getJSONArray("address_components");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject res = ja.getJSONObject(i);
					JSONArray ja2 = res.getJSONArray("types");

					// mName[5] or mName[4] fills the county and mName[3] the district. This runs
					// separately from the address-building check below.
					if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[5])) {
						// 縣市取最小
						app.mTmp.mCounty = res.getString("long_name");
					} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[4])) {
						// 縣市取最小
						app.mTmp.mCounty = res.getString("long_name");
					} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[3])) {
						app.mTmp.mDist = res.getString("long_name");
					}
					// Among components whose types match a configured name, mName[0] gives the
					// place comment and mName[1] the house number, with 號 added when missing.
					// Every other match is put in front of both add and road. For example, number
					// "12", then route R, then district D give add "DR12號" and road "DR".
					if (checkJSONArray(ja2) == true) {
						if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[0])) {
							saveComment = res.getString("long_name");
							L.msg("establishment " + saveComment+"\n");
						} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[1])) {
							// 取address
							String x = res.getString("long_name");
							if (x.endsWith("號")) {
								add = x;
							} else {
								add = String.format("%s號", x);
							}
							gotStreet = true;
						} else {
							// route
							String addr = res.getString("long_name");
							// A name that starts with an ASCII digit or letter marks the address
							// as non-Chinese and stops the scan.
							Character c = addr.charAt(0);

							// english
							if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
									|| (c >= 'A' && c <= 'Z')) {

								engAddr = true;
								break;
							}
							add = String.format("%s%s", addr, add);
							road = String.format("%s%s", addr, road);
						}
					}
				}
				// The address is kept only when a house number was found and no name started with
				// an ASCII character. Otherwise add and saveRoad become empty, which the caller
				// reports as status 0.
				if (engAddr) {
					saveRoad = "";
					add = "";
				} else if (gotStreet) {
					saveRoad = road;
				} else {
					saveRoad = "";
					add = "";
				}
			} else {
				// Any status other than OK sets overQueryLimit and, while isSendLog is set, sends
				// the status as a log once.
				overQueryLimit = true;
				add = "";
				if (app.mTmpPageBean.isSendLog) {
					doLog(status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			add = "";
		} finally {
			// The client's connections are shut down on every path, including the early returns.
			client.getConnectionManager().shutdown();
		}
		return add;
	}

	/**
	 * Passes the text to the three-argument overload.
	 */
	private void showInfo(String info, boolean confirm) {
		L.msg("showInfo(info)\n");
		showInfo(info, null, confirm);
	}

	private void showInfo(String title, String info, boolean confirm) {
		L.msg("showInfo(title, info)\n");

		// Only the first string is shown, in tvPosition.
		tvPosition.setText(title);
	}

	private void checkBound() {
		try {
			VisibleRegion vr = mMapView.getProjection().getVisibleRegion();
			// Compares the absolute longitude difference between the near corners with the allowed
			// span. For example, an allowed span of 0.05 and a visible width of 0.08 sets
			// checkBound.
			double left = vr.nearRight.longitude;
			double right = vr.nearLeft.longitude;
			if (Math.abs(left - right) > app.mTmpPageBean.longitude_span) {
				checkBound = true;
			} else {
				checkBound = false;
			}

			// Returns early while the offline banner is visible, so it stays the only message.
			if (tvConnFailed.getVisibility() == View.VISIBLE)
				return;

			// Banner priority: zoomed out too far, then the query limit while not blocked, then
			// the normal position line with arrival time.
			if (checkBound) {
				tvEnlargeScale.setVisibility(View.VISIBLE);
				tvPrompt.setVisibility(View.GONE);
				tvPosition.setVisibility(View.GONE);
				tvOVER_QUERY_LIMIT.setVisibility(View.GONE);
				arrival_time.setVisibility(View.GONE);
				arrival_time.setText("");
			} else if (overQueryLimit && !getOn) {
				tvEnlargeScale.setVisibility(View.GONE);
				tvPosition.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.GONE);
				tvOVER_QUERY_LIMIT.setVisibility(View.VISIBLE);
				arrival_time.setVisibility(View.GONE);
				arrival_time.setText("");
			} else {
				tvEnlargeScale.setVisibility(View.GONE);
				tvPosition.setVisibility(View.VISIBLE);
				tvPrompt.setVisibility(View.GONE);
				tvOVER_QUERY_LIMIT.setVisibility(View.GONE);
				arrival_time.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reverse-geocodes one point off the UI thread and posts the outcome to the handler it was
	 * given. Its mHandler field hides the outer one, so a thread keeps the handler it started
	 * with.
	 */
	private class ReverseGeocodingThread extends Thread {
		LatLng mPoint;
		Handler mHandler;

		ReverseGeocodingThread(Handler handle, LatLng p) {
			mHandler = handle;
			mPoint = p;
		}

		public void run() {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				try {
					L.msg("lati " + mPoint.latitude + ", long " + mPoint.longitude+"\n");

					String add = "";
					// While zoomed out too far, no request is sent and status 0 is posted, but
					// savePoint is still set to this point.
					if (!checkBound) {
						add = emulatorGetAddress((int) (mPoint.latitude * 1E6),
								(int) (mPoint.longitude * 1E6));
					}
					// Outer saveAddr and savePoint are written on this thread before the message
					// is posted, so mHandler sees the new point.
					saveAddr = add;
					savePoint = new LatLng(mPoint.latitude, mPoint.longitude);


					b.putInt("cmd", THREAD_REVERSE_GEOCODING);
					if (add.length() > 0) {
						b.putInt("status", 1);
					} else {
						b.putInt("status", 0);
					}
					msg.setData(b);
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					b.putInt("cmd", THREAD_REVERSE_GEOCODING);
					b.putInt("status", 0);
					e.printStackTrace();
				}
			}
		}
	}

	private void doLog(String logValue) {
		app = (TaxiApp) mCtx.get().getApplicationContext();
		// Clearing isSendLog first limits logging to one status for each time the flag is set.
		app.mTmpPageBean.isSendLog = false;
		Bundle b = new Bundle();
		b.putString("log", logValue);
		TaxiService.tagCommand(b, "request", "log");
		TaxiService.actionCommand(mCtx.get().getBaseContext(), b);
	}

	/**
	 * Returns the distance in metres given by the first result element of
	 * Location.distanceBetween.
	 */
	private double getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	@Override
	public void viewSave() {
		// Saves the zoom, savePoint and saveAddr into app so the next viewActive restores the
		// view. It unregisters the receivers and location updates, removes the map fragment and
		// drops view references.
		app.saveZoomLevel = mMapView.getCameraPosition().zoom;
		activity = mCtx.get();
		if (WifiStateChangedReceiver != null) {
			// The receiver field is set to null after unregistering.
			activity.unregisterReceiver(WifiStateChangedReceiver);
			WifiStateChangedReceiver = null;
		}
		unregistListener();
		if (mConnectionReceiver != null)
			activity.unregisterReceiver(mConnectionReceiver);
		app.savePoint = savePoint;
		app.saveAddr = saveAddr;
		
		SupportMapFragment fragment = ((SupportMapFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.gmapMainView));
		if(fragment!=null) {
			// commitAllowingStateLoss lets the fragment be removed even after the activity has
			// saved its state.
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		if (mMapView != null) {
			mMapView.clear();
		}

		app = (TaxiApp) mCtx.get().getApplicationContext();
		// app.init is set to true when the screen is saved.
		app.init = true;

		mHandler = null;
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mPosHelpView = null;
		common_address = null;
		record = null;
		btnLocatorImg = null;
		input_address = null;
		more = null;
		busSetting = null;
		mInDispatch = null;
		mDoc = null;
		mLoc = null;
		mLocManager = null;
		bfleet_id = null;
		fleet_id = null;

		unavailableImg = null;
		availableImg = null;
		out_of_serviceImg = null;
		lastOpenned = null;
		unknowImg = null;
		mConnectionReceiver = null;
		carlist_msg = null;
		arrival_time = null;
		current_p = null;
		nearest_car = null;
	}

	@Override
	public void viewClose() {
		// Releases the same resources as viewSave but does not save the position or zoom. It also
		// drops the marker list and tvConnFailed.
		activity.unregisterReceiver(WifiStateChangedReceiver);
		if (WifiStateChangedReceiver != null) {
			WifiStateChangedReceiver = null;
		}
		unregistListener();
		if (mConnectionReceiver != null)
			activity.unregisterReceiver(mConnectionReceiver);
		
		SupportMapFragment fragment = ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.gmapMainView));
		if(fragment!=null) {
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		
		if (mMapView != null) {
			mMapView.clear();
		}
		mHandler = null;
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mPosHelpView = null;
		common_address = null;
		record = null;
		btnLocatorImg = null;
		input_address = null;
		more = null;
		busSetting = null;
		mInDispatch = null;
		mDoc = null;
		tvConnFailed = null;
		mLoc = null;
		mLocManager = null;
		bfleet_id = null;
		fleet_id = null;
		unavailableImg = null;
		availableImg = null;
		out_of_serviceImg = null;
		markers = null;
		lastOpenned = null;
		unknowImg = null;
		mConnectionReceiver = null;
		carlist_msg = null;
		arrival_time = null;
		current_p = null;
		nearest_car = null;
	}
}
