/*
 * Contract for every screen the stack hosts can show. It covers the lifecycle calls viewActive,
 * viewSave and viewClose, plus activity events passed on to the screen: intents, dialogs, focus,
 * activity results, touches and map camera changes. It also extends the view click, long-click and
 * dialog click listeners, so a screen can register itself as its own listener.
 */
package com.obtetec.GetTaxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public interface ICommonUI extends View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener {
    boolean evtIntent(Intent intent, boolean fOnCreate);

    void viewActive(int id);

    void viewSave();

    void viewClose();

    Dialog onCreateDialog(int id);

    void onWindowFocusChanged(boolean hasFocus);

    void doStartQryState();

    void doQryOnCarMenu();

    void doQryInDispatchList();

    void doPostStatusUpdate(String refrenceId, String status, String lat, String lng, String srcName);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    boolean dispatchTouchEvent(MotionEvent ev);

    void onKsDispatchTouch(MotionEvent ev);

    void onCameraChange(CameraPosition position);

}
