/*
 * Holds a saved user location: address, description, name and group, with a creation date and a
 * deleted flag. New items are stamped with the current time, and the date is shown as
 * day/month/two-digit year.
 */
package com.obtetec.GetTaxi.Data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserLocItem extends Object {
	public long _id;
	
	public String mGroup;
	
	public String mAddr;
	
	public String mAddrDesc;
	
	public String mName;
	
	public String mType;
	
	public boolean mDeleted;
	
	public Date mCreated;
	
	public Date getCreated() {
		return mCreated;
	}
	
	public String getCreatedInString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		return sdf.format(mCreated);
	}

	public UserLocItem(String addr, String addr_desc, String name) {
		this(addr, addr_desc, name, "");
	}

	public UserLocItem(String addr, String addr_desc, String name, String group) {
		mGroup = group;
		mAddr = addr;
		mAddrDesc = addr_desc;
		mName = name;
		mCreated = new Date(System.currentTimeMillis());
		mDeleted = false;
		_id = -1L;
	}
	
	public UserLocItem(UserLocItem org) {
		// Only the group, address, description, name and the shared creation Date are copied; _id,
		// mType and mDeleted keep the Java defaults (0, null, false).
		mGroup = org.mGroup;
		mAddr = org.mAddr;
		mAddrDesc = org.mAddrDesc;
		mName = org.mName;
		mCreated = org.mCreated;
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		String dateString = sdf.format(mCreated);
		return "(" + dateString + ") " + mAddr;
	}
}
