/*
 * Holds a login reply: the constructor sets the three final fields once and the getters only read
 * them back, so the values cannot change after creation.
 */
package com.obtetec.gettaxi.callcase.data;

import java.io.Serializable;

/** The call-case service's answer to a login: whether it took the account, and the account. */
public class CallCaseLoginState implements Serializable {
	private final boolean success;
	private final String account, ext;

	public CallCaseLoginState(boolean success, String account, String ext) {
		this.success = success;
		this.account = account;
		this.ext = ext;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getAccount() {
		return account;
	}

	public String getExt() {
		return ext;
	}
}
