/*
 * Reads a signing bill from one JSON object: its ids, payment code, message, title, availability
 * and bank accounts. Everything except the chosen bank is fixed at construction. The chosen bank
 * starts null and is set by the caller, with no check that it is one of the listed banks.
 */
package com.obtetec.gettaxi.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A signing bill (a company's account the member may sign rides to): whether it can be used now
 * (else why not), its contract, the member's id with it, its payment code, and the banks it may
 * be paid through, one of them chosen.
 */
public class PaySigningBean implements Serializable {
	private final String contractId, memberId, paymentCode, message, title;
	private final boolean available;
	private final ArrayList<Bank> banks = new ArrayList<Bank>();
	private Bank selectedBank;

	public static class Bank implements Serializable {
		private final String account;

		Bank(String account) {
			this.account = account;
		}

		public String getAccount() {
			return account;
		}
	}

	public PaySigningBean(JSONObject json) {
		contractId = json.optString("contract_id");
		memberId = json.optString("member_id");
		paymentCode = json.optString("payment_code");
		message = json.optString("message");
		title = json.optString("title");
		// Only the exact string "1" makes the bill available; a missing key or any other value
		// means it is not.
		available = "1".equals(json.optString("available"));
		JSONArray b = json.optJSONArray("banks");
		// A missing banks array leaves the list empty, so isBankSelectable returns false.
		for (int i = 0; b != null && i < b.length(); i++)
			banks.add(new Bank(b.optString(i)));
	}

	public boolean isAvailable() {
		return available;
	}

	/** Why the bill can't be used now. */
	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBankSelectable() {
		return !banks.isEmpty();
	}

	public List<Bank> getBanks() {
		// Returns the held list itself, not a copy.
		return banks;
	}

	public Bank getBank(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return banks.get(index);
	}

	public Bank getSelectedBank() {
		return selectedBank;
	}

	public void setSelectedBank(Bank bank) {
		selectedBank = bank;
	}

	public String getContractId() {
		return contractId;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getPaymentCode() {
		return paymentCode;
	}
}
