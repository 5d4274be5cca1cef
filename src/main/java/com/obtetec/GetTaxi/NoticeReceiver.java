/*
 * Relays notice intents through an ordered app broadcast and posts status-bar notifications that
 * reopen Main. sendBroadcast stamps the intent with NOTICE_BROADCAST and sends it ordered. A
 * receiver registered with newFilter's filter starts that intent as an activity. extractMessage
 * pulls display text from a pushed value.
 */
package com.obtetec.GetTaxi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obtetec.net.L;

public class NoticeReceiver extends BroadcastReceiver {
	public static final String NOTICE_BROADCAST = "com.obtetec.GetTaxi.NoticeReceiver.BROADCAST";
	/**
	 * These ids are also the notify() ids, so a new notification of one kind replaces the one of
	 * that kind already showing.
	 */
	public static final int NOTIFICATION_FOR_MSG = 1;
	public static final int NOTIFICATION_FOR_OPENING = 2;
	public static final int NOTIFICATION_FOR_DOWNLOAD = 3;
	public static final int NOTIFICATION_FOR_CONNECTION = 4;
	public static final int NOTIFICATION_FOR_NETWORK = 5;
	public static final int NOTIFICATION_FOR_GGS = 6;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Bundle b = intent.getExtras();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		// Because the broadcast is ordered, aborting it keeps any lower-priority receiver from
		// also starting the intent.
		abortBroadcast();
	}

	public static void sendBroadcast(Context ctx, Intent intent) {
		Bundle b = intent.getExtras();
		intent.setAction(NOTICE_BROADCAST);
		ctx.sendOrderedBroadcast(intent, null);
		L.msg("sendBroadcast: value %s%n", b.getString("value"));		
	}

	public static IntentFilter newFilter() {
		IntentFilter filter = new IntentFilter(NOTICE_BROADCAST);
		return filter;
	}

	public static void showNotificationMessage(Context ctx, String title, String msg) {
		showNotificationMessage(ctx, NOTIFICATION_FOR_MSG, title, msg, null);
	}
	public static void showNotificationMessage(Context ctx, String title, String msg, Bundle b) {
		showNotificationMessage(ctx, NOTIFICATION_FOR_MSG, title, msg, b);
	}
	public static void showNotificationMessage(Context ctx, 
			int msgId, String title, String msg, Bundle b) {
		// Only ids 1 to 3 (message, opening, download) post anything; connection, network and GGS
		// ids return with nothing shown.
		if (msgId < NOTIFICATION_FOR_CONNECTION) {
			if (title == null) {
				title = "Example Taxi";
			}
			NotificationManager nm = (NotificationManager)ctx.getSystemService(
					Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.icon48, msg, System.currentTimeMillis());
			if (b == null) {
				b = new Bundle();
				b.putString("notification", "push");
			}
			Intent intent = new Intent(ctx, Main.class);
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
			// PendingIntent, so an older notification opens Main with the newest bundle.
			PendingIntent contentIntent = 
					PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ctx, title, msg, contentIntent);
			notification.defaults = Notification.DEFAULT_SOUND;
			nm.notify(msgId, notification);
		}
	}
	
	public static String extractMessage(String notification, String value) {
		if (value == null) {
			value = "";
		}
		String msg = null;
		if (notification.equals("db")) {
			try {
				// For "db" the value is tab-separated and the message is the third field, e.g.
				// "a\tb\thello" gives "hello"; fewer fields leave msg null.
				String[] pairs = value.split("\t");
				msg = pairs[2];
			} catch (Exception e) {}
		} else if (notification.equals("face")) {
			
		} else if (notification.equals("func")) {

		}
		return msg;
	}
}
