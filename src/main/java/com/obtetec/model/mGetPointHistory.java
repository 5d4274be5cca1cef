/*
 * Status, message and the point history entries for the month, with getters only.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getPointHistory.do for one month.
 */
public class mGetPointHistory {
	private String status;
	private String message;
	private List<mGetPointHistory_item> pointHistoryList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<mGetPointHistory_item> getPointHistoryList() {
		return pointHistoryList;
	}
}
