/*
 * Stack host for the in-dispatch tab: it tags itself with IN_DISPATCH and supplies InDispatchList
 * as the base screen.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class InDispatch extends StackHost {

    public InDispatch(FragmentActivity ctx, SharedPreferences pref) {
        super(ctx, pref);
        super.mTmcViewId = ITmcView.TmcViewId.IN_DISPATCH;
    }

    /**
     * Passes the host's stored preferences on rather than the pref argument.
     */
    public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost host) {
        return new InDispatchList(ctx, mPrefs.get(), host);
    }
}
