/*
 * Lets the user pick a destination by panning a map under a fixed pin, turns the map centre into a
 * street address, and writes that address back into the shared dispatch info when the action
 * button is pressed. viewActive builds the layout and calls gmapFindPosInit, which picks a
 * starting point, registers location updates, installs mHandler and starts the pan timer. Camera
 * changes and touch-ups restart a 500 ms timer. When it fires, updateAddr either reuses the cached
 * savePoint/saveAddr pair or starts a ReverseGeocodingThread, whose result returns through
 * mHandler to update the label, the pin bubbles and the action button. viewSave and viewClose drop
 * the map fragment, the listener and the view fields, so viewActive must run again before the map
 * is used.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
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

public class DispatchReserveDestAddr extends CommonUI {

	private Criteria mCriteria = new Criteria();

	// location manager and location
	private LocationManager mLocManager;
	/**
	 * Bit in mListenerMask recording that mLocationListener is registered, so unregistListener
	 * removes updates only when they were actually requested.
	 */
	private static final int LISTENER_MASK_LOCATION = 1;
	private int mListenerMask = 0;

	// location latitude and longitude values
	private Location mLoc;
	/**
	 * savePoint and saveAddr form a one-entry cache: the last point sent to reverse geocoding and
	 * the address found for it. updateAddr compares against savePoint to skip a repeat lookup.
	 */
	private LatLng savePoint = null;
	private String saveAddr = "";
	private String saveComment = "";
	private String saveRoad = "";
	
	/**
	 * Looked up lazily by showPosHelp and kept once found.
	 */
	private View mPosHelpView = null;

	private GoogleMap mMapView;

	private TaxiApp app;
	/**
	 * Debounce timer restarted by every pan or touch-up; only the most recent one is kept, so the
	 * lookup runs 500 ms after movement stops.
	 */
	private Timer panEventDelayTimer = null;

	private ImageView btnAction;
	private TextView tvPosition;
	/**
	 * lastCenterPoint is the centre when a gesture or timer cycle began; curCenterPoint is the
	 * centre read most recently, and btnAction stores it as the destination.
	 */
	private LatLng lastCenterPoint;
	private LatLng curCenterPoint;
	private FragmentActivity mActivity;
	private EditText edCity;
	/**
	 * Non-null only while a chooser dialog exists; the dismiss listener clears it so the next
	 * touch builds a fresh one.
	 */
	private CityDistrictChooser mDlgCity = null;
	private String mCounty, mDist;
	private MemberAddr mCurAddr;
	
	/**
	 * Only records the newest fix in mLoc; btnRetarget later reads it to recentre the map.
	 */
	private final LocationListener mLocationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			mLoc = location; // get new location data
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	boolean anyProvider = false;
	int status = 0;

	/**
	 * The activity and preferences are held weakly, so each use calls get() on the reference.
	 */
	private IStackHost mStackHost;
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;

	public DispatchReserveDestAddr(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		mCurAddr = new MemberAddr();
	}

	/**
	 * Clearing the bit after removeUpdates makes a second call, e.g. viewClose after viewSave, a
	 * no-op.
	 */
	private void unregistListener() {
		if ((mListenerMask & LISTENER_MASK_LOCATION) != 0) {
			final LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(mLocationListener);
			L.msg("GmapLoc: removeUpdate %s\n", mLocationListener);
			mListenerMask &= ~LISTENER_MASK_LOCATION;
		}
	}
	
	private void registListener() {
		final LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		// Both providers feed the same listener with a 400000 ms (400 s) minimum interval and a 0
		// m minimum distance, so whichever reports last wins mLoc.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400000, 0, mLocationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400000, 0, mLocationListener);
		mListenerMask |= LISTENER_MASK_LOCATION;
		L.msg("GmapLoc: registListener %s%n", mLocationListener);
	}

	/**
	 * Builds the screen each time it becomes active; if the map fragment yields no GoogleMap the
	 * screen pops itself before any listener or timer is set up.
	 */
	@Override
	public void viewActive(int subId) {
		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();

		View view = Layoutset.setDispatchResDestAddr(mActivity);
		mActivity.setContentView(view);

		mMapView = ((KsSupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.gmapReserve)).getMap();
		if (mMapView == null)
		{
			mStackHost.uiPop();
			return;
		}
		tvPosition = (TextView) mActivity.findViewById(R.id.tvPosition);
		btnAction = (ImageView) mActivity.findViewById(R.id.btnAction);

		// The Play Services check only logs its result; the screen carries on either way.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		L.msg("Result int value::" + result + "\n");
		switch (result) {
		case ConnectionResult.SUCCESS:
			L.msg("RESULT:: SUCCESS - Google Play Services is installed\n");
			break;
		default:
			L.msg("RESULT:: ERROR - Redirect to error page\n");
			break;
		}

		gmapFindPosInit();

		setClickListener(R.id.btnBack, true);
		setClickListener(R.id.btnRetarget, true);
		setClickListener(R.id.btnAction, true);
		setClickListener(R.id.subFunc1, true);
		setClickListener(R.id.subFunc3, true);

		edCity = (EditText) mActivity.findViewById(R.id.edCity);
		// A null key listener blocks keyboard input, so the city text changes only through the
		// chooser dialog.
		edCity.setKeyListener(null);

		edCity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showCityDialog();
				// Returning false lets the EditText still handle the touch normally after the
				// dialog is requested.
				return false;
			}
		});
		// Shows the county and district left in the shared dispatch info by an earlier confirm,
		// joined with no separator.
		edCity.setText(app.mTmp.mDispatchInfo1.mCounty + app.mTmp.mDispatchInfo1.mDist);

		TabCount.setIndispatchCnt(mActivity, app);
		TabCount.setOnCarCnt(mActivity, app);
		TabCount.setHistoryCnt(mActivity, app);

	}

	/**
	 * Chooses the initial camera point, starts location updates, prompts once for location
	 * settings, installs the result handler and kicks off the first address lookup.
	 */
	private void gmapFindPosInit() {
		/** Start Gmap **/
		savePoint = app.mTmp.mDispatchInfo1.savePoint;
		mLocManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		anyProvider = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// A failing provider query is swallowed so the screen still opens and falls back to
		// savePoint or the default point.
		try {
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);
			mCriteria.setAccuracy(Criteria.NO_REQUIREMENT);

			mCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

			Location gpsLocation = null;
			Location networkLocation = null;
			if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsLocation = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkLocation = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// if there are both values use the better one
			if (gpsLocation != null) {
				// With a GPS fix the helper chooses between the two fixes; otherwise the network
				// fix, if any, is used alone.
				mLoc = UiHelper.getBetterLocation(gpsLocation, networkLocation);
			} else if (networkLocation != null) {
				mLoc = networkLocation;
			}
		} catch (Exception e1) {
		}

		registListener();

		// isNetChecked makes the location-settings prompt appear at most once per app session,
		// even when the screen is opened again with providers still off.
		if (!anyProvider && !app.mTmpPayBean.isNetChecked) {
			app.mTmpPayBean.isNetChecked = true;
			JDialog.showDialog(mActivity, "提示訊息", "我們需要取用你的gps位置，才能進行地圖定位派車，請打開。", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			}, true, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int witch) {
					app.gmapRelocate = false;
					JDialog.cancelLoading();
					dialog.dismiss();
				}
			});
		}

		// Priority of the start point: a point saved in the dispatch info, then the current fix,
		// then GetDefaultLocation. savePoint is nulled after use so the first updateAddr performs
		// a real lookup.
		LatLng mPoint = null;
		if (mLoc == null) {
			if (savePoint != null) {
				mPoint = savePoint;
			}
		} else {
			mPoint = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
		}
		if (savePoint != null) {
			mPoint = savePoint;
			savePoint = null;
		}

		mapUiSettings();
		// Reaching the default point sets gmapRelocate, marking that no real position was
		// available.
		if (mPoint == null) {
			mPoint = GetDefaultLocation();
			lastCenterPoint = mPoint;
			app.gmapRelocate = true;
		} else {
			lastCenterPoint = mPoint;
		}

		// A stored zoom of 0 means none was saved, so the app-wide zoom level is used instead.
		mMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(mPoint, app.mTmp.mDispatchInfo1.saveZoomLevel == 0 ? app.saveZoomLevel
				: app.mTmp.mDispatchInfo1.saveZoomLevel));

		// Runs on the UI thread and receives cmd 1 from ReverseGeocodingThread, with status 1 when
		// an address was found and 0 otherwise.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String msgString = "";
				int cmd = msg.getData().getInt("cmd");
				switch (cmd) {
				case 1:
					try {
						curCenterPoint = mMapView.getCameraPosition().target;
						// If the map moved while the lookup was running, the result belongs to an
						// old point, so a new lookup for the current centre replaces it instead of
						// being displayed.
						if (savePoint != null && curCenterPoint != null && !samePoint(curCenterPoint, savePoint)) {
							updateAddr(curCenterPoint, mMapView);
							return;
						}
					} catch (Exception e) {
					}
					int status = msg.getData().getInt("status");
					if (status == 1) {
						// Example: saveAddr "A路10號" with saveComment "B" shows "A路10號(B)"; an
						// empty comment shows the address alone.
						msgString = saveComment.length() == 0 ? saveAddr : saveAddr + "(" + saveComment + ")";
						Log.i("OVERLAY", saveAddr);
						showInfo(msgString, true);
						btnAction.setVisibility(View.VISIBLE);
						try {
							mActivity.findViewById(R.id.bubble_solid).setVisibility(View.VISIBLE);
						} catch (Exception e1) {
						}
						try {
							mActivity.findViewById(R.id.bubble).setVisibility(View.INVISIBLE);
						} catch (Exception e1) {
						}
					} else {
						showInfo("請移動地圖, 讓圖標尖端對準上車地點", "(沒有找到地址)", false);
					}
					break;
				}
			}
		};
		if (mPoint != null) {
			showCenterCoordinate(mPoint);
			updateAddr(mPoint, mMapView);
		}
		
		// The position hint is shown only on the first entry while gmapReserveInit is set; later
		// entries hide it.
		if (app.gmapReserveInit) {
			showPosHelp(true);
			app.gmapReserveInit = false;
		} else {
			showPosHelp(false);
		}
		
		// Re-reads the target after moveCamera so the timer starts from the camera's real
		// position.
		lastCenterPoint = mMapView.getCameraPosition().target;
		schedulePanTimer();
	}

	public void showPosHelp(boolean on) {
		if (mPosHelpView == null) {
			mPosHelpView = mActivity.findViewById(R.id.tvPosHelp);
			if (mPosHelpView == null)
				return;
		}
		// INVISIBLE rather than GONE keeps the hint's space in the layout.
		if (on) {
			mPosHelpView.setVisibility(View.VISIBLE);
		} else {
			mPosHelpView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Allows only pan and zoom gestures; tilt, rotate and the built-in buttons stay off so the pin
	 * keeps pointing at the map centre.
	 */
	private void mapUiSettings() {
		boolean enable = true;
		UiSettings uiSettings = mMapView.getUiSettings();
		uiSettings.setZoomGesturesEnabled(enable);
		uiSettings.setScrollGesturesEnabled(enable);
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);

	}

	/**
	 * Cancels any pending timer and starts a new 500 ms one. When it fires it clears itself and,
	 * on the UI thread, reads the centre and calls updateAddr; lookup exceptions are swallowed
	 * there.
	 */
	private void schedulePanTimer() {
		curCenterPoint = mMapView.getCameraPosition().target;
		LatLng p = curCenterPoint;
		clearPanTimer();

		// A visible action button means an address is currently displayed, so the coordinate text
		// is not written over it.
		if (btnAction.getVisibility() != View.VISIBLE) {
			showCenterCoordinate(p);
		}
		L.msg("schedulePanTimer()\n");
		panEventDelayTimer = new Timer();
		panEventDelayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LatLng p = curCenterPoint;
				clearPanTimer();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							L.msg("timeup\n");
							curCenterPoint = mMapView.getCameraPosition().target;
							updateAddr(curCenterPoint, mMapView);
						} catch (Exception e) {
						}
					}
				});
				// Runs on the timer thread, right after the UI work is posted and possibly before
				// it executes.
				lastCenterPoint = p;
			}
		}, 500);
	}

	private void clearPanTimer() {
		if (panEventDelayTimer != null) {
			L.msg("clearPanTimer()" + panEventDelayTimer + "\n");

			try {
			panEventDelayTimer.cancel();
			} catch (Exception e) {
			}
			panEventDelayTimer = null;
		}
	}

	/**
	 * Requires a non-null mLoc; btnRetarget checks this before calling.
	 */
	private LatLng GetCurrentLocation() {
		return new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
	}

	private LatLng GetDefaultLocation() {
		return new LatLng(25.034727D, 121.521622D);
	}

	/**
	 * Compares coordinates truncated to six decimals. Example: 25.0347271 and 25.0347279 both
	 * become 25034727 and match, while 25.0347279 and 25.0347280 become 25034727 and 25034728 and
	 * do not.
	 */
	private boolean samePoint(LatLng p1, LatLng p2) {
		if ((int) (p1.longitude * 1E6) == (int) (p2.longitude * 1E6) && (int) (p1.latitude * 1E6) == (int) (p2.latitude * 1E6))
			return true;
		else
			return false;
	}

	/**
	 * Down cancels the pending lookup and switches to the hollow bubble; move keeps the coordinate
	 * text current; up, cancel and outside restart the debounce so the address is looked up once
	 * the finger lifts.
	 */
	private void gmapFindPosTouchHandler(MotionEvent ev) {
		int action = ev.getAction();
		boolean showCoor = false;
		if (action == MotionEvent.ACTION_DOWN) {
			showPosHelp(false);
		}
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			lastCenterPoint = mMapView.getCameraPosition().target;
			schedulePanTimer();
			break;
		case MotionEvent.ACTION_DOWN:
			clearPanTimer();
			lastCenterPoint = mMapView.getCameraPosition().target;
			try {
				mActivity.findViewById(R.id.bubble_solid).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			try {
				mActivity.findViewById(R.id.bubble).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			showCoor = true;
			break;

		case MotionEvent.ACTION_MOVE:
			showCoor = true;
			showPosHelp(false);
			break;
		}
		// Each down or move hides the action button, so a destination can be confirmed only after
		// a fresh lookup shows it again.
		if (showCoor) {
			btnAction.setVisibility(View.GONE);
			showCenterCoordinate(mMapView.getCameraPosition().target);
		}
	}

	@Override
	public void onKsDispatchTouch(MotionEvent ev) {
		gmapFindPosTouchHandler(ev);
	}

	/**
	 * Programmatic moves and flings also restart the debounce, not only direct touches.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		curCenterPoint = lastCenterPoint = position.target;
		schedulePanTimer();
	}

	/**
	 * Either reuses the cached address when p matches savePoint, or shows a pending label, hides
	 * the action button and starts a new background lookup that replaces any running one.
	 */
	private void updateAddr(LatLng p, GoogleMap mapView) {
		L.msg("updateAddr " + savePoint + "\n");

		if (savePoint == null || !samePoint(p, savePoint)) {
			tvPosition.setText("地址: [查詢中...]");

			btnAction.setVisibility(View.GONE);
			try {
				mActivity.findViewById(R.id.bubble_solid).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			try {
				mActivity.findViewById(R.id.bubble).setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}

			if (reverseGeocodingThread != null) {
				try {
					reverseGeocodingThread.stop();
				} catch (Exception e) {
				}
			}
			reverseGeocodingThread = new ReverseGeocodingThread(mHandler, p);
			reverseGeocodingThread.start();
		} else {
			// A cached empty address means the last lookup for this exact point found nothing, so
			// the not-found prompt is shown without querying again.
			if (saveAddr.length() == 0) {
				showInfo("請移動地圖, 讓圖標尖端對準上車地點", "沒有找到地址", false);
			} else {
				btnAction.setVisibility(View.VISIBLE);
				try {
					mActivity.findViewById(R.id.bubble_solid).setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				try {
					mActivity.findViewById(R.id.bubble).setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
				Log.i("OVERLAY", saveAddr);
				showInfo(saveAddr, true);
			}
		}

	}

	private ReverseGeocodingThread reverseGeocodingThread;

	/**
	 * Performs the HTTP lookup off the UI thread, stores saveAddr and savePoint, then posts cmd 1
	 * with a status to the handler it was given.
	 */
	private class ReverseGeocodingThread extends Thread {

		Handler mHandler;
		LatLng mPoint;

		ReverseGeocodingThread(Handler handle, LatLng p) {
			mHandler = handle;
			mPoint = p;
		}

		public void run() {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b;
				b = new Bundle();
				try {
					L.msg("lati " + mPoint.latitude + ", long " + mPoint.longitude + "\n");
					String add = emulatorGetAddress((int) (mPoint.latitude * 1E6), (int) (mPoint.longitude * 1E6));
					// savePoint is written before the message is sent, so the handler's samePoint
					// check compares against the point this address belongs to.
					saveAddr = add;
					savePoint = new LatLng(mPoint.latitude, mPoint.longitude);
					b.putInt("cmd", 1);
					if (add.length() > 0) {
						b.putInt("status", 1);
					} else {
						b.putInt("status", 0);
					}
					msg.setData(b);
					mHandler.sendMessage(msg);
				} catch (Exception ex) {
					b.putInt("cmd", 1);
					b.putInt("status", 0);
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when any entry of the types array equals any configured geocode type name in
	 * mGeocodeNames.mName.
	 */
	private boolean checkJSONArray(JSONArray ja) {
		int cnt = app.webService.mGeocodeNames.mName.length;
		for (int i = 0; i < cnt; i++) {
			if (checkJSONArray(ja, app.webService.mGeocodeNames.mName[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact string match; elements that cannot be read as strings are skipped through the caught
	 * exception.
	 */
	private boolean checkJSONArray(JSONArray ja, String v) {
		int cnt = ja.length();
		for (int i = 0; i < cnt; i++) {
			try {
				String t = ja.getString(i);
				if (t.compareTo(v) == 0) {
					return true;
				}
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * Reverse-geocodes one point via the Google Geocoding JSON API and builds a local-language
	 * address from the first result. It returns "" on HTTP errors, empty results, exceptions, any
	 * Latin or digit-led non-street component, or when no mName[1] component appears. County and
	 * district are stored as a side effect.
	 */
	private String emulatorGetAddress(int latitudeE6, int longitudeE6) {
		String add = "";
		String road = "";

		HttpClient httpClient = null;
		try {

			saveComment = "";
			// Changes the process-wide default locale, so lang becomes "zh_TW" and the API is
			// asked for names in that language.
			Locale.setDefault(Locale.TAIWAN);
			String lang = Locale.getDefault().toString();
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			httpClient = new DefaultHttpClient(httpParameters);
			// The E6 integers are scaled back for the query; e.g. 25034727 / 1E6 gives 25.034727.
			HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?sensor=false&language=" + lang + "&latlng="
					+ (latitudeE6 / 1E6) + "," + (longitudeE6 / 1E6));
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity resEntity = response.getEntity();

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpGet.abort();
				return "";
			}

			if (resEntity == null) {
				return "";
			}
			String resString = EntityUtils.toString(resEntity);
			JSONObject json = new JSONObject(resString);
			String status = json.getString("status");
			JSONArray results1 = json.getJSONArray("results");
			// Only the first result is used; an empty results array throws and ends in the catch,
			// giving "".
			JSONObject results = results1.getJSONObject(0);
			JSONArray ja = results.getJSONArray("address_components");

			boolean gotStreet = false, engAddr = false;

			for (int i = 0; i < ja.length(); i++) {
				JSONObject res = ja.getJSONObject(i);

				JSONArray ja2 = res.getJSONArray("types");
				// County and district come from any component whose types match mName[5], mName[4]
				// or mName[3], before the general filter below.
				if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[5])) {
					mCounty = res.getString("long_name");
				} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[4])) {
					mCounty = res.getString("long_name");
				} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[3])) {
					mDist = res.getString("long_name");
				}

				// Components with none of the configured types play no part in the address.
				if (!checkJSONArray(ja2))
					continue;
				if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[0])) {
					saveComment = res.getString("long_name");
					L.msg("establishment " + saveComment + "\n");
				} else if (checkJSONArray(ja2, app.webService.mGeocodeNames.mName[1])) {
					String x = res.getString("long_name");
					if (x.endsWith("號"))
						add = x;
					else
						add = x + "號";
					gotStreet = true;
				} else {
					// Other matching components are prepended, so the result is built from the
					// last component back to the first. Example: components "12", "R", "D" in that
					// order, with "12" matching mName[1], give "12號", then "R12號", then "DR12號".
					String name = res.getString("long_name");
					Character c = name.charAt(0);
					// A component starting with an ASCII letter or digit stops the loop and makes
					// the whole lookup return "".
					if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
						engAddr = true;
						break;
					}
					add = name + add;
					road = name + road;
				}
			}
			if (engAddr) {
				saveRoad = "";
				return "";
			}

			// Without an mName[1] component the address is discarded even if other parts were
			// collected.
			if (gotStreet) {
				saveRoad = road;
				return add;
			} else {
				saveRoad = "";
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return "";
	}

	private Handler mHandler = null;

	/**
	 * Prints the pin's coordinates with six decimals, e.g. [25.034727, 121.521622]; it does
	 * nothing once tvPosition is nulled.
	 */
	public void showCenterCoordinate(LatLng p) {
		if (tvPosition != null) {
			tvPosition.setText(String.format("圖標尖端座標:[%.06f, %.06f]", p.latitude, p.longitude));
		}
	}

	protected void showInfo(String info, boolean confirm) {
		L.msg("showInfo(info)\n");
		showInfo(info, null, confirm);
	}

	/**
	 * Only the title reaches the label; after viewSave or viewClose null tvPosition, the catch
	 * absorbs a late call.
	 */
	protected void showInfo(String title, String info, boolean confirm) {
		try {
			tvPosition.setText(title);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the map fragment with commitAllowingStateLoss so it works even after the activity
	 * saved its state, then stops location updates and drops references that viewActive will
	 * rebuild.
	 */
	@Override
	public void viewSave() {
		SupportMapFragment fragment = (SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.gmapReserve);
		if (fragment != null) {
			mActivity.getSupportFragmentManager().beginTransaction().
					remove(fragment).commitAllowingStateLoss();
		}
		unregistListener();
		mMapView = null;
		lastCenterPoint = null;
		curCenterPoint = null;
		tvPosition = null;
	}
	/**
	 * Does the same teardown as viewSave.
	 */
	@Override
	public void viewClose() {
		SupportMapFragment fragment = (SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.gmapReserve);
		if (fragment != null) {
			mActivity.getSupportFragmentManager().beginTransaction().
					remove(fragment).commitAllowingStateLoss();
		}
		unregistListener();
		mMapView = null;
		lastCenterPoint = null;
		curCenterPoint = null;
		tvPosition = null;
	}
	@Override
	public void onClick(View v) {
		// Uses a local app fetched from the current activity, not the field set in viewActive.
		FragmentActivity activity = mCtx.get();
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		switch (v.getId()) {
		case R.id.btnBack: {
			mStackHost.uiPop();
			break;
		}
		case R.id.btnDispatch: {
			mStackHost.uiPop();
			break;
		}
		case R.id.subFunc1:
			mStackHost.uiReplace(new DispatchReserveDestEntry(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.subFunc3:
			mStackHost.uiReplace(new DispatchReserveDesLoc(activity, mPrefs.get(), mStackHost));
			break;
		case R.id.btnRetarget: {
			try {
				// Clearing savePoint makes updateAddr run a fresh lookup even if the camera lands
				// on the cached point.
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
		}
		case R.id.btnAction: {
			// Copies the confirmed address, county, district and zoom into the shared dispatch
			// info and sets DESTYPE to 1 before popping back to the previous screen.
			app.mTmp.mDispatchInfo1.mDestination = saveAddr;
			// curCenterPoint must be set here; it is filled by schedulePanTimer and the handler.
			// The pin is the destination: the pickup's coordinates stay as they are.
			app.mTmp.mDispatchInfo1.savePoint = new LatLng(curCenterPoint.latitude, curCenterPoint.longitude);
			app.mTmp.mDispatchInfo1.DESTYPE = 1;
			app.mTmp.mDispatchInfo1.mCounty = mCounty;
			app.mTmp.mDispatchInfo1.mDist = mDist;
			// The zoom is saved so the next gmapFindPosInit opens at the same scale.
			app.mTmp.mDispatchInfo1.saveZoomLevel = mMapView.getCameraPosition().zoom;
			mStackHost.uiPop();
			break;
		}
		}
	}

	/**
	 * The activity must implement ITmcView, which owns the click wiring for these ids.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		Activity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}
	/**
	 * Reuses a still-open chooser by resetting its selection; otherwise it builds one whose
	 * dismiss listener applies the choice only when it was confirmed.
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
				public void onDismissListener(String city, String district, int cityPos, int districtPos, boolean confirm) {
					requestFocus(R.id.edCity);
					mDlgCity = null;
					if (confirm) {
						updateAddrCityDistrict(city, district, cityPos, districtPos);
					}
				}
			});
			mDlgCity.show();
			mDlgCity.setCurrentItem(mCurAddr.mCity, mCurAddr.mDistrict);
		}
	}

	/**
	 * Updates the city text and remembered indexes, then moves the map to the district's stored
	 * coordinate text. Example: "25.03, 121.52" loses its spaces and splits into 25.03 and 121.52.
	 * A bad index or unparsable text leaves the map where it was.
	 */
	private void updateAddrCityDistrict(String city, String district, int cityPos, int districtPos) {
		EditText edSetAddr = (EditText) mCtx.get().findViewById(R.id.edCity);
		edSetAddr.setText(city + district);

		mCurAddr.mCity = cityPos;
		mCurAddr.mDistrict = districtPos;

		try {
			String[] s = City.mCityLatLng[cityPos].mDistrictLatLng[districtPos].replaceAll(" ","").split(",");
			LatLng mPoint = new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
			// lastCenterPoint is set by hand, and updateAddr runs at once, so the address appears
			// without waiting for the pan timer.
			mMapView.moveCamera(CameraUpdateFactory.newLatLng(mPoint));
			lastCenterPoint = mPoint;
			updateAddr(mPoint, mMapView);
			showPosHelp(false);
		} catch (Exception e) {
		}
	}

	/**
	 * The activity must still be alive and contain a view with rscId.
	 */
	private final void requestFocus(int rscId) {
		Activity activity = mCtx.get();
		( activity.findViewById(rscId)).requestFocus();
	}
}
