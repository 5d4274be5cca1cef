/*
 * Shared network helpers. They define the status codes, hold the request URL, check connectivity,
 * map failures to user messages, and test whether a point lies inside the service areas from the
 * login reply.
 */
package com.obtetec.GetTaxi.ws;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.net.L;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class WsUtil {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NET_ERROR = 1;
	public static final int STATUS_WEB_ERROR = 2;
	public static final int STATUS_WEB_ERROR2 = 3;
	public static final int STATUS_JSON_ERROR = 4;
	public static final int STATUS_SVC_ERROR = 5;
	public static final int STATUS_ENCODING_ERROR = 6;
	/**
	 * Equals the highest code, so the valid statuses span 0 to 6.
	 */
	public static final int STATUS_ERROR_MAX = 6;
	
	
	/**
	 * Volatile so a URL set by setUrl on one thread is seen by request threads.
	 */
	public static volatile String mTaxiUrl = "http://www.taxi.example:8086/api/index.py"; 
	
	public static void setUrl(String url) {
		mTaxiUrl = url;
	}
	

	/*
	 * 增加連線狀態
	 */
	public static boolean connectivityAvailable(ConnectivityManager connMan) {
		L.msg("connectivityAvailable enter\n");
		boolean connected = false;
		// Returns false when there is no manager, no active network, the network is not available,
		// or the lookup throws.
		if(connMan != null){
			try{
				NetworkInfo netInfo = connMan.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()){
					connected = true;
				}
	
			} catch (Exception e) {
				L.msg("connectivityAvailable",e);
			}
		}
		return connected;
	}
	
	
	/*
	 * 要分析不同的例外情形, 將有不同的訊息適當回報給使用者看
	 */
	public static final String ErrorString(Exception e) {
		String errorMessage = e.getMessage();
		String errorString = errorMessage;
		L.msg("ERR " + e);
		
		try {
			// Rethrowing lets the catch clauses pick the message by exception type. Only a
			// SocketException whose message is exactly "Network unreachable" gets the
			// network-check text; other socket errors get the cannot-connect text.
			throw e;
		} catch (SocketException e0) {
			if("Network unreachable".equals(errorMessage))
				errorString = "請檢查WiFi或3G網路是否正常,\n或移動到收訊正常的地方再試";
			else
				errorString = "無法與服務器建立連線";
		} catch (UnknownHostException e1) {
			errorString = "請檢查WiFi或3G網路是否正常,\n或移動到收訊正常的地方再試";
		} catch (JSONException e1) {
			errorString = "系統忙碌, 請稍後再試, 或撥打叫車電話";
		} catch (Exception ee) {
			errorString = "目前無法取得資料，請檢查您的行動網路連線";
		}
		return errorString;
	}
	

	public static final String ErrorString(int status) {
		String errorMessage;
		// STATUS_NET_ERROR and STATUS_JSON_ERROR (4) get their own texts. Every other value,
		// including STATUS_OK, gets the same system-busy text.
		if(status == STATUS_NET_ERROR) {
			errorMessage = "請檢查WiFi或3G網路是否正常,\n或移動到收訊正常的地方再試";
		} else {
			if(status == 4) {
				errorMessage = "系統忙碌, 請稍後再試, 或撥打叫車電話";
			} else {
				if(status == 2) {
					errorMessage = "現在系統忙碌, 請稍後再試, 或撥打叫車電話";
				} else {
					if(status == 3) {
						errorMessage = "現在系統忙碌, 請稍後再試, 或撥打叫車電話";
					} else {
						errorMessage = "現在系統忙碌, 請稍後再試, 或撥打叫車電話";
					}
				}
			} 
		}
		return errorMessage;
	}

	public static boolean inServiceRange(WebService svc, LatLng mPoint) {
		// The four arrays describe boxes by index and are read up to long1.length.
		int[] long1 = svc.mLoginResp.mLong1;
		int[] long2 = svc.mLoginResp.mLong2;
		int[] lati1 = svc.mLoginResp.mLati1;
		int[] lati2 = svc.mLoginResp.mLati2;
		int i;
		int N = long1.length;
		// With no boxes configured, every point counts as in range.
		if(N == 0)
			return true;
		
		boolean fIn = false;
		
		// Degrees become micro-degrees by truncation. For example, 121.5 becomes 121500000.
		int lng = (int) (mPoint.longitude*1E6);
		int lat = (int) (mPoint.latitude*1E6); 
		for(i=0; i<N; i++) {
			// Box bounds are inclusive. The first box that contains the point ends the search.
			if(lng < long1[i])
				continue;
			if(lng > long2[i])
				continue;
			if(lat < lati1[i])
				continue;
			if(lat > lati2[i])
				continue;
			fIn = true;
			break;
		}
		return fIn;
	}
}
