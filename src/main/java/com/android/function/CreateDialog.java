/*
 * Wraps AlertDialog.Builder so each screen gets a dialog with an optional title and message and
 * one or two labelled buttons. It returns the created dialog without showing it.
 */
package com.android.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the member club's alert dialogs. The callers call show() on the result themselves.
 */
public class CreateDialog {

	/**
	 * One-button dialog. Title or message may be null. The back key does not close it, so the
	 * caller's listener (which often finishes the screen) always runs.
	 */
	public static AlertDialog getAlertSingleButtonDialog(Context context, String title, String msg,
			String btnText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title or message is left unset rather than passed to the builder.
		if (title != null)
			builder.setTitle(title);
		if (msg != null)
			builder.setMessage(msg);
		builder.setPositiveButton(btnText, listener);
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Two-button dialog: btn1Text with listener1 is the positive button, btn2Text with listener2
	 * the negative one.
	 */
	public static AlertDialog getAlertTwoButtonDialog(Context context, String title, String msg,
			String btn1Text, String btn2Text, DialogInterface.OnClickListener listener1,
			DialogInterface.OnClickListener listener2, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		if (msg != null)
			builder.setMessage(msg);
		// AlertDialog buttons dismiss the dialog after their listener runs, and a button with a
		// null listener just dismisses it.
		builder.setPositiveButton(btn1Text, listener1);
		builder.setNegativeButton(btn2Text, listener2);
		// With cancelable true, the back key dismisses the dialog without calling either listener.
		builder.setCancelable(cancelable);
		return builder.create();
	}
}
