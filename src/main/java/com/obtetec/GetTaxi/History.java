/*
 * History tab host: sets its view id to HISTORY and supplies HistoryRecList as the base screen,
 * built from the host's stored preferences rather than the pref argument.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class History extends StackHost
{	

	public History(FragmentActivity ctx, SharedPreferences pref)
	{ 
		super(ctx, pref);
		mTmcViewId = ITmcView.TmcViewId.HISTORY;
	}
	
	@Override
	public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost stack)
	{
		return new HistoryRecList(ctx, mPrefs.get(), stack);
	}		
}
