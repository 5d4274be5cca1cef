package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The later version's message dialogs: a title, a message, an icon (-1 for none) and buttons. */
public final class DialogHelper {
	private DialogHelper() {
	}

	public static void showDialog(Context context, String title, String message, int icon,
			String positive, DialogInterface.OnClickListener positiveListener) {
		showDialog(context, title, message, icon, positive, positiveListener, null, null);
	}

	public static void showDialog(Context context, String title, String message, int icon,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener);
		if (icon != -1)
			b.setIcon(icon);
		if (negative != null)
			b.setNegativeButton(negative, negativeListener);
		b.show();
	}
}
