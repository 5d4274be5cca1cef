/*
 * Holds only a status and message, with no getters, so neither can be read through this class.
 */
package com.obtetec.model;

/**
 * Reply of getClauseInfo.do. Activity_MemberRight only declares a field of this type; the terms
 * page is loaded in its WebView instead.
 */
public class mGetClauseInfo {
	private String status;
	private String message;
}
