/*
 * Base screen class giving no-op defaults for every ICommonUI callback and for the view and dialog
 * click listeners, so subclasses override only the ones they need. Boolean callbacks return false
 * (not handled), and onCreateDialog returns null.
 */
package com.obtetec.GetTaxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Implements the view click listener, so a subclass can pass itself straight to
 * setOnClickListener.
 */
public class CommonUI implements ICommonUI, View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener 
{
	public CommonUI() {
	}

	public void viewActive(int subId) {
	}
	public void viewSave() {
	}
	public void viewClose() {
	}
	public void onClick(View v) {
	}
	public void onClick(DialogInterface dialog, int which) {
	}
	public Dialog onCreateDialog(int id) {
		return null;
	}
	public boolean onLongClick(View v) {
		return false;
	}
	/**
	 * Returning false tells the caller the intent was not handled.
	 */
	public boolean evtIntent(Intent intent, boolean hc) {
		return false;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	public void doStartQryState() {
	}
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	public void onKsDispatchTouch(MotionEvent ev) {
	}
	public void onCameraChange(CameraPosition position) {
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
	public void doQryOnCarMenu() {
	}
	public void doQryInDispatchList() {
	}
	public void doPostStatusUpdate(String subject, String body, String recomm_code, String fbRecomm_url, String img) {
	}

}
