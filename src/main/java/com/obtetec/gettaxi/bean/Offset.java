/*
 * Immutable holder of one offset's name, set at construction and only read.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

/** An offset (points set against the fare) the member chose: its name. */
public class Offset implements Serializable {
	private final String name;

	public Offset(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
