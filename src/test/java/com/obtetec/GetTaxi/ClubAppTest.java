/*
 * Base for the club tests. It reaches the club's home from Main's Setting tab after the taxi
 * login, logs a member in and waits out loading dialogs. The club screens show a progress dialog
 * while they load, so the helpers tell progress dialogs apart from real ones. type and pick act as
 * a tap on a field and on a wheel dialog's button would.
 */
package com.obtetec.GetTaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import com.obtetec.mbc.Activity_Home;
import com.obtetec.mbc.Activity_Member_Login;

import kankan.wheel.widget.WheelView;

/** The member club's screens as a member reaches them: from the Setting tab, after the taxi login. */
public abstract class ClubAppTest extends AppTest {
	protected static final String CLUB_PASSWORD = "135790";

	/** From the Setting tab, the mileage-bonus button opens the club's home screen. */
	protected Activity_Home club() {
		// The club is reached only from Main, so the taxi login comes first.
		Main main = loggedIn();
		main.findViewById(R.id.tabSetting).performClick();
		runUntil(() -> true);
		main.findViewById(R.id.btnMilesBounsImg).performClick();
		return next(main, Activity_Home.class);
	}

	/** Home's log-in button, the password, then log in; returns the login screen once it answered. */
	protected Activity_Member_Login logIn(Activity_Home home, String password) {
		home.findViewById(R.id.home_button_logint).performClick();
		Activity_Member_Login login = next(home, Activity_Member_Login.class);
		type(login, R.id.memberlogin_edittext_inputpassword, password);
		login.findViewById(R.id.memberlogin_button_login).performClick();
		// Either outcome ends the wait: a good login finishes the screen, and a bad one shows a
		// dialog that is not a progress dialog.
		runUntil(() -> login.isFinishing() || dialog() != null);
		return login;
	}

	/**
	 * Waits, as a member does, until the screen's "讀取中" progress dialog is gone and the reply
	 * it waited for has had a moment to land.
	 */
	protected void loaded() {
		runUntil(() -> !(alert() instanceof ProgressDialog));
		aMoment();
	}

	/** The alert showing, not counting a progress dialog. */
	protected AlertDialog dialog() {
		// Returns null both when no alert shows and when the alert is a progress dialog, so waits
		// on dialog() skip loading states.
		return alert() instanceof ProgressDialog ? null : alert();
	}

	protected static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// A tap focuses the field; Robolectric reports the focused view only when told.
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	/** Turns the wheels of the wheel dialog just shown to these items and taps its confirm button. */
	protected void pick(int nextId, int[] wheelIds, int... items) {
		Dialog d = ShadowDialog.getLatestDialog();
		// wheelIds and items are paired by index; items decides how many wheels turn, and wheelIds
		// must be at least that long.
		for (int i = 0; i < items.length; i++)
			((WheelView) d.findViewById(wheelIds[i])).setCurrentItem(items[i]);
		View next = d.findViewById(nextId);
		long t = SystemClock.uptimeMillis();
		// The button gets real down and up touch events at (1,1) in its own coordinates rather
		// than performClick, so a touch listener on it sees the tap as well as any click handler.
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The looper runs so the dialog's dismissal and the chosen values reach the screen before
		// callers read them.
		idle();
	}
}
