/*
 * Sends a survey answer. Unlike the sibling tasks, it builds the JSON itself from the bundle
 * values id and answer plus the service identity and device string. It ignores the reply because
 * all four parse methods are empty.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.WebService;

import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiSurvey extends TaskApi
{
	public TaskApiSurvey(WebService svc,Bundle bundle)
	{
		super("survey");

		
		String json = null;
		String id = bundle.getString("id");
		String answer = bundle.getString("answer");
		try
		{
			JSONStringer jo = new JSONStringer();
			jo.object()
				.key("type").value("android")
				.key("group").value(svc.mGroup)
				.key("phone").value(svc.mPhone)
				.key("uuid").value(svc.mUuid)
				.key("devString").value(svc.mCtx.mDevString)
				.key("handle").value(svc.mHandle)
				.key("id").value(id)
				.key("answer").value(answer)
				.endObject();
			
			json = jo.toString();
		}
		catch(Exception e)
		{
			// A build failure is kept in mException and leaves json null, so the task gets status
			// 6 and no parameter.
			mException = e;
		}
		if(json == null)
			setApiStatus(6);
		else
			mParam = json;
	}
	

	@Override
	public void run()
	{
		super.run();
		close(this);
	}

	@Override
	public void parseOkResponse()
	{
	}
	
	
	@Override
	public void parseErrResponse()
	{
	}
	
	

	public static void parseOkResponse(WebService svc,JSONObject jo)
	{
	}
	
	public static void parseErrResponse(WebService svc, JSONObject jo)
	{
	}
}
