/*
 * Sends an update of the member profile and saved addresses. paramToJsonString builds the body
 * from the credentials, the profile fields and an addrs array. The constructor expects that string
 * in the bundle under jsonParam. The reply is only passed on to the base JSONObject parsers, and
 * run releases the WebService reference after the base task finishes.
 */
package com.obtetec.GetTaxi.ws;

import android.os.Bundle;

import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.Data.MemberProfile;
import com.obtetec.GetTaxi.WebService;
import com.obtetec.Util.TaskItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TaskApiUpdate extends TaskApi
{
	private WebService mWebSvc;

	public TaskApiUpdate(WebService svc,Bundle bundle)
	{
		super("up");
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
	
	public static String paramToJsonString(WebService svc,MemberProfile mbr, MemberAddr[] addrs) throws JSONException 
	{
		JSONStringer jo = new JSONStringer();
		// An empty mTitle is sent as sex "M". The addrs array opened at the end of this chain
		// stays open through the loop and is closed after it.
		jo.object()
			.key("group").value(svc.mGroup)
			.key("phone").value(svc.mPhone)
			.key("password").value(svc.mPws)
			.key("uuid").value(svc.mUuid)
			.key("handle").value(svc.mHandle)

			.key("fm_name").value(mbr.mFmName)
			.key("name").value(mbr.mName)
			.key("sex").value(mbr.mTitle.length() == 0 ? "M" : mbr.mTitle)
			.key("year_of_birth").value(mbr.mBirthYear)
			.key("month_of_birth").value(mbr.mBirthMonth)
			.key("group_hunting").value(mbr.getGroupHuntingString())
			.key("mail").value(mbr.mMail)
			.key("addrs").array();
			
			// at most 5 addresses, stopping at the first empty one
			int i, cnt = addrs.length;
			// With 7 addresses only the first 5 are looked at. With [A, "", C] only A is sent,
			// because an empty address ends the loop rather than being skipped.
			if(cnt>5) cnt = 5;
			for(i=0;i<cnt;i++)
			{
				if(addrs[i].mAddress.length() == 0 ) break;
				jo.object()
					.key("type").value(addrs[i].mName)
					.key("addr").value(addrs[i].mAddress)
					.key("memo").value(addrs[i].mDescription)
				.endObject();
			}
		// This runs even when no address was written, which gives an empty addrs array.
		jo.endArray().endObject();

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
