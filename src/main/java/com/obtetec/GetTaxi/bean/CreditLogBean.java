/*
 * Holds one credit trade log row as plain strings: work id, trade date, car numbers, trade state
 * and total amount, each with a getter and setter.
 */
package com.obtetec.GetTaxi.bean;

public class CreditLogBean {
	private String workId;					//叫車單ID
	private String tradeDate;				//交易日期
	private String carNo;					//車牌號碼
	private String carLicenseNum;		//車牌編號
	private String tradeState;			//交易狀況
	/**
	 * The total is stored as text, so callers must parse it before doing any arithmetic.
	 */
	private String amt;						//總金額
	
	public String getWorkId() {
		return workId;
	}
	public void setWorkId(String workId) {
		this.workId = workId;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public String getCarLicenseNum() {
		return carLicenseNum;
	}
	public void setCarLicenseNum(String carLicenseNum) {
		this.carLicenseNum = carLicenseNum;
	}
	public String getTradeState() {
		return tradeState;
	}
	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}

}
