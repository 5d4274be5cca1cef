/*
 * Plain holder of a destination's type, name, address and coordinates, all as Strings, with no
 * checks in its getters or setters.
 */
package com.obtetec.GetTaxi.bean;

/**
 * A fixed destination (airport) of the reservation list.
 */
public class LocBean {

	private String ltype;//類型
	private String name;//名稱
	private String addr;//地址
	/**
	 * Coordinates are kept as strings and must be parsed before numeric use; they are null until
	 * set.
	 */
	private String lat;
	private String lng;

	public String getLtype() {
		return ltype;
	}
	public void setLtype(String ltype) {
		this.ltype = ltype;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
