/*
 * Forwards to the PAGE_MPAY page through openPage and finishes at once, without setting a layout
 * of its own.
 */
package com.obtetec.gettaxi.pay;

import android.os.Bundle;

import com.obtetec.gettaxi.data.Page;

import unnamed.BaseActivity;

/** Adding a new credit card, for the expired one taken away: this app's cards page (Main's). */
public class PayNewCreditCard extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openPage(Page.PAGE_MPAY, null, null);
		finish();
	}
}
