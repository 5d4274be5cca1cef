/*
 * Adds a signing bill's number, trade serial, company name and company tax id to the ride fields
 * of PayBasicBean, all plain strings stored as given.
 */
package com.obtetec.GetTaxi.bean;

import java.io.Serializable;

/**
 * A signing-company bill; passed between screens in app.mTmpPayBean.signingBean.
 */
public class PaySigningBean extends PayBasicBean implements Serializable {

	/**
	 * Fixed serialization version; changing it stops instances serialized earlier from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private String signNo;//簽單號碼
	private String costid;//交易序號
	private String companyName;//公司名稱
	private String companyId;//公司統編

	public String getSignNo() {
		return signNo;
	}
	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}
	public String getCostid() {
		return costid;
	}
	public void setCostid(String costid) {
		this.costid = costid;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
