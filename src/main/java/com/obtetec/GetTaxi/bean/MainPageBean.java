/*
 * Plain holder of one entry's fields, all Strings, read and written through getters and setters
 * with no validation; InDispatchVpBean reuses it by extending it.
 */
package com.obtetec.GetTaxi.bean;

/**
 * One dynamic icon or banner entry (querydynamicicondata, queryvehiclewait), also kept in PayDB MainPage.
 */
public class MainPageBean {

	/**
	 * Every field starts null until a setter runs, so readers must allow for null.
	 */
	private String id;//編號
	private String type;//類型
	private String img;//圖片網址
	private String link;//連結
	private String linkAndroid;//本地網頁 asset 路徑
	private String alink;//app 套件名稱
	private String astore;//app 商店連結
	private String openWindows;//開啟方式
	private String phone;//電話
	/**
	 * Unlike LocBean's separate lat and lng, this is a single string, and nothing here parses it.
	 */
	private String gps;//座標

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLinkAndroid() {
		return linkAndroid;
	}
	public void setLinkAndroid(String linkAndroid) {
		this.linkAndroid = linkAndroid;
	}
	public String getAlink() {
		return alink;
	}
	public void setAlink(String alink) {
		this.alink = alink;
	}
	public String getAstore() {
		return astore;
	}
	public void setAstore(String astore) {
		this.astore = astore;
	}
	public String getOpenWindows() {
		return openWindows;
	}
	public void setOpenWindows(String openWindows) {
		this.openWindows = openWindows;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getGps() {
		return gps;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
}
