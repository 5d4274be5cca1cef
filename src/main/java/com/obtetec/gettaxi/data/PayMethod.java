/*
 * Holds a pay method's type code and name. The JSON constructor reads them with optInt and
 * optString, so a missing type becomes 0, which reads as cash, and a missing name becomes "". The
 * type can change through setType; the name cannot.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A way to pay a business offers: its type (0 cash, 1 credit card, 4 signing bill, 5 m-points,
 * 7 points top-up, 8 company reimbursement, 9 signing by bank) and its name.
 */
public class PayMethod implements Serializable {
	private int type;
	private final String name;

	public PayMethod(int type, String name) {
		this.type = type;
		this.name = name;
	}

	PayMethod(JSONObject json) {
		this(json.optInt("type"), json.optString("name"));
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
}
