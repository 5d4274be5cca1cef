/*
 * Decodes the server's ui_option and ui_option1 bit masks into boolean feature flags, and reads
 * the area placeholder text and the two service phone strings. Each value falls back to a default
 * when its key is missing or unreadable.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONObject;

public final class UserOption {
	public int mUiOption;
	public int mUiOption1;
	public boolean mEasyCard;
	public boolean mEasyCard1;
	public boolean mAreaList;
	public boolean mAreaList1;
	public String mAreaListNone;
	public boolean mHistoryComment;
	public boolean mHistoryComment1;
	public boolean mBonus;
	public boolean mBonus1;
	public boolean mV2;
	public String mSvcPhone1;
	public String mSvcPhone2;
	
	/*
	 * ui_option bits:
	 * 0x01: mEasyCard
	 * 0x02: mAreaList
	 * 0x04: mHistoryComment
	 * 0x08: mBonus
	 * 0x10: mV2
	 */
	public UserOption(final JSONObject jo) {
		try{
			mUiOption = Integer.valueOf(jo.getString("ui_option"));
		} catch (Exception e) {
			// Without a readable ui_option the mask is 1, so only mEasyCard is on.
			mUiOption = 1;
		}
		try{
			mUiOption1 = Integer.valueOf(jo.getString("ui_option1"));
		} catch (Exception e) {
			mUiOption1 = 1;
		}
		// Example: ui_option "10" is 0x0A, which sets mAreaList and mBonus and clears the other
		// flags.
		mEasyCard = (mUiOption & 0x01) == 0x01;
		mEasyCard1 = (mUiOption1 & 0x01) == 0x01;
		mAreaList = (mUiOption & 0x02) == 0x02;
		mAreaList1 = (mUiOption1 & 0x02) == 0x02;
		try{
			mAreaListNone = jo.getString("area_list_none");
		} catch (Exception e) {
			mAreaListNone = "未定";
		}
		mHistoryComment = (mUiOption & 0x04) == 0x04;
		mHistoryComment1 = (mUiOption1 & 0x04) == 0x04;
		mBonus = (mUiOption & 0x08) == 0x08;
		mBonus1 = (mUiOption1 & 0x08) == 0x08;
		// Only the first mask carries the 0x10 bit. ui_option1 has no matching flag.
		mV2 = (mUiOption & 0x10) == 0x10;
		
		try {
			mSvcPhone1 = jo.getString("mSvcPhone1");
		} catch (Exception e) {
			mSvcPhone1 = "12345,9";
		}
		try {
			mSvcPhone2 = jo.getString("mSvcPhone2");
		} catch (Exception e) {
			mSvcPhone2 = "12345,9";
		}
	}
}
