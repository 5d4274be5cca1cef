/*
 * Map tab host: a StackHost tagged with the GMAP view id whose base screen is a GmapMain built
 * from the host's stored preferences.
 */
package com.obtetec.GetTaxi;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

public class GMap extends StackHost {
    
    public GMap(FragmentActivity ctx, SharedPreferences pref) {
        super(ctx, pref);
        this.mTmcViewId = ITmcView.TmcViewId.GMAP;
    }

    @Override
    public ICommonUI getBaseUI(FragmentActivity ctx, SharedPreferences pref, IStackHost stackHost) {
        return new GmapMain(ctx, this.mPrefs.get(), stackHost);
    }
    
}
