/*
 * Holds a member's registration details as strings plus a group-hunting switch. It offers a blank
 * reset, a field-by-field copy, a completeness check, and helpers that turn the switch and the
 * title code into display values.
 */
package com.obtetec.GetTaxi.Data;

public final class MemberProfile {
	public String mMemId;

	public String mFmName;
	
	public String mName;

	public String mTitle;

	public String mBirthYear;
	
	public String mBirthMonth;
	
	public String mPws;
	
	public String mMail;
	
	public boolean mGroupHunting;
	
	public String mPwsConfirm;
	
	public String mReferee;
	
	public MemberProfile() {
		empty();
	}
	
	public MemberProfile(MemberProfile org) {
		mMemId = org.mMemId;

		mFmName = org.mFmName;
		
		mName = org.mName;
		
		mTitle = org.mTitle;
	
		mBirthYear = org.mBirthYear;
		
		mBirthMonth = org.mBirthMonth;
		
		mPws = org.mPws;
		
		mMail = org.mMail;
		
		mGroupHunting = org.mGroupHunting;
		
		mPwsConfirm = org.mPwsConfirm;
		
		mReferee = org.mReferee;
	}
	
	public boolean isEmpty() {
		// True when any required field is blank after trimming; mTitle, mGroupHunting and mReferee
		// are not checked.
		return mMemId.trim().length() == 0 ||
				mFmName.trim().length() == 0 ||
				mName.trim().length() == 0 ||
				mBirthYear.trim().length() == 0 ||
				mBirthMonth.trim().length() == 0 ||
				mPws.trim().length() == 0 ||
				mMail.trim().length() == 0 ||
				mPwsConfirm.trim().length() == 0;
	}
	
	public MemberProfile copy() {
		MemberProfile mbr = new MemberProfile(this);
		return mbr;
	}
	
	public void empty() {
		mMemId = "";
		mFmName = "";
		mName = "";
		// A reset profile has title code "M" and group hunting enabled.
		mTitle = "M";
		mBirthYear = "";
		mBirthMonth = "";
		mPws = "";
		mMail = "";
		mGroupHunting = true;
		mPwsConfirm = "";
		mReferee = "";
	}
	
	public String getGroupHuntingString() {
		return (mGroupHunting ? "1" : "0");
	}
	
	public void setDefaultTitle() {
		mTitle = "M";
	}
	
	public String getTitleString() {
		// Index 0 is skipped in the search and serves as the fallback name when no other code
		// matches.
		for (int i=1; i<DataUtil.TITLE_CODES.length; i++) {
			if (mTitle.equals(DataUtil.TITLE_CODES[i])) {
				return DataUtil.TITLE_NAMES[i];
			}
		}
		return DataUtil.TITLE_NAMES[0];
	}
}
