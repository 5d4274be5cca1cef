/*
 * Requests ride status for one work id and turns the reply's ride_stat list into RideStatBean
 * entries on the shared pay bean. The constructor takes the prepared JSON from the bundle, and
 * paramToJsonString builds it from the service identity plus the work id. run executes the base
 * task and then clears the WebService reference. The instance callbacks pass mRtn to the static
 * parsers, which store svc.mGetRideStat and rebuild svc.mCtx.mTmpPayBean.rideStatlist.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.RideStatBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiRideStat extends TaskApi{

	private WebService mWebSvc;
	
	public TaskApiRideStat(WebService svc,Bundle bundle)
	{
		super("ridestat");
		mWebSvc = svc;
		
		try
		{
			mParam = bundle.getString("jsonParam");
		}
		catch(Exception e)
		{
			mParam = null;
		}
		
		if(mParam == null)
			setApiStatus(6);
		else
			mTimeoutRead = 10000;
	}
	
	
	
	public static String paramToJsonString(WebService svc,String work_id) throws JSONException
	{
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(work_id)
		.endObject();
		
		return jo.toString();
	}
	
	@Override
	public void run()
	{
		super.run();
		close(this);
	}

	@Override
	public void close(TaskItem me)
	{
		mWebSvc = null;
		super.close(me);
	}
	
	@Override
	public void parseOkResponse()
	{
		parseOkResponse(mWebSvc, mRtn);
	}
	
	@Override
	public void parseErrResponse()
	{
		parseErrResponse(mWebSvc, mRtn);
	}
	
	
	public static void parseOkResponse(WebService svc,String str)
	{
		Log.i("RideState", str);
		JSONObject jo;
		try
		{
			jo = new JSONObject(str);
		}
		catch(Exception e)
		{
			return;
		}
		
		parseOkResponse(svc,jo);
		
		try
		{
			svc.mGetRideStat = new GetRideStatResp(jo);
			// The list is replaced on each reply, so earlier ride states are discarded.
			svc.mCtx.mTmpPayBean.rideStatlist = new ArrayList<RideStatBean>();
			JSONArray jsonArray = new JSONArray(svc.mGetRideStat.ride_stat);
			// entries alternate: work id, then its state
			int j = 1;
			RideStatBean bean = null;
			// For [w1, s1, w2, s2], j is 1 at i=0 and makes a bean for w1; j is 2 at i=1 and sets
			// s1 and adds that bean, giving two beans in total. A trailing work id with no state
			// is never added.
			for(int i = 0 ; i <jsonArray.length() ; i++)
				{
					if(j%2 == 0)
					{
					bean.setStat((String)jsonArray.get(i));
					svc.mCtx.mTmpPayBean.rideStatlist.add(bean);
					j+=1;
					}
					else
					{
						bean = new RideStatBean();
						bean.setWork_id((String)jsonArray.get(i));
						j+=1;
					}
				}
				
		}
		catch (Exception e)
		{
			// Parsing stops at the first failure and keeps the beans already added.
			L.msg("couponActivate", e);
		}
	}
	
	public static void parseErrResponse(WebService svc, String str)
	{
		JSONObject jo;
		try
		{
			jo = new JSONObject(str);
		}
		catch(Exception e)
		{
			return;
		}
		
		parseErrResponse(svc,jo);
	}
}
