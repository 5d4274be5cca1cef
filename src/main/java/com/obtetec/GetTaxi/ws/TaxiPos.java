/*
 * Holds one taxi's position record read from a JSON object. Each field is parsed in its own try
 * block, so a missing or malformed key only falls back to "" or 0 and never stops the other fields
 * from being read.
 */
package com.obtetec.GetTaxi.ws;

import com.obtetec.GetTaxi.Data.DataUtil;

import org.json.JSONObject;

public final class TaxiPos {
	public int mLevel;
	public String mGpsTime;
	public float mCarX;
	public float mCarY;
	public String mCarGroup;
	public String mMid;
	public String mCarNo;
	
	public void update(JSONObject jo) {
		
	}
	
	public TaxiPos(JSONObject jo) {
		try{
			mGpsTime = jo.getString("gps_time");
		} catch (Exception e) {
			mGpsTime = "";
		}
		try{
			// Coordinates arrive as strings. Text that is not a number, such as "abc", leaves 0.
			mCarX = Float.valueOf(jo.getString("carx"));
		} catch (Exception e) {
			mCarX = 0;
		}
		try{
			mCarY = Float.valueOf(jo.getString("cary"));
		} catch (Exception e) {
			mCarY = 0;
		}
		try{
			// The raw car_group value is stored after passing through DataUtil.groupFullName.
			mCarGroup = DataUtil.groupFullName(jo.getString("car_group"));
		} catch (Exception e) {
			mCarGroup = "";
		}
		try{
			mLevel = Integer.valueOf(jo.getString("level"));
		} catch (Exception e) {
			mLevel = 0;
		}
		try{
			mMid = jo.getString("mid");
		} catch (Exception e) {
			mMid = "";
		}
		try{
			mCarNo = jo.getString("car_no");
		} catch (Exception e) {
			mCarNo = "";
		}
	}
	
	/**
	 * Compares only the coordinates, by exact float equality. Time, car number and group are
	 * ignored.
	 */
	public boolean sameCarPosition(TaxiPos tp) {
		if(mCarX != tp.mCarX)
			return false;
		if(mCarY != tp.mCarY)
			return false;
		return true;
	}
}
