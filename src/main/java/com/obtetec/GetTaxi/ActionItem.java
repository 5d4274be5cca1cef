/*
 * Holds the drawable one menu entry shows; it stays null until setIcon is called.
 */
package com.obtetec.GetTaxi;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu: an icon.
 */
public class ActionItem {
	private Drawable mIcon;

	public ActionItem() {
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
