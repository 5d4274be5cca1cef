/*
 * Status, message and the member's name returned on sign-in, all read-only with no setters.
 */
package com.obtetec.model;

/**
 * Reply of memberLogin.do.
 */
public class mMemberLogin {
	private String status;
	private String message;
	private String membersName;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getMembersName() {
		return membersName;
	}
}
