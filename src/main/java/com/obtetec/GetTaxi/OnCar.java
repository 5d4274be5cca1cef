/*
 * Host stack for the on-car view: it tags itself ON_CAR and uses an OnCarMenu built with the
 * host's stored preferences as its base screen.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class OnCar extends StackHost {

	public OnCar(FragmentActivity ctx, SharedPreferences pref) {
		super(ctx, pref);
		mTmcViewId = ITmcView.TmcViewId.ON_CAR;
	}
	@Override
	public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost stack) {
		return new OnCarMenu(ctx, mPrefs.get(),stack);
	}
	
}
