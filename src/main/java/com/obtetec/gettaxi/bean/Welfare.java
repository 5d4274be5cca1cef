/*
 * Immutable holder of one chosen subsidy's name, set once at construction.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

/** A welfare ride subsidy the member chose: its name. */
public class Welfare implements Serializable {
	private final String name;

	public Welfare(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
