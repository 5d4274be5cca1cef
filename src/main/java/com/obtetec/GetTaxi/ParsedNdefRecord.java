package com.obtetec.GetTaxi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementations supply a View representing one parsed NDEF record.
 */
interface ParsedNdefRecord {

    /**
     * Returns a View which represents this record.
     *
     * This View will be added to a parent, so it is recommended to inflate from the passed
     * {@link LayoutInflater} for consistency.
     */
    View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset);
}
