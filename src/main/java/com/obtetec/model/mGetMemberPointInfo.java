/*
 * Holds a member's point balance together with the points that will expire and their expiry date,
 * plus a status and message pair. Every value is a String passed through unchanged, so callers
 * must parse any numbers or dates themselves.
 */
package com.obtetec.model;

public class mGetMemberPointInfo {
	private String membersPoints;
	private String message;
	private String expPointDate;
	private String expPoint;
	private String status;
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getMembersPoints() {
		return membersPoints;
	}

	public void setMembersPoints(String membersPoints) {
		this.membersPoints = membersPoints;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExpPointDate() {
		return expPointDate;
	}

	public void setExpPointDate(String expPointDate) {
		this.expPointDate = expPointDate;
	}

	public String getExpPoint() {
		return expPoint;
	}

	public void setExpPoint(String expPoint) {
		this.expPoint = expPoint;
	}

}
