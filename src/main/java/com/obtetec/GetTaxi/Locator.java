/*
 * Shows a list of nearby places around app.savePoint so the user can pick one as a pickup point.
 * viewActive reuses the list cached in app.mTmp when the cached query point equals savePoint;
 * otherwise the googleplaces task fetches a Google Places search with makeCall and filters it with
 * parseGoogleParse before filling the ListView. Rows and venuesList share one order, so a tapped
 * row's position maps to its place, whose name, vicinity and coordinates go into app.mTmp before
 * DispatchLocator is pushed. With no savePoint, or on network failure, quota exhaustion or an
 * exception, the screen pops itself.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetec.GetTaxi.Adapter.LocatorItemAdapter;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen driven by the stack host: viewActive builds it, while viewSave and viewClose drop the
 * references it held.
 */
public class Locator extends CommonUI {

	/**
	 * Weak references keep this screen from holding the activity and preferences; mActivity is a
	 * strong copy taken in viewActive and cleared in viewSave and viewClose.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private FragmentActivity mActivity;
	private String GOOGLE_KEY;
	private ArrayList<GooglePlace> venuesList;
	private TaxiApp app;
	/**
	 * Only parseGoogleParse sets this, to true, and this class never sets it back to false;
	 * onPostExecute reads it to show the quota dialog.
	 */
	private boolean isOVER_QUERY_LIMIT = false;
	private Drawable mListDiv;

