/*
 * A StackHost for the settings view: the constructor tags it with the SETTING view id, and
 * getBaseUI returns an OthersMenu as the root, built with the preferences held in mPrefs rather
 * than the pref argument.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class Setting extends StackHost
{
    public Setting(FragmentActivity ctx, SharedPreferences prefs)
    {
    	super(ctx, prefs);
    	mTmcViewId = ITmcView.TmcViewId.SETTING;
    }
    
    @Override
    public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost stack)
    {
    	return new OthersMenu(ctx, mPrefs.get(), stack);
    }
}
