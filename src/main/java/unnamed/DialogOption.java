/*
 * A title and listener pair that DialogHelper.showOptions turns into one button; with a null
 * listener the button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

/** A button of an options dialog (DialogHelper.showOptions): its title and what it does. */
public class DialogOption {
	final String title;
	final DialogInterface.OnClickListener listener;

	public DialogOption(String title, DialogInterface.OnClickListener listener) {
		this.title = title;
		this.listener = listener;
	}
}
