/*
 * Holds one point-history entry, which Adapter_mpointsearch_history reads to fill a row with
 * title, date, points text, store image and exchange-type label.
 */
package com.obtetec.model;

public class mGetPointHistory_item {
	private String title; // 商家名稱
	/**
	 * Stays a String, and the adapter passes it straight to setText.
	 */
	private String pointHistory; // 點數
	private String date; // 日期
	private String storeImgURL; // 商家圖片 URL
	/**
	 * The adapter labels only the values 1 to 6; any other value, including the unset default 0,
	 * is shown there as "已獲得".
	 */
	private int exchangeType; // 兌換類型 1:出示即享 2:郵寄票券 3: 優惠序號(可核銷) 4:優惠序號(無核銷) 5:Bar code 6:QR code

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getExchangeType() {
		return exchangeType;
	}
	
	public void setExchangeType(int exchangeType) {
		this.exchangeType = exchangeType;
	}
	
	public String getPointHistory() {
		return pointHistory;
	}

	public void setPointHistory(String pointHistory) {
		this.pointHistory = pointHistory;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStoreImgURL() {
		return storeImgURL;
	}

	public void setStoreImgURL(String storeImgURL) {
		this.storeImgURL = storeImgURL;
	}

}
