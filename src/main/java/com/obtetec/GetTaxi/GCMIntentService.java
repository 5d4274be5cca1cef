/*
 * Receives GCM registration and push messages for the taxi app. Registration stores the id with a
 * "gcm-" prefix both in the TaxiApp instance and in the "PickTeam" preferences. Each message sets
 * tab and dispatch flags on the TaxiApp instance from the extras. Types 1 and 4 also open Main at
 * once; every message that has a title and text posts a notification.
 */
package com.obtetec.GetTaxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Passed to the base service constructor as the GCM sender.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private NotificationManager mNotificationManager;
	/**
	 * Set by onMessage so showNotification can start Main from the service context.
	 */
	private Context mCtx;
	

	public GCMIntentService() {
		super(SENDER_ID);
	}

	protected void onError(Context context, String errorId) {
	}

	protected void onMessage(Context context, Intent intent) {
		mCtx = context;
		showNotification(context, intent);
	}

	protected void onRegistered(Context context, String registrationId) {
		TaxiApp ctx = (TaxiApp) TaxiApp.getAppContext();
		ctx.mRegistrationId = "gcm-" + registrationId;
		Log.i("mRegistrationId===", ctx.mRegistrationId);
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = getSharedPreferences("PickTeam", 0);
		prefs.edit().putString("mRegistrationId", "gcm-" + registrationId).commit();
	}

	protected void onUnregistered(Context context, String registrationId) {
		
	}
	
	public void showNotification(Context context, Intent intent) {
		TaxiApp ctx = (TaxiApp) TaxiApp.getAppContext();
        Bundle extras = intent.getExtras();
        // Tags the extras so the activity launched from them can tell it came from a push; the
        // bundle is copied into every intent built below.
        extras.putString("notification", "push");
        String title = extras.getString("title");
        String msg = extras.getString("msg");

        String type = extras.getString("type");
        // Raw type first; the type 4 and type 1 branches below overwrite it.
        ctx.currentTab = type; 
        String workId = extras.getString("workid");
        String carNo = extras.getString("carno");
        String method = extras.getString("method");
        String stage = extras.getString("stage");
        
        int id;
        // Missing or non-numeric types fall back to 1: type "abc" gives id 1 and takes the type 1
        // branch (tab "2", Main started), yet pushArrived stays "" because that check compares the
        // string.
        try {
            id = Integer.parseInt(type);
        } catch (Exception e) {
        	id = 1;
        }
        
        // Without both title and msg only currentTab and the extras change; no flags, activity or
        // notification.
        if (title != null && msg != null) {
        	// Reset on every message: pushArrived is "1" only for type "1", and pushToRefresh is
        	// true only for type "4".
        	ctx.mInDispatchBean.pushArrived = "";
        	if ("1".equals(type)) {
            	ctx.mInDispatchBean.pushArrived = type;
            }
        	
        	ctx.mInDispatchBean.pushToRefresh = false;
            if ("4".equals(type)) {
            	ctx.mInDispatchBean.pushToRefresh = true;
            }
            
            mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = null;

            // Types 4 and 1 start Main immediately and also make it the notification target,
            // selecting tab "4" or "2"; other types only target Main when ctx.mainTab is set, else
            // PickTeam, without starting anything.
            if (id==4) {
            	ctx.currentTab = "4";
            	Intent inPushToMain = new Intent(context, Main.class);
            	inPushToMain.putExtras(extras);
            	// NEW_TASK is required to start an activity from a service; CLEAR_TOP with
            	// SINGLE_TOP hands the intent to an existing Main instance instead of stacking a
            	// new one.
            	inPushToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	// With request code 0 and FLAG_UPDATE_CURRENT every message shares one
            	// PendingIntent, and its extras are replaced by the newest message's.
            	contentIntent = PendingIntent.getActivity(context, 0, inPushToMain, PendingIntent.FLAG_UPDATE_CURRENT);
            	mCtx.startActivity(inPushToMain);
            } else if (id==1) {
            	ctx.currentTab = "2";
            	Intent inPushToMain = new Intent(context, Main.class);
            	inPushToMain.putExtras(extras);
            	inPushToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	contentIntent = PendingIntent.getActivity(context, 0, inPushToMain, PendingIntent.FLAG_UPDATE_CURRENT);
            	mCtx.startActivity(inPushToMain);
            } else {
            	if (ctx.mainTab) {
                    Intent inPushToMain = new Intent(context, Main.class);
                    inPushToMain.putExtras(extras);
                    inPushToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    contentIntent = PendingIntent.getActivity(context, 0, inPushToMain, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                	Intent inPushToMain = new Intent(context, PickTeam.class);
                	inPushToMain.putExtras(extras);
                	inPushToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                	contentIntent = PendingIntent.getActivity(context, 0, inPushToMain, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
            Notification myNotification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker(msg)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
        		.setAutoCancel(true).setSmallIcon(R.drawable.icon48)
        		.build();
            
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The type number is the notification id, so a new message of the same type replaces
            // the earlier one; auto-cancel removes it when tapped.
            mNotificationManager.notify(id, myNotification);
        }
    }

}
