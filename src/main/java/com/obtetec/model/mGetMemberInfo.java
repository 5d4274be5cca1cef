/*
 * The member's profile from the reply: name, email, birthday and gender as strings, plus status
 * and message.
 */
package com.obtetec.model;

/**
 * Reply of getMemberInfo.do. birthdayDate comes as yyyy/MM/dd and gender as "1" (male) or "0".
 */
public class mGetMemberInfo {
	private String status;
	private String message;
	private String name;
	private String email;
	/**
	 * A value such as 1990/08/15 splits on "/" into year, month and day. That is the reverse order
	 * of the Facebook birthday that Activity_Member_FbLogin reads.
	 */
	private String birthdayDate;
	private String gender;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthdayDate() {
		return birthdayDate;
	}

	public String getGender() {
		return gender;
	}
}
