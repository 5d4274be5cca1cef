/*
 * Keeps the member club's session on the Application object so that every screen reads the same
 * values: the account with its phone and partial id, a change flag, the login state and mTag.
 */
package com.obtetec.application;

import android.app.Application;

/**
 * The member club's view of the application: the account that every member call sends, the
 * club login state and the page Home opens next (mTag).
 */
public class Global extends Application {
	private String account;
	private String account_phone;
	private String partial_id;
	private boolean isChange;
	/**
	 * login and mTag are public as well as behind their accessors, so a direct write and the
	 * setter change the same value; login starts false and mTag starts 0.
	 */
	public boolean login;
	public int mTag;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount_phone() {
		return account_phone;
	}

	public void setAccount_phone(String account_phone) {
		this.account_phone = account_phone;
	}

	public String getPartial_id() {
		return partial_id;
	}

	public void setPartial_id(String partial_id) {
		this.partial_id = partial_id;
	}

	public boolean getLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean getIsChange() {
		return isChange;
	}

	public void setIsChange(boolean isChange) {
		this.isChange = isChange;
	}

	public int getmTag() {
		return mTag;
	}

	public void setmTag(int mTag) {
		this.mTag = mTag;
	}
}
