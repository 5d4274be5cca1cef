/*
 * Sends card details for verification with the service identity. The constructor reads the
 * prepared JSON from the bundle and gives this call the longest read timeout of these tasks,
 * 180000, or status 6 when the parameter is missing. run executes the base task and then drops the
 * WebService reference. Replies only reach the base JSONObject parsers.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiVerifycard extends TaskApi
{
	private WebService mWebSvc;

	public TaskApiVerifycard(WebService svc,Bundle bundle)
	{
	super("verifycard");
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
			mTimeoutRead = 180000;
	}
	
	
	public static String paramToJsonString(WebService svc,String card_type,String card_exp,String card_no_4,String card_no_6,String card_no) throws JSONException
	{
		JSONStringer jo = new JSONStringer();
		// card_ac and card_pass are always sent as empty strings, whatever the caller passes.
		jo.object()
			.key("group").value(svc.mGroup)
			.key("uuid").value(svc.mUuid)
			.key("phone").value(svc.mPhone)
			.key("handle").value(svc.mHandle)
			.key("card_type").value(card_type)
			.key("card_exp").value(card_exp)
			.key("card_no_4").value(card_no_4)
			.key("card_no_6").value(card_no_6)
			.key("card_no").value(card_no)
			.key("card_ac").value("")
			.key("card_pass").value("")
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
		JSONObject jo;
		try
		{
			jo = new JSONObject(str);
		}
		catch(Exception e)
		{
			// A reply that cannot be parsed as a JSON object returns early, so the base parser
			// never sees it.
			return;
		}
		
		parseOkResponse(svc,jo);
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
