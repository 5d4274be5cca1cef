/*
 * Sends the member query with credentials and device string and parses the reply's dispatches
 * array into svc.mQueryResp. The constructor reads the prepared JSON from the bundle and gives
 * this call a longer read timeout of 150000. run executes the base task and then releases the
 * WebService reference. The instance parse callbacks pass mRtn to the static parsers.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;
import com.obtetec.net.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiQuery extends TaskApi{
	
	private WebService mWebSvc;
	
	public TaskApiQuery(WebService svc, Bundle bundle)
	{
		super("query");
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
			mTimeoutRead = 150000;
	}
	
	
	public static String paramToJsonString(WebService svc) throws JSONException
	{
		JSONStringer jo = new JSONStringer();
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("password").value(svc.mPws)
			.key("handle").value(svc.mHandle)
			.key("uuid").value(svc.mUuid)
			.key("devString").value(svc.mDevString)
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
	
	
	public static void parseOkResponse(WebService svc, String str)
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
		parseOkResponse(svc,jo);


		try
		{
			// A missing dispatches key throws into the empty catch below and leaves mQueryResp as
			// it was.
			JSONArray ja = jo.getJSONArray("dispatches");
			
			L.msg("ws "+ja+"\n");
			
			int i,cnt=ja.length();		
			L.msg("ws cnt "+cnt+"\n");
			// The array is sized from the reply, so an empty dispatches list gives a zero-length
			// array. If one entry fails to parse, the slots from that entry on stay null.
			svc.mQueryResp = new QueryResp[cnt];
			for(i=0;i<cnt;i++)
			{
				L.msg("ws "+i+" "+ja.getJSONObject(i)+"\n");
				
				svc.mQueryResp[i] = new QueryResp(ja.getJSONObject(i)); 
				L.msg("ws qry["+i+"]="+svc.mQueryResp[i]+"\n");
			}
		}
		catch(Exception e)
		{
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
