/*
 * Pairs a pay app's numeric type with its name; both are fixed at construction and only read back.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;

/** A mobile pay method (a pay app) the member has: its type and name. */
public class MPayMethodItem implements Serializable {
	private final int type;
	private final String name;

	public MPayMethodItem(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
