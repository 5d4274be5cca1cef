/*
 * Static helpers around AlertDialog and ProgressDialog. Message dialogs are built and shown at
 * once and not kept. The progress dialog is held in one static field, so showing a new one first
 * dismisses the old one, and dismissProgress closes whichever is open.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The later version's dialogs: messages with a title, an icon (-1 for none) and buttons, a list
 * of options, and one progress dialog at a time.
 */
public final class DialogHelper {
	/**
	 * The progress dialog shown now, or null; it holds the Context it was built with until it is
	 * dismissed.
	 */
	private static ProgressDialog sProgress;

	private DialogHelper() {
	}

	public static void showDialog(Context context, String title, String message, int icon,
			String positive, DialogInterface.OnClickListener positiveListener) {
		// No negative button, and the dialog keeps the builder's default of being cancelable.
		showDialog(context, title, message, icon, positive, positiveListener, null, null);
	}

	public static void showDialog(Context context, String title, String message, int icon,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener);
		// -1 means no icon; any other value is taken as a drawable resource id.
		if (icon != -1)
			b.setIcon(icon);
		if (negative != null)
			b.setNegativeButton(negative, negativeListener);
		b.show();
	}

	/** The options as the dialog's buttons (up to three: positive, negative, neutral). */
	public static void showOptions(Context context, String title, String message, Object[] options) {
		// Not cancelable, so only one of its buttons closes it.
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
		// Options beyond the third are ignored; one option gives only a positive button, and a
		// second adds a negative one.
		for (int i = 0; i < options.length && i < 3; i++) {
			// Every option must be a DialogOption, or the cast throws ClassCastException.
			DialogOption o = (DialogOption) options[i];
			if (i == 0)
				b.setPositiveButton(o.title, o.listener);
			else if (i == 1)
				b.setNegativeButton(o.title, o.listener);
			else
				b.setNeutralButton(o.title, o.listener);
		}
		b.show();
	}

	/** A message with one or two buttons (negative null: none), cancelable or not. */
	public static void showDialog(Context context, String title, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener, boolean cancelable,
			DialogInterface.OnClickListener negativeListener, int icon) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener).setCancelable(cancelable);
		if (icon != -1)
			b.setIcon(icon);
		if (negative != null)
			b.setNegativeButton(negative, negativeListener);
		b.show();
	}

	public static void showProgress(Context context) {
		showProgress(context, null);
	}

	public static void showProgress(Context context, String message) {
		// The old dialog goes first, so two calls in a row leave only one dialog.
		dismissProgress();
		sProgress = ProgressDialog.show(context, null, message);
	}

	public static void dismissProgress() {
		// isShowing skips a dialog already closed; the field is cleared either way.
		if (sProgress != null && sProgress.isShowing())
			sProgress.dismiss();
		sProgress = null;
	}
}
