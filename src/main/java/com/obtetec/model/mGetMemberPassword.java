/*
 * Status and message of the password request, read-only, with no setters.
 */
package com.obtetec.model;

/**
 * Reply of getMemberPassword.do.
 */
public class mGetMemberPassword {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
