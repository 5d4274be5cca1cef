/*
 * A TextView whose show() and hide() switch between VISIBLE and GONE. GONE also frees the badge's
 * layout space, unlike INVISIBLE.
 */
package com.obtetec.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A small count badge placed in the layout XML (colours and position come from there). The row
 * adapter sets its background, text size and text, and switches it with show() and hide().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
