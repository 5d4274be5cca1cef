/*
 * Requests the dispatch, pay and hurry state of one work id and turns the reply's ride_cep list
 * into RidecepBean entries held on svc.mCtx.rideceplist. The constructor reads the prepared JSON
 * from the bundle, which paramToJsonString builds from the service identity plus the work id. run
 * executes the base task and then drops the WebService reference. The instance parse callbacks
 * hand mRtn to the static parsers.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;
import android.util.Log;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiRidecep extends TaskApi{

	private WebService mWebSvc;
	
	public TaskApiRidecep(WebService svc,Bundle bundle)
	{
		super("ride_cep");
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
	
	
	
	public static String paramToJsonString(WebService svc,String workId) throws JSONException
	{
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)
			.key("work_id").value(workId)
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
		Log.i("TaskApiRidecdp", str);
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
			svc.mGetRidecep = new GetRidecepResp(jo);
			// The list hangs directly on svc.mCtx rather than on the pay bean and is replaced on
			// each reply.
			svc.mCtx.rideceplist = new ArrayList<RidecepBean>();
			JSONArray jsonArray = new JSONArray(svc.mGetRidecep.ride_cep);
			RidecepBean bean = null;
			// entries alternate: work id, then "dispatch/pay/hurry" state
			int j = 1;
			
			for(int i = 0 ; i <jsonArray.length() ; i++)
				{
					if(j%2 == 0)
					{
						String mess = (String)jsonArray.get(i);
						// An empty state string skips the add, so that work id is left out of the
						// list.
						if(mess.length()!=0)
						{	
							// For "a/b/c" the parts go to dispatch, pay and hurry state in that
							// order. A string with fewer than three parts throws, which the catch
							// below logs, and this ends parsing with the beans added so far.
							String dispatchState = mess.split("/")[0];
							String payState = mess.split("/")[1];
							String hurryState = mess.split("/")[2];
							bean.setDispatchState(dispatchState);
							bean.setPayState(payState);
							bean.setHurryState(hurryState);
							svc.mCtx.rideceplist.add(bean);
						}
						j+=1;
					}
					else
					{
						bean = new RidecepBean();
						String workId = (String)jsonArray.get(i);
						bean.setWorkId(workId);
						j+=1;
					}
				}
				
		}
		catch (Exception e)
		{
			L.msg("Ridecep", e);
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
