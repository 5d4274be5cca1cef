/*
 * Holds the status, message, next and phone strings of one pay_detail reply; each starts null and
 * its accessors store and return it unchanged.
 */
package com.obtetec.GetTaxi.bean;

/**
 * Reply of pay_detail for one ride.
 */
public class PayDetailBean {

	private String status;//狀態
	private String msg;//訊息
	private String next;
	private String phone;//電話

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
