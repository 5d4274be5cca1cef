/*
 * Forwards to the profile page through openPage and finishes at once, without setting a layout of
 * its own.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;

import com.obtetec.gettaxi.data.Page;

import unnamed.BaseActivity;

/** The member's page, where he checks his e-mail: this app's member data page (Main's). */
public class MenuMember extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openPage(Page.PAGE_PROFILE, null, null);
		finish();
	}
}
