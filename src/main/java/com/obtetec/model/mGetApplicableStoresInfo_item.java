/*
 * Carries one applicable store's name, phone, address, coordinates and distance as plain get/set
 * properties, with no validation or conversion between them.
 */
package com.obtetec.model;

public class mGetApplicableStoresInfo_item {
	private String applicableStoreName;
	private String applicableStoreTEL;
	private String applicableStoreADD;
	/**
	 * Latitude and longitude are kept as Strings, so any distance arithmetic must parse them
	 * first; nothing here keeps them in step with applicableStoreDistance.
	 */
	private String applicableStoreLatitude;
	private String applicableStoreLongitude;
	/**
	 * A primitive double, so it reads 0.0 until setApplicableStoreDistance is called and cannot
	 * tell "unset" apart from "zero distance".
	 */
	private double applicableStoreDistance;
	
	public double getApplicableStoreDistance() {
		return applicableStoreDistance;
	}
	public void setApplicableStoreDistance(double applicableStoreDistance) {
		this.applicableStoreDistance = applicableStoreDistance;
	}
	public String getApplicableStoreName() {
		return applicableStoreName;
	}
	public void setApplicableStoreName(String applicableStoreName) {
		this.applicableStoreName = applicableStoreName;
	}
	public String getApplicableStoreTEL() {
		return applicableStoreTEL;
	}
	public void setApplicableStoreTEL(String applicableStoreTEL) {
		this.applicableStoreTEL = applicableStoreTEL;
	}
	public String getApplicableStoreADD() {
		return applicableStoreADD;
	}
	public void setApplicableStoreADD(String applicableStoreADD) {
		this.applicableStoreADD = applicableStoreADD;
	}
	public String getApplicableStoreLatitude() {
		return applicableStoreLatitude;
	}
	public void setApplicableStoreLatitude(String applicableStoreLatitude) {
		this.applicableStoreLatitude = applicableStoreLatitude;
	}
	public String getApplicableStoreLongitude() {
		return applicableStoreLongitude;
	}
	public void setApplicableStoreLongitude(String applicableStoreLongitude) {
		this.applicableStoreLongitude = applicableStoreLongitude;
	}
}
