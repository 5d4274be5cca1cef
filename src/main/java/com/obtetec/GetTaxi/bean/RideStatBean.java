/*
 * Pairs a work_id with its state string; both start null and are stored and returned as given.
 */
package com.obtetec.GetTaxi.bean;

/**
 * One work id and its ride state (ridestat).
 */
public class RideStatBean {

	private String work_id;
	private String stat;//狀態

	public String getWork_id() {
		return work_id;
	}
	public void setWork_id(String work_id) {
		this.work_id = work_id;
	}
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
}
