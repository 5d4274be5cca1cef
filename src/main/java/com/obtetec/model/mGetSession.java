/*
 * Status and message of the session check, read-only. The status carries the answer.
 */
package com.obtetec.model;

/**
 * Reply of isMemberSessionAlive.do; status is "Success" while the session cookie is valid.
 */
public class mGetSession {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
