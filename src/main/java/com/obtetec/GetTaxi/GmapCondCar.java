/*
 * Shows a map of nearby taxis for the current dispatch and refreshes it on a timer. viewActive
 * builds the layout and gets the map from its fragment. It creates the marker icons and sends a
 * "ciz" query through TaxiService, using the address and coordinates in app.mTmp.mDispatchInfo.
 * The reply comes back through evtIntent, which reads the result fields that app.webService holds.
 * If there is no error, it redraws the legend and markers from mPersonPos and mTaxiPos and
 * schedules the next query. viewSave and viewClose cancel any pending query, remove the map
 * fragment and drop their references.
 */
package com.obtetec.GetTaxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.ws.PersonPos;
import com.obtetec.GetTaxi.ws.TaskApiGetCondCar;
import com.obtetec.GetTaxi.ws.TaxiPos;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GmapCondCar extends CommonUI 
{
	/**
	 * Icon resources indexed by TaxiPos.mLevel; updateGetCondCar skips levels above 2, which keeps
	 * the index within these three entries.
	 */
	private final int[] mTaxiRsc =
		{
			R.drawable.taxi_orange_block,
			R.drawable.taxi_gray_block,
			R.drawable.taxi_green_block
		};

    private float zoomLevel;

	private DispatchInfo dispatchInfo;
	
    /**
     * Weak references, so this view does not hold the activity alive; each method calls mCtx.get()
     * again instead of keeping a strong copy between calls.
     */
    private WeakReference<FragmentActivity> mCtx;
    private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	
	/**
	 * Replaced by a new Handler on each scheduled refresh; viewSave uses it to cancel the pending
	 * runnable and then sets it to null.
	 */
	private Handler handler = null;
	
	private FragmentActivity activity;
	
	private TaxiApp app;
	
	private GoogleMap mMapView;
	
	private BitmapDescriptor mPersonBd;
	
	private BitmapDescriptor [] mTaxiBd;
	
	/**
	 * Holds the person marker first, then one marker per drawn taxi, so the next redraw can remove
	 * them all.
	 */
	private List<Marker> mTaxiList;
	
	private LatLngBounds.Builder bounds;
	private LatLngBounds.Builder builder;
	private LatLng centerPoint;
	private LatLng lastCenterPoint;  

	private GmapCars mGmapCars = null;

	private SharedPreferences  busSetting;
	
	public GmapCondCar(FragmentActivity ctx, SharedPreferences pref, IStackHost stack)
	{
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
	}

	/**
	 * Casts the activity to ITmcView, so the host activity must implement that interface or the
	 * cast throws.
	 */
	private final void setClickListener(int rscId, boolean onOff)
	{
    	activity = mCtx.get();
    	((ITmcView)activity).evtTmcViewSetClickListener(rscId, onOff);
	}
	
	@Override
	public void onClick(View view)
	{
		app = (TaxiApp)mCtx.get().getApplicationContext();
    	activity = mCtx.get();
		switch(view.getId())
		{
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		default: 		
			break;
		}		
	}

	@Override
	public void viewActive(int subId) 
	{	
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext();
		
		dispatchInfo = app.mTmp.mDispatchInfo;
		
		View v = Layoutset.setGmapCondCar(activity);
		activity.setContentView(v);
		
		setClickListener(R.id.btnBack, true);

		// getMap may return null, for example when map services are unavailable; in that case the
		// view is popped before any query is sent.
		mMapView = ((KsSupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gmapCondCar)).getMap();
		if (mMapView == null)
		{
			mStackHost.uiPop();
			return;
		}
		mapUiSettings();		
		// initial camera position
		mMapView.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(Double.parseDouble("25.056251"), Double.parseDouble("121.535876")), Float.parseFloat("10")));
		
		// Built in the same order as mTaxiRsc, so mTaxiBd[level] is the icon for that level.
		mTaxiBd = new BitmapDescriptor[ mTaxiRsc.length ];
		for (int i=0; i<mTaxiRsc.length; i++)
			mTaxiBd[i] = BitmapDescriptorFactory.fromResource(mTaxiRsc[i]);
		
		mPersonBd = BitmapDescriptorFactory.fromResource(R.drawable.bubble_solid);
		
		mTaxiList = new ArrayList<Marker>();
				
		if (mGmapCars == null)
			mGmapCars = new GmapCars();
		
		// Sends the first query; the answer arrives later and asynchronously through evtIntent.
		doGetCIZ(dispatchInfo);

        TabCount.setIndispatchCnt(activity,app);
        TabCount.setOnCarCnt(activity,app);
        TabCount.setHistoryCnt(activity,app);
        
		// This runs only after the query is sent and the tab counters are set. A null map
		// pops the view earlier, before any request is sent.
		if (mMapView == null)
			mStackHost.uiPop();
	}

	/**
	 * An empty address is replaced with a fixed default before serializing, which also changes the
	 * shared dispatchInfo object. If building the JSON throws, the bundle is sent without
	 * "jsonParam", but the command is still dispatched.
	 */
	private void doGetCIZ(DispatchInfo dispatchInfo)
	{
		Bundle b = new Bundle();
		String jsonParam = null;
		
		if (dispatchInfo.mAddress.length() == 0)
			dispatchInfo.mAddress = "台東縣長濱鄉長濱9號";
		try
		{
			jsonParam = TaskApiGetCondCar.paramToJsonString( app.webService, dispatchInfo.mAddress, dispatchInfo.mLongitude, dispatchInfo.mLatitude, app.mEnterpriseId);
		}
		catch (Exception e)
		{
		}
		
		if(jsonParam != null){
			b.putString("jsonParam", jsonParam);
		}	
		// "ciz" is the same command name that evtIntent compares against "_cmd" to route the reply
		// back here.
		TaxiService.tagCommand(b, "request", "ciz");
		TaxiService.actionCommand(activity, b);		
	}
	
	/**
	 * Only "ciz" replies are handled here; this method returns false in every case.
	 */
	@Override
	public boolean evtIntent(Intent intent, boolean b)
	{		
		Bundle bundle = intent.getExtras(); 
		if (bundle != null)
		{
			if(bundle.getString("_cmd").equals("ciz")){
			getCondCarHandler(bundle);
		}			
		}
		
		return false;
	}

	/**
	 * The outcome is chosen from app.webService.mLastError, not from the bundle values read below.
	 * Error 5 shows the service's own description when mLastSvcCode is 199 and a generic message
	 * otherwise. Any other nonzero error shows the generic message. Zero redraws the legend and
	 * the map.
	 */
	private void getCondCarHandler(Bundle b)
	{
		int 	apiCmd 		= b.getInt("apiStatus");
		String	respStr 	= b.getString("respStr");
		String	errStr 	= b.getString("errStr");
		
		if (app.webService.mLastError == 5)
		{
			String s = "暫時無法提供服務, 請稍候再試";
			if (app.webService.mLastSvcCode == 199)
			{
				s = app.webService.mCmdError.mDescription;
			}
			JDialog.showMessage(activity, "提示訊息", s);			
		}
		else if (app.webService.mLastError != 0)
		{
			JDialog.showMessage(activity, "提示訊息", "暫時無法提供服務, 請稍候再試");
		}
		else
		{		
			updateConditionLegendAndTitle();
			updateGetCondCar();
		}
	}
	
	/**
	 * Shows at most three legend slots: cnt is min(txt.length, 3). For a legend {"A", "", "B"},
	 * slots 0 and 2 are shown with their text, slot 1 is hidden, and the container is visible. If
	 * every entry is empty, the whole legends container is hidden. Any exception, such as a null
	 * mPersonPos, is only printed.
	 */
	private void updateConditionLegendAndTitle()
	{
		try
		{
    		app = (TaxiApp)activity.getApplicationContext();
    		
    		String[] txt = app.webService.mPersonPos.mLegend;
    		int[] iconv =
    			{
    			R.id.leg_icon0,
    			R.id.leg_icon1,
    			R.id.leg_icon2,
    			};
    		int[] txtv =
    			{
    			R.id.leg_txt0,
    			R.id.leg_txt1,
    			R.id.leg_txt2,
    			};
    		boolean b = false;
    		boolean vb = false;
    		int cnt = txt.length;
    		if (cnt > txtv.length)
    			cnt = txtv.length;     		
    		for (int i=0; i<cnt; i++)
    		{
    			b = ((txt[i].length() > 0) ? true : false);
    			ImageView iv = (ImageView)activity.findViewById(iconv[i]);
    			TextView tv = (TextView)activity.findViewById(txtv[i]);
    			iv.setVisibility((b == true)? View.VISIBLE : View.GONE);
    			tv.setVisibility((b == true)? View.VISIBLE : View.GONE);
    			if (b == true)
    			{
    				tv.setText(txt[i]);
    				vb = true;
    			}
    		}
    		activity.findViewById(R.id.legends).setVisibility((vb == true)? View.VISIBLE : View.GONE);    		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Old markers are removed and the map is cleared before redrawing. The person marker uses
	 * mAddrY as latitude and mAddrX as longitude. The camera bounds include only taxi positions.
	 * If mTaxiPos is null, the camera is not moved and no further refresh is scheduled.
	 */
	private void updateGetCondCar()
	{
		try
		{
	        app = (TaxiApp)activity.getApplicationContext();
			
			removeMarker(mTaxiList);
			mMapView.clear();
			mTaxiList.clear();
			
			bounds = null;
						
			int cnt;
			if (app.webService.mPersonPos != null)
			{
				PersonPos p = app.webService.mPersonPos;				
				Marker personMk = mMapView.addMarker(new MarkerOptions().title("你").position(new LatLng(p.mAddrY,p.mAddrX)).icon(mPersonBd));
				mTaxiList.add( personMk );	
				if (app.webService.mTaxiPos != null)
				{
					cnt = app.webService.mTaxiPos.length;
					bounds = new LatLngBounds.Builder();
					// If no taxi is drawn (an empty array or all levels above 2), bounds.build()
					// throws. The catch prints it, and no refresh is scheduled.
					for (int i=0; i<cnt; i++)
					{
						TaxiPos t = app.webService.mTaxiPos[i];
						if (t.mLevel > 2)
							continue;
						Marker taxiMk = mMapView.addMarker(new MarkerOptions().title(t.mCarGroup).snippet(t.mMid).position(new LatLng(t.mCarY, t.mCarX)).icon(mTaxiBd[t.mLevel]));
						mTaxiList.add(taxiMk);						
						bounds.include(new LatLng(t.mCarY, t.mCarX));
					}
					// Fits every drawn taxi on screen with 50 px of padding.
					mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
					// Each successful draw posts exactly one follow-up query, so the refreshes
					// form a chain: reply, draw, wait, query.
					schedulePanTimer();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void removeMarker(List<Marker> mTaxiList)
	{
		for (int i=0; i<mTaxiList.size(); i++)
			mTaxiList.get(i).remove();
	}

	/**
	 * Re-sends the query with whatever dispatchInfo holds when it runs, which is why teardown must
	 * cancel it before nulling that field.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			doGetCIZ(dispatchInfo);
		}
	};
	
	/**
	 * The delay is mPersonPos.mDur seconds; for example, 30 gives postDelayed(runnable, 30000),
	 * and 0 runs the query on the next loop pass. new Handler() binds to the calling thread's
	 * Looper.
	 */
	private void schedulePanTimer()
	{
		activity = mCtx.get();
    	app = (TaxiApp)activity.getApplicationContext();
		int dur = app.webService.mPersonPos.mDur;		
		handler = new Handler();
		handler.postDelayed(runnable, dur * 1000);		
	}
	
	/**
	 * Takes the min and max latitude and longitude over mTaxiList, including the person marker. It
	 * then moves the camera to a box reaching 1.3 spans out from the center on each side, with no
	 * padding. For example, longitudes 121.50 and 121.60 give a span of 0.10, a width of 0.13 and
	 * a center of 121.55, so the box runs from 121.42 to 121.68. It stores the resulting zoom and
	 * returns the center.
	 */
	private LatLng boundCondOverlays()
	{
		double lat0 = Double.MAX_VALUE, lat1 = Double.MIN_VALUE, lon0 = Double.MAX_VALUE, lon1 = Double.MIN_VALUE;
		double lat, lon;
		double width, height, centerX, centerY;
		for (Marker item: mTaxiList)
	    {
			LatLng lp = item.getPosition();
			lat = lp.latitude; lon = lp.longitude;
			L.msg("taxi: lat " + lat + ", lon " + lon + "\n");
			lat1 = Math.max(lat, lat1);
			lat0 = Math.min(lat, lat0);
			lon1 = Math.max(lon, lon1);
			lon0 = Math.min(lon, lon0);
	    }

		L.msg("lat0 " + lat0 + ", lon0 " + lon0 + "\n");
		L.msg("lat1 " + lat1 + ", lon1 " + lon1 + "\n");
		L.msg(" x " + ((lon1 + lon0)/2) + ",  y " + ((lat1 + lat0)/2) + "\n");
		
		final double gap = 1.3;
		width = (lon1 - lon0) * gap;
		height = (lat1 - lat0) * gap; 
		centerX = (lon1 + lon0)/2;
		centerY = (lat1 + lat0)/2;
   
 		builder = new LatLngBounds.Builder();	
		builder.include( new LatLng(centerY - height, centerX - width) );
		builder.include( new LatLng(centerY + height, centerX + width) );		
				
		mMapView.moveCamera(CameraUpdateFactory.newLatLngBounds(
				new LatLngBounds( 
					new LatLng(centerY - height, centerX - width),
					new LatLng(centerY + height, centerX + width)), 0));

		// update zoomLevel
		zoomLevel = mMapView.getCameraPosition().zoom;

		// get centerPoint
		centerPoint = new LatLng(centerY, centerX);
		
		return centerPoint;
	}	
	
	/**
	 * Only zoom and pan gestures stay enabled; tilt, rotate and every on-map control are turned
	 * off.
	 */
	private void mapUiSettings()
	{
		UiSettings uiSettings = mMapView.getUiSettings();
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setScrollGesturesEnabled(true);
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setZoomControlsEnabled(false);		
	}
	
	/**
	 * The pending refresh is cancelled first so the runnable cannot call doGetCIZ after
	 * dispatchInfo and app are set to null. commitAllowingStateLoss lets the fragment removal go
	 * ahead even after the activity has saved its state, where commit would throw.
	 */
	@Override
	public void viewSave()
	{
		activity = mCtx.get();
		if(handler != null)
			handler.removeCallbacks(runnable);
		handler = null;
		
		SupportMapFragment fragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.gmapCondCar);
		if (fragment != null )
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		
		if (mMapView != null)
			mMapView.clear();
		mMapView = null;
		mTaxiList = null;
		mPersonBd = null;
		mTaxiBd = null;
		mGmapCars = null;
		builder = null;
		lastCenterPoint = null;
		busSetting = null;
		dispatchInfo = null;
		bounds = null;
		activity = null;
		app = null;
	}
	
	/**
	 * Same teardown as viewSave, except the handler field is left set after its callbacks are
	 * removed.
	 */
	@Override
	public void viewClose()
	{
		activity = mCtx.get();
		if(handler != null)
			handler.removeCallbacks(runnable);
		
		SupportMapFragment fragment = (SupportMapFragment)activity.getSupportFragmentManager().findFragmentById(R.id.gmapCondCar);
		if (fragment != null )
			activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		
		if (mMapView != null)
			mMapView.clear();
		mMapView = null;
		mTaxiList = null;
		mPersonBd = null;
		mTaxiBd = null;
		mGmapCars = null;
		builder = null;
		lastCenterPoint = null;
		busSetting = null;
		dispatchInfo = null;
		bounds = null;
		activity = null;
		app = null;
	}
}
