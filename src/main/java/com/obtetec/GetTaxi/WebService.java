/*
 * Sends JSON-encoded commands to the taxi web service and keeps each parsed reply in a public
 * field for the caller to read afterwards. Each command method builds a JSON object from the
 * common identity fields and its own arguments, then sendCommand posts it as the form field "json"
 * to a base URL plus a service path. sendCommand first tries the last URL that worked, then
 * searches TaxiApp.url0, and leaves its outcome in mLastError, mResStr, mJson and the exception
 * fields. setContext must run before any command, because the commands read mCtx.mDevString and
 * sendCommand checks connectivity through mConnMan.
 */
package com.obtetec.GetTaxi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.Business1;
import com.obtetec.GetTaxi.ws.AreaList;
import com.obtetec.GetTaxi.ws.BannerList;
import com.obtetec.GetTaxi.ws.Bonus;
import com.obtetec.GetTaxi.ws.BonusMenu;
import com.obtetec.GetTaxi.ws.CmdError;
import com.obtetec.GetTaxi.ws.CmdOk;
import com.obtetec.GetTaxi.ws.DispatchResp;
import com.obtetec.GetTaxi.ws.EditResp;
import com.obtetec.GetTaxi.ws.GeocodeNames;
import com.obtetec.GetTaxi.ws.GetCar2Resp;
import com.obtetec.GetTaxi.ws.GetCarResp;
import com.obtetec.GetTaxi.ws.GetCarlistResp;
import com.obtetec.GetTaxi.ws.GetFareOfRideResp;
import com.obtetec.GetTaxi.ws.GetLatestCarNoResp;
import com.obtetec.GetTaxi.ws.GetOpenCouponResp;
import com.obtetec.GetTaxi.ws.GetPayDetail;
import com.obtetec.GetTaxi.ws.GetQryCouponResp;
import com.obtetec.GetTaxi.ws.GetQryCreditLog;
import com.obtetec.GetTaxi.ws.GetRideStatResp;
import com.obtetec.GetTaxi.ws.GetRidecepResp;
import com.obtetec.GetTaxi.ws.GetUseCouponResp;
import com.obtetec.GetTaxi.ws.LoginResp;
import com.obtetec.GetTaxi.ws.NfcResp;
import com.obtetec.GetTaxi.ws.ParamResp;
import com.obtetec.GetTaxi.ws.PersonPos;
import com.obtetec.GetTaxi.ws.QueryResp;
import com.obtetec.GetTaxi.ws.SurveyResp;
import com.obtetec.GetTaxi.ws.TaxiPos;
import com.obtetec.GetTaxi.ws.UserOption;
import com.obtetec.GetTaxi.ws.WsUtil;
import com.obtetec.net.L;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WebService {
	private static final String TAG = "WS";
	/**
	 * Server-side error code from the last reply whose status was not "OK", or -1 when the status
	 * field could not be read.
	 */
	public int mLastSvcCode;
	public CmdError  mCmdError;
	public CmdOk     mCmdOk;
	public QueryResp[] mQueryResp;
	public GetCarResp
	                 mGetCarResp;
	public GetCarlistResp mGetCarlistResp;
	public DispatchResp mDispatchResp;
	public GetRidecepResp  mGetRidecep;
	public GetRideStatResp mGetRideStat;
	public GetUseCouponResp mGetCouponUse;
	public GetOpenCouponResp mGetCouponActivate;
	public GetQryCouponResp   mGetCouponQuery;
	public String mDevString;
	public String mUuid;
	
	public String mPhone;
	public String mPws;
	public String mGroup;
	public String callincom;
	
	/**
	 * Outcome of the last sendCommand: 0 success, 1 no connectivity or send failure, 2 HTTP status
	 * other than 200, 3 reply without a body, 4 body is not JSON, 5 status missing or not "OK".
	 */
	public int mLastError=0;
	public EditResp mEditResp=null;
	public EditResp mEditResp002=null;		
	public EditResp mEditResp006=null;
	public LoginResp mLoginResp=null;
	public LoginResp mLoginResp002=null;
	public LoginResp mLoginResp006=null;
	public Business[] mBusiness=null;
	public Business1[] mBusiness1=null;
	public SurveyResp mSurveyResp=null;
	public GetCar2Resp mGetCar2Resp=null;
	public GeocodeNames mGeocodeNames=null;
	public GetFareOfRideResp mGetFareOfRideResp = null;
	public GetLatestCarNoResp mGetLatestCarNoResp = null;
	public ParamResp mParamResp = null;
	public GetQryCreditLog mGetQryCreditLog;
	public NfcResp mNfcResp = null;
	public GetPayDetail mGetPayDetail;
	public PersonPos mPersonPos = null;
	public TaxiPos[] mTaxiPos = null;
	public UserOption mUserOption = null;
	public AreaList mAreaList = null;
	public BannerList mBannerList = null;
	public Bonus mBonus = null;
	public BonusMenu mBonusMenu = null;
			
	public TaxiApp mCtx;
	
	/**
	 * Holds the exception that stopped the last request; it is preset before the connectivity
	 * check and cleared only once a post succeeds.
	 */
	public Exception mSendException=null;
	public Exception mJsonException=null;
	public ConnectivityManager mConnMan=null;
	/**
	 * Session handle copied from each successful reply that carries one and sent back in every
	 * later request; a reply without it leaves the previous value.
	 */
	public String mHandle="";
	
	public JSONObject mJson;
	private ServiceThread serviceThread = null;
	
	/**
	 * Raw body of the last reply; it stays null whenever the request failed before the body was
	 * read.
	 */
	public String mResStr=null;
	
	/**
	 * Every command copies these values into its request, so they must be set before the first
	 * command.
	 */
	public void setCommonParameter(String group, String phone, String pws, String uuid) {
		mGroup = group;
		mPhone = phone;
		mPws = pws;
		mUuid = uuid;
	}

	public WebService() {
    	mLastError=0;
    	mGeocodeNames = new GeocodeNames();
	}
	
	/**
	 * Runs work on a worker thread through ServiceThread and receives the outcome on the handler's
	 * own thread; subclasses override the empty hooks.
	 */
	public static class ServiceHandler extends Handler {
		public boolean mStopped = false;
		
		public void inBackground() {
			
		}
		
		public void onPostExecution() {
			
		}
		
		public void onPostExecutionOkAfterStop() {
			
		}
		
		public void onPostExecutionOk() {
			
		}
		
		public void onPostExecutionErr() {
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			// CODE is 0 when inBackground returned normally and 1 when it threw.
			int code = msg.getData().getInt("CODE");
			if(!mStopped) {
				onPostExecution();
				if(code == 0)
					onPostExecutionOk();
				else
					onPostExecutionErr();
			} else {
				// Once stopped, only a successful result is reported, through the after-stop hook;
				// a failure is dropped.
				if(code == 0)
					onPostExecutionOkAfterStop();
			}
		}
	}
	
	public static class ServiceThread extends Thread {
		private ServiceHandler mHandler;
		
		public ServiceThread(ServiceHandler handler) {
			mHandler = handler;
		}
		
		@Override
		public void run() {
			// The message comes from the handler, so handleMessage runs on the handler's thread
			// rather than on this worker.
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			try {
				mHandler.inBackground();
				b.putInt("CODE", 0);
			} catch (Exception e) {
				b.putInt("CODE", 1);
			}
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		
		/**
		 * The flag is set first so that a result already queued is routed to the after-stop path;
		 * any exception from stopping the thread is ignored.
		 */
		public void myStop() {
			mHandler.mStopped = true;
			try {super.stop();}catch(Exception ex) {}
		}
	}
	
	/**
	 * Posts jsonStr and parses the reply into mJson; results reach the caller only through fields,
	 * so callers test mLastError right after it returns.
	 */
	private void sendCommand(String serviceStr, String jsonStr) {
		
		mJsonException=null;
		mSendException=null;
		mResStr=null;
		mLastError=1;
		HttpParams httpParameters = null;
		HttpClient httpClient = null;
		// Preset so that a return before any post still leaves a cause in mSendException.
		mSendException = new UnknownHostException("connectivityAvailable return false");
		
		IOException responseException = null;
		
		if (!WsUtil.connectivityAvailable(mConnMan)) {
			L.msg("connectivityAvailable return false\n");
			mSendException = new UnknownHostException("connectivityAvailable return false");
		} else {
			httpParameters = new BasicHttpParams();
			// The connection must open within 10 s, while a read may wait 500*300 = 150000 ms,
			// that is 150 s.
			int timeoutConnection = 10*1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 500*300;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);
			mLastError=6;
			List<NameValuePair> nameValuePairs;

			try {
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("json", jsonStr)); 
			} catch (Exception ex) {
				return ;
			}
			
			UrlEncodedFormEntity ent = null;
			try {
			  ent = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch(Exception ex) {
				return ;
			}
			HttpPost httpPost = null;
			
			HttpResponse responsePost = null;
			
			mLastError=1;
			// Placeholder error with code -2; a reply whose status is not "OK" replaces it at the
			// status check.
			mCmdError = new CmdError(-2,"error before parsing json object");	    		
        	try {
        		// Remembers the URL tried first, so the search below does not post to it a second
        		// time in the same call.
        		String backup = WsUtil.mTaxiUrl;
        		// try the last working url first
        		if (WsUtil.mTaxiUrl != null) {
        			L.msg("KS try this on first " + WsUtil.mTaxiUrl + "\n");
        			try {
						httpPost = new HttpPost( WsUtil.mTaxiUrl + serviceStr);
			           	httpPost.setEntity(ent);
			           	responsePost = httpClient.execute(httpPost);
        			} catch (UnknownHostException uhe) {
        				L.msg("KS UnknownHost", uhe);
        				WsUtil.mTaxiUrl = null;
        				responseException = uhe;
        			} catch (ConnectTimeoutException cte) {
        				L.msg("KS Connect Timeout", cte);
        				WsUtil.mTaxiUrl = null;
        				responseException = cte;
        			} catch (IOException ioex) {
        				L.msg("KS IOException Cause", ioex);
        				L.msg("KS TIMEOUT KS", ioex);
        				WsUtil.mTaxiUrl = null;
        				responsePost = null;
        				responseException = ioex;
        			}
        		}
        		L.msg("KS search for available url " + WsUtil.mTaxiUrl + "\n");
        		// otherwise walk through the configured urls, skipping the one that just failed
			    if (WsUtil.mTaxiUrl == null) {
			    	int i;
		        	for (i = 0; i < TaxiApp.url0.length; i++) {
		        		try {
		        			WsUtil.mTaxiUrl = TaxiApp.url0[i];
		        			Log.e("ws", "KS search for available url " + i + ", " + WsUtil.mTaxiUrl);
		        			// A URL equal to the one that just failed is skipped without a post or
		        			// a break, and the loop moves on to the next one.
		        			if(backup == null || backup.compareTo(WsUtil.mTaxiUrl) != 0) {
			        			httpPost = new HttpPost(WsUtil.mTaxiUrl + serviceStr);
			        			httpPost.setEntity(ent);
			        			responsePost = httpClient.execute(httpPost);
			        			Log.e("ws", "after client.execute(" + httpPost + ")");
			        			break;
		        			}
		        		} catch (ConnectTimeoutException cte) {
		        			L.msg("KS Connect Timeout", cte);
		        			WsUtil.mTaxiUrl = null;
		        			responseException = cte;
		        		} catch (UnknownHostException uhe) {
		        			L.msg("KS UnknownHost", uhe);
		        			WsUtil.mTaxiUrl = null;
		        			responseException = uhe;        			
		        		} catch (SocketTimeoutException ste) {
		        			L.msg("KS SocketTimeoutException", ste);
		        			throw ste;
		        		} catch (IOException ioex) {
		        			L.msg("KS TIMEOUT KS", ioex);
		        			WsUtil.mTaxiUrl = null;
		        			responseException = ioex;	        				        			
		        		} catch (IllegalArgumentException iae) {
			            	L.msg("KS IllegalArgumentException", iae);
			            	throw iae;
		        		} catch (Exception ext2) {
		        			L.msg("KS Exceptiion", ext2);
		        			throw ext2;
		        		}
        		    }
		        	// The loop reached the end without a break, so no URL answered and the last
		        	// failure is thrown to the outer catch.
		        	if(i == TaxiApp.url0.length)
		        		if(responseException != null)
		        			throw responseException;
	            }
		        mSendException=null;
		        L.msg("KS post ok, url "  + WsUtil.mTaxiUrl + "\n");
				int resCode = responsePost.getStatusLine().getStatusCode();
				if (resCode != 200){
					mLastError=2;
					return ;
				}
				HttpEntity resEntity = responsePost.getEntity(); 
				if (resEntity == null) {
					mLastError = 3;
					return ;
				}
				mResStr = EntityUtils.toString(resEntity);
	    		
	            
        	} catch(Exception ex){
        		// After this catch mResStr is still null, so the parse step below fails and the
        		// request ends with code 4.
        		mSendException = ex;
        		if(httpPost != null)
        			httpPost.abort();
        	}
        
	    	try {
	    		// Reached after a caught send failure as well as after success; only a body read
	    		// at the line above parses here.
	    		mJson=new JSONObject(mResStr);    		
	    	} catch (Exception ex) {
	    		mJsonException=ex;
	    		mLastError=4;
	    		return ;
	    	} 
	    	try {
	    		// A missing "status" key throws and is handled as code 5 with mLastSvcCode -1.
	    		String s=mJson.getString("status");    		
	    		if (!s.equals("OK"))	{
	    			mCmdError=new CmdError(mJson);
	    			mLastError=5;
	    			mLastSvcCode=mCmdError.mCode;
	    			return ;
	    		}
	    	} catch (Exception ex) {
	    		mJsonException=ex;
	    		mLastError=5;
	    		mLastSvcCode=-1;
	    		return ;
	        } 
	    	try {
	    		// "handle" is optional, so a reply without it keeps the current mHandle.
	    		mHandle=mJson.getString("handle");
	    	} catch(Exception ex){}
	    	mLastError=0;
		}
	}

    /**
     * The ConnectivityManager is looked up only once; later calls just replace mCtx. Returns this
     * so calls can be chained.
     */
    public WebService setContext(TaxiApp ma) {
    	mCtx=ma;
    	if(mConnMan == null) {
	        try {
	        	mConnMan = (ConnectivityManager)
	        		mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        } catch (Exception ex) {
	        	L.msg("setContext", ex);
	        	mConnMan = null;
	        }
	        L.msg("setContext, cm = %s\n", mConnMan);
    	}
    	return this;
    } 
    
    public void getLatestCarNo()
    {
    	// The request carries group, phone, uuid, device string and session handle; mCtx must
    	// already be set for the device string.
    	JSONStringer jo=new JSONStringer();
    	try {
			jo.object()
		    	.key("group").value(mGroup)
		    	.key("phone").value(mPhone)
		    	.key("uuid").value(mUuid)
		    	.key("devString").value(mCtx.mDevString)
		    	.key("handle").value(mHandle)
	    		.endObject();
	    	this.sendCommand("/getlatestcarno", jo.toString());
	    	
	    	// The reply is parsed only on success; on failure the previous mGetLatestCarNoResp
	    	// stays, and any exception is swallowed, so callers check mLastError.
	    	if(mLastError ==0) {
	    		mGetLatestCarNoResp = new GetLatestCarNoResp(mJson);
	    	}
		} catch (Exception ex) {
		}
    }
    
    public void getFareOfRide(String carGroup, String plateNum) {
    	JSONStringer jo=new JSONStringer();
    	try {
			jo.object()
		    	.key("group").value(mGroup)
		    	.key("phone").value(mPhone)
		    	.key("uuid").value(mUuid)
		    	.key("devString").value(mCtx.mDevString)
		    	.key("handle").value(mHandle)
		    	.key("car_group").value(carGroup)
		    	.key("car_no").value(plateNum)
	    		.endObject();
	    	// The request holds the same fields as getLatestCarNo plus car_group and car_no, and
	    	// the reply is kept only when mLastError is 0.
	    	this.sendCommand("/getfareofride", jo.toString());
	    	
	    	if(mLastError == 0) {
	    		mGetFareOfRideResp = new GetFareOfRideResp(mJson);
	    	}
		} catch (Exception ex) {
		}
    }
    
    public void dumpJson(){
    }
    
    /**
     * Marks any running ServiceThread stopped and drops the reference, so calling this again does
     * nothing.
     */
    public void stop() {
    	if(serviceThread != null)
    		serviceThread.myStop();
    	serviceThread = null;
    }
}