	public Locator(FragmentActivity ctx, SharedPreferences pref,
			IStackHost parent) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = parent;
		GOOGLE_KEY = mCtx.get().getResources()
				.getString(R.string.google_map_v2_key);
	}

	/**
	 * The host activity must implement ITmcView, or this cast throws ClassCastException.
	 */
	private final void setClickListener(int rscId, boolean onOff) {
		Activity activity = mCtx.get();
		((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
	}

	@Override
	public void viewActive(int subId) {

		mActivity = mCtx.get();
		app = (TaxiApp) mActivity.getApplicationContext();
		View view = Layoutset.Locator(mActivity);
		mActivity.setContentView(view);

		setClickListener(R.id.btnBack, true);

		// The cache is used only on exact double equality; e.g. a cached query at 25.0330,121.5654
		// with savePoint at 25.0331,121.5654 triggers a new network fetch.
		if(app.savePoint!=null)
		{
			if(app.mTmp.mGooglePlaceQueryLat == app.savePoint.latitude && app.mTmp.mGooglePlaceQueryLng == app.savePoint.longitude)
			{
				venuesList = app.mTmp.venuesList;
				// Each row map uses the keys name, vicinity, lat and lng, which the click listener
				// reads back by row position.
				list = new ArrayList<HashMap<String, String>>();
				
				for (int i = 0; i < venuesList.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", venuesList.get(i).getName());
					map.put("vicinity", venuesList.get(i).getVicinity());
					
					map.put("lat", venuesList.get(i).getLat());
					map.put("lng", venuesList.get(i).getLng());
					list.add(map);
				}
				
				LocatorItemAdapter mItemAdapter = new LocatorItemAdapter(mActivity, R.layout.locator_row, list,
						R.drawable.form_login_id_bg, venuesList.size());
				ListView lv = UiHelper.initListView(mActivity, null,
						mListDiv, mItemAdapter);
				lv.setOnItemClickListener(onItemClickListener);
			}
			else
			{
				// The loading dialog stays up until onPostExecute cancels it.
				JDialog.showLoading(mActivity, "請稍等....");
				new googleplaces().execute();
			}
		}
		else
		{
			// Without a saved point there is nothing to search around, so the screen closes at
			// once.
			mStackHost.uiPop();
		}

		TabCount.setIndispatchCnt(mActivity, app);
		TabCount.setOnCarCnt(mActivity, app);
		TabCount.setHistoryCnt(mActivity, app);
	}

	////////////////////
	// googleplaces creator
	private class googleplaces extends AsyncTask<Void, Void, Void> {
		String temp;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The query centres on savePoint, filters by the URL-encoded type string from
			// R.string.locator, ranks results by distance and asks for Traditional Chinese text;
			// it runs off the UI thread but reads app and mActivity.
			temp = makeCall("https://maps.googleapis.com/maps/api/place/search/json?&"
					+ "location=" + app.savePoint.latitude + "," + app.savePoint.longitude + "&type="
					+ URLEncoder.encode(mActivity.getString(R.string.locator)) + "&rankby=distance&" + "sensor=true&key="
					+ mActivity.getString(R.string.google_map_v2_key) + "&language=zh_tw");
			// The query point becomes the cache key once a reply arrives, even when the reply
			// yields no places.
			if (temp.length() > 0) {
				app.mTmp.mGooglePlaceQueryLat = app.savePoint.latitude;
				app.mTmp.mGooglePlaceQueryLng = app.savePoint.longitude;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// makeCall never returns null, only an empty string on failure, which skips this
				// branch.
				if (temp != null && temp.length() > 0) {
					// The parsed list is stored in app.mTmp alongside the query point set in
					// doInBackground, so a later visit with the same point skips the network.
					app.mTmp.venuesList = parseGoogleParse(temp);
					venuesList = app.mTmp.venuesList;
					list = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < venuesList.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", venuesList.get(i).getName());
						map.put("vicinity", venuesList.get(i).getVicinity());
					
						map.put("lat", venuesList.get(i).getLat());
						map.put("lng", venuesList.get(i).getLng());
						list.add(map);
					}

					LocatorItemAdapter mItemAdapter = new LocatorItemAdapter(mActivity, R.layout.locator_row, list,
							R.drawable.form_login_id_bg, venuesList.size());
					ListView lv = UiHelper.initListView(mActivity, null, mListDiv, mItemAdapter);
					lv.setOnItemClickListener(onItemClickListener);
				}
				// Loading is cancelled on every path that gets here, before any error dialog
				// appears.
				JDialog.cancelLoading();
				
				if (temp == null || temp.length() == 0)
				{
					JDialog.showDialog(mActivity, "提示訊息", "網路連線失敗，請稍後再試!", "確認", "", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mStackHost.uiPop();
						}
					}, false, null, -1);
				}
				
				// An OVER_QUERY_LIMIT reply is still non-empty text, so it passes the checks above
				// and is parsed; this dialog then closes the screen when confirmed.
				if(isOVER_QUERY_LIMIT)
				{
					JDialog.showDialog(mActivity, "提示訊息", "你的[附近地標叫車]使用額度已經超過限額，請使用其他方式叫車!", "確認", "", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mStackHost.uiPop();
						}
					}, false, null, -1);
					
				}
				
			} catch (Exception e) {
				// Any exception while parsing or building the list closes the screen instead of
				// leaving the loading state.
				mStackHost.uiPop();
			}

		}

	}

	////////////////////
	// performs an HTTP GET and returns the response body as text
	public static String makeCall(String url) {
		// string buffers the url
		StringBuffer buffer_string = new StringBuffer(url);
		// Starting empty means any failure returns an empty string, which onPostExecute treats as
		// a network failure.
		String replyString = "";

		// instanciate an HttpClient
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(buffer_string.toString());

		try {
			HttpResponse response = httpclient.execute(httpget);
			InputStream is = response.getEntity().getContent();

			// buffer input stream the result
			BufferedInputStream bis = new BufferedInputStream(is);
			// 20 is only the initial capacity; the buffer grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;
			// Reads one byte at a time through the buffered stream until end of stream.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// the result as a string is ready for parsing
			replyString = new String(baf.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// trim the whitespaces
		return replyString.trim();
	}

	////////////////////
	// Used to parse the google places search
	private ArrayList<GooglePlace> parseGoogleParse(final String response) {

		// Places are kept only if they have both a name and a vicinity that survives the filters
		// and trimming below; e.g. "忠孝東路一段, 台北市" becomes "忠孝東路一段".
		ArrayList<GooglePlace> temp = new ArrayList<GooglePlace>();
		try {

			// make an jsonObject in order to parse the response
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if(status.equals("OVER_QUERY_LIMIT"))
			{
				// Parsing still continues after the quota status; the flag only makes
				// onPostExecute show the quota dialog.
				isOVER_QUERY_LIMIT = true;
			}
			
			if (jsonObject.has("results")) {
				JSONArray jsonArray = jsonObject.getJSONArray("results");

				for (int i = 0; i < jsonArray.length(); i++) {
					GooglePlace poi = new GooglePlace();
					if (jsonArray.getJSONObject(i).has("name")
							&& jsonArray.getJSONObject(i).has("vicinity")) {
						String vicinity = jsonArray.getJSONObject(i).optString(
								"vicinity", "").trim();
						
						if (vicinity.indexOf("Taiwan") != -1)	// ignore "Taiwan"
							continue;
						if (vicinity.length() <= 0)	// ignore empty
							continue;
						if (chckNumOrEng(vicinity))	// ignore ones starting with a letter or digit
							continue;
						if (vicinity.indexOf("地號") != -1)	// ignore 地號
							continue;
						// Only the text before the first comma is kept.
						if(vicinity.indexOf(",") != -1)
							vicinity = vicinity.split(",")[0];
						// replaceAll treats mCounty and mDist as regular expressions, and removes
						// every occurrence, not just the first.
						if(vicinity.indexOf(app.mTmp.mCounty) != -1)
							vicinity = vicinity.replaceAll(app.mTmp.mCounty, "");
						if(vicinity.indexOf(app.mTmp.mDist) != -1)
							vicinity = vicinity.replaceAll(app.mTmp.mDist, "");
						// A vicinity that was only the county or district text ends up empty, so
						// that place is dropped.
						if(vicinity.length() != 0)
						{
							poi.setName(jsonArray.getJSONObject(i).optString("name"));
							JSONObject location = jsonArray.getJSONObject(i)
									.getJSONObject("geometry").getJSONObject("location");
							poi.setLat(location.getString("lat"));
							poi.setLng(location.getString("lng"));
							poi.setVicinity(vicinity);
	
							temp.add(poi);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error discards the whole list, including places already added, so the
			// screen shows no rows.
			temp = new ArrayList<GooglePlace>();
		}

		return temp;
	}

	/**
	 * Tests only the first character: "5F 中山路" returns true and "中山路" returns false; the caller
	 * checks for empty input first, since substring would throw on it.
	 */
	private boolean chckNumOrEng(String chkStr)
	{
		String droipStr;
		droipStr = chkStr.substring(0, 1);
		
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");  
        return pattern.matcher(droipStr).matches();  
	}
	
	////////////////////
	// Google place modelview

	public static class GooglePlace {

		private String name;
		private String vicinity;
		private String lat;
		private String lng;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getVicinity() {
			return vicinity;
		}

		public void setVicinity(String vicinity) {
			this.vicinity = vicinity;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}
	}


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Vicinity is split on the comma again; values from parseGoogleParse already had this
			// done.
			String tempString = (String)list.get(position).get("vicinity");
			if(tempString.indexOf(",") != -1)
				tempString = tempString.split(",")[0];
			
			// The choice reaches the next screen only through these app.mTmp fields, which must be
			// set before the push.
			app.mTmp.mLocName = (String) list.get(position).get("name");
			app.mTmp.mGooglePlaceResult = tempString;
			app.mTmp.mGooglePlaceLat = (String) list.get(position).get("lat");
			app.mTmp.mGooglePlaceLng = (String) list.get(position).get("lng");

			mStackHost.uiPush(new DispatchLocator(mActivity, mPrefs.get(), mStackHost));
		}    
	};

	/**
	 * Rebuilt by viewActive or onPostExecute, and read by the click listener by position.
	 */
	private List<HashMap<String, String>> list;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mStackHost.uiPop();
			break;

		default:
			break;
		}
	}

	@Override
	public void viewSave() {
		
		// Drops the activity, app and list references so a saved screen does not hold them.
		GOOGLE_KEY = null;
		venuesList = null;
		mActivity = null;
		app = null;
		mListDiv = null;
		list = null;
	}

	@Override
	public void viewClose() {
		
		// Same cleanup as viewSave, for when the screen leaves the stack.
		GOOGLE_KEY = null;
		venuesList = null;
		mActivity = null;
		app = null;
		mListDiv = null;
		list = null;
	}
}
