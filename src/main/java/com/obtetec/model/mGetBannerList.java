/*
 * Status, message and the home banner entries of the reply. The list stays null until something
 * fills it.
 */
package com.obtetec.model;

import java.util.List;

/**
 * Reply of getBannerList.do.
 */
public class mGetBannerList {
	private String status;
	private String message;
	private List<mGetBannerList_item> indexBannerList;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<mGetBannerList_item> getIndexBannerList() {
		return indexBannerList;
	}
}
