/*
 * Names the pages openPage can open; the constants carry no data of their own.
 */
package com.obtetec.gettaxi.data;

/** The pages the later version's screens open by name (BaseActivity.openPage). */
public enum Page {
	PAGE_PROFILE, PAGE_MENU, PAGE_MPAY, PAGE_OTHER, PAGE_BOOKING
}
