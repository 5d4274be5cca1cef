/*
 * Describes one booking form by a fixed type, plus a title and icon that can be replaced after
 * construction.
 */
package com.obtetec.gettaxi.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/** A booking form a business offers: its type (CallTaxi, AirportPickUp, ...), title and icon. */
public class Form implements Serializable {
	private final String type;
	private String title;
	/**
	 * The field is transient, so a serialized Form, for example one passed in an intent, arrives
	 * with a null icon that has to be set again.
	 */
	private transient Drawable icon;

	public Form(String type, String title) {
		this.type = type;
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
