/*
 * Stack host for the dispatch tab: marks its view id as DISPATCH and uses GmapMain as its base
 * screen.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class Dispatch extends StackHost {

	public Dispatch(FragmentActivity ctx, SharedPreferences pref) {
		super(ctx, pref);
		mTmcViewId = ITmcView.TmcViewId.DISPATCH;
	}

	@Override
	public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost ss) {
		// Uses the stored mPrefs rather than the pref argument.
		return new GmapMain(ctx, mPrefs.get(), ss);
	} 


}
