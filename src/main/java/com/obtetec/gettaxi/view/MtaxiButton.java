/*
 * A plain Button with no behaviour of its own, inflated from layout XML through the two-argument
 * constructor.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The later version's button. */
public class MtaxiButton extends Button {
	public MtaxiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
