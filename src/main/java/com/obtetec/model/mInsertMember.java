/*
 * Status and message of a member registration, read-only.
 */
package com.obtetec.model;

/**
 * Reply of insertMember.do.
 */
public class mInsertMember {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
