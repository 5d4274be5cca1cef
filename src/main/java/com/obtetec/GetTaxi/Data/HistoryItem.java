/*
 * Holds one taxi request record: work id, pickup address, assigned car and its delay, a status
 * flag and a creation time, plus an arrival address, cost and memo that start empty. Items are
 * built from request data and stamped with the current time, or copied from another item. The
 * creation time is formatted in a style picked by an app-wide setting.
 */
package com.obtetec.GetTaxi.Data;

import com.obtetec.GetTaxi.TaxiApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryItem extends Object {
	public static final String TAG = "HistoryItem";
	
	public static final int JOB_CANCELLED = 1;
	
	public long _id;
	
	public String mWorkId;

	public String mGroup;
	
	public String mMemId;
	
	public String mAddr;
	
	public String mAddrDesc;

	public String mCarGroup;
	
	public String mCarNo;
	
	public int mCarDelay;
	
	public int mFlag;
	
	public Date mCreated;
	
	public String mArrivalAddr;
	
	public int mCost;
	
	public String mMemo;
	
	public String mCondition;
	
	public String mTask;
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
	
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

	public String getCreatedInString() {
		TaxiApp app = (TaxiApp)TaxiApp.getAppContext();
		
		// With history_date on, the date is shown as well, e.g. "03/15 14:05"; otherwise only
		// "14:05".
		if(app.history_date){
			return sdf.format(mCreated);
		}else{
			return sdf2.format(mCreated);
		}
	}

	public HistoryItem(String work_id, String group, String mem_id, String addr, String addr_desc, String car_group, String car_no, int car_delay) {
		// Delegates with flag 0 and an empty condition string.
		this(work_id, group, mem_id, addr, addr_desc, car_group, car_no, car_delay, 0, "");
	}
	
	public HistoryItem(String work_id, String group, String mem_id, String addr, String addr_desc, String car_group, String car_no, int car_delay, int flag, String condition) {
		mWorkId = work_id;

		mGroup = group;
		
		mMemId = mem_id;
		
		mAddr = addr;
		
		mAddrDesc = addr_desc;

		mCarGroup = car_group;
		
		mCarNo = car_no;
		
		mCarDelay = car_delay;
		
		mFlag = flag;
		
		mCondition = condition;
		
		// Fields that are not passed in start as empty strings, and the cost starts at -1.
		mArrivalAddr = "";
		
		mCost = -1;
		
		mMemo = "";
		
		mCreated = new Date(System.currentTimeMillis());
	}
	
	public HistoryItem(HistoryItem org) {
		mWorkId = org.mWorkId;

		mGroup = org.mGroup;
		
		mMemId = org.mMemId;
		
		mAddr = org.mAddr;
		
		mAddrDesc = org.mAddrDesc;

		mCarGroup = org.mCarGroup;
		
		mCarNo = org.mCarNo;
		
		mCarDelay = org.mCarDelay;
		
		mFlag = org.mFlag;
		
		mArrivalAddr = org.mArrivalAddr;
		
		mCost = org.mCost;
		
		mMemo = org.mMemo;
		
		mCondition = org.mCondition;
		
		// The Date reference is shared with the source, and _id and mTask are not copied, so they
		// keep their defaults.
		mCreated = org.mCreated;
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		String dateString = sdf.format(mCreated);
		return "(" + dateString + ") " + mTask;
	}
	
	public static String trDateFormat(Date inputDate){
		SimpleDateFormat time = new SimpleDateFormat("HH:mm ");

		String outputDate = "";
		// Any formatting failure, such as a null date, yields an empty string; the pattern's
		// trailing space gives output like "14:05 ".
		try {
			outputDate = time.format(inputDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputDate;
	}
}
