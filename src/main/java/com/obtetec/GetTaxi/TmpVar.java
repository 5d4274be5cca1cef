/*
 * Holds public, mutable fields that other code reads and writes directly: location strings and
 * indexes, place-search results and query coordinates, integer settings, two vibration toggles,
 * member profile and address arrays, dispatch details and history selection. Its only behaviour is
 * close().
 */
package com.obtetec.GetTaxi;

import com.obtetec.GetTaxi.Data.AddrInfo;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo;
import com.obtetec.GetTaxi.Data.DispatchInfo1;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.Data.MemberProfile;

import java.util.ArrayList;

public class TmpVar {
	public String mCounty = "";
	public String mDist = "";
	public String mLocName;
	public ArrayList<Locator.GooglePlace> venuesList;
	public boolean isPhoneEmpty;
	public int city_index;
	public int dist_index;
	public String mGooglePlaceResult;
	public String mGooglePlaceLat;
	public String mGooglePlaceLng;
	public double mGooglePlaceQueryLat = 0;
	public double mGooglePlaceQueryLng = 0;
	public int prompt_recomm_code;
	public int booking_enable;
	public int safe_ride_enable;
	public boolean isVibrationState1 = true;
	public boolean isVibrationState2 = true;
	
	//user profile
	public MemberProfile mMbrProfile = null;
	public MemberAddr mMbrAddr[] = null;
	public AddrInfo mMbrAddrInfo[] = null;
	//dispatch profile
	public int mDispatchMethod = -1;
	public DispatchInfo mDispatchInfo = new DispatchInfo();
	public DispatchInfo1 mDispatchInfo1 = new DispatchInfo1();
	public String mDispatchRoad = "";
	public ContactInfo mContactInfo;
	//history profile
	public int mHistoryTab = -1;
	public int mHistoryCommentPos = -1;
	
	/**
	 * Drops the profile, address and both dispatch references. After this, mDispatchInfo and
	 * mDispatchInfo1 are null instead of the empty instances they start with, so dereferencing
	 * them throws until they are reassigned; mContactInfo and the plain fields keep their values.
	 */
	public void close() {
		mMbrProfile = null;
		mMbrAddr = null;
		mMbrAddrInfo = null;
		mDispatchInfo = null;
		mDispatchInfo1 = null;
	}
}
