/*
 * Drives the call-case login and main screen under Robolectric against the test server, which gets
 * a call-case account before every test. Each test opens ActivityCallCaseLogin with an intent that
 * carries a serialized CallCaseLoginState, or null. It types the account, password and extension,
 * then counts requests to LOGIN to know when the login round trip has ended. The checks cover the
 * login button's enabling rule, the error alert on a bad password, the three saved preference
 * keys, and how the main screen's result finishes or resets the login. They also cover the main
 * screen's tabs, its complete button and the wallet page.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.ActivityMainCallCase;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.FirstTabFragment;
import unnamed.WalletFragment;

/** The later version's call case ("fex"): its login and its main screen, started as its trip screen starts them. */
public class CallCaseTest extends AppTest {
	/**
	 * EXT is the extension that the main screen's first tab shows after "#", so a good login there
	 * reads "fex001 #12".
	 */
	private static final String ACCOUNT = "fex001", FEX_PASSWORD = "fx2468", EXT = "12";
	/**
	 * Both the login and the main screen's complete button send this request, so the tests read
	 * its count against a baseline or a known total.
	 */
	private static final String LOGIN = "www.taxi.example/callcase_login";

	@Before
	public void callCaseAccount() {
		// Only FEX_PASSWORD is registered, so any other password typed in logIn gets the login
		// error.
		server.addCallCaseAccount(ACCOUNT, FEX_PASSWORD);
	}

	/** The trip screen opens the login for request 4, with the state of a login it made itself, or none. */
	private ActivityCallCaseLogin openLogin(CallCaseLoginState state) {
		Bundle b = new Bundle();
		// A null state is put under the key as well, and the tests use this for a login with no
		// earlier state.
		b.putSerializable("callCaseLoginState", state);
		return start(ActivityCallCaseLogin.class, new Intent(app, ActivityCallCaseLogin.class).putExtras(b));
	}

	private void logIn(ActivityCallCaseLogin login, String password) {
		type(login, R.id.edit_account, ACCOUNT);
		type(login, R.id.edit_password, password);
		type(login, R.id.edit_ext, EXT);
		// The baseline is taken before the click, so the wait ends on exactly this request,
		// however many this screen sent before.
		int asked = asked(LOGIN);
		login.findViewById(R.id.btn_login).performClick();
		runUntil(() -> asked(LOGIN) == asked + 1);
		// A counted request does not mean its reply has been handled, so callers get a moment more
		// before they check alerts, preferences or the next activity.
		aMoment();
	}

	@Test
	public void loginNeedsBothFieldsAndAKnownPassword() {
		loggedIn();
		ActivityCallCaseLogin login = openLogin(null);
		View button = login.findViewById(R.id.btn_login);
		// The button turns on only while both account and password are non-empty; the extension is
		// still blank when it turns on, so it is not required.
		assertFalse(button.isEnabled());
		type(login, R.id.edit_account, ACCOUNT);
		assertFalse(button.isEnabled());
		type(login, R.id.edit_password, "x");
		assertTrue(button.isEnabled());
		type(login, R.id.edit_account, "");
		assertFalse(button.isEnabled());

		// logIn also fills the extension, so the wrong password is the only reason this login
		// fails.
		logIn(login, "wrong");
		assertEquals(app.getString(R.string.call_case_login_error_msg), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// A failed login starts no screen and writes no account to the CallCase preferences.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("CallCase", 0).contains("callCaseAccount"));

		login.findViewById(R.id.btn_forget_password).performClick();
		// In this setup the forgotten-password button answers with the same error message as a
		// failed login.
		assertEquals(app.getString(R.string.call_case_login_error_msg), alertText());
	}

	@Test
	public void loginSavesTheAccountAndTheMainScreensBackClosesIt() {
		loggedIn();
		ActivityCallCaseLogin login = openLogin(null);
		logIn(login, FEX_PASSWORD);
		SharedPreferences saved = app.getSharedPreferences("CallCase", 0);
		// The three saved values are joined with spaces so one assertion covers all of them:
		// "fex001 fx2468 12".
		assertEquals(ACCOUNT + " " + FEX_PASSWORD + " " + EXT, saved.getString("callCaseAccount", "") + " "
				+ saved.getString("callCasePassword", "") + " " + saved.getString("callCaseExt", ""));
		ActivityMainCallCase main = next(login, ActivityMainCallCase.class);
		// The first tab's fragment and its view appear only after the activity starts, so the test
		// polls for both before it reads the text.
		runUntil(() -> first(main) != null && first(main).getView() != null);
		assertEquals(ACCOUNT + " #" + EXT, ((TextView) first(main).getView()).getText().toString());

		main.findViewById(R.id.btn_back).performClick();
		// The main screen's own back button sets RESULT_OK, and handing that result to the login
		// makes the login finish too.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		returnResult(main, login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void aMainScreenLeftOtherwiseClearsTheLoginsFields() {
		loggedIn();
		ActivityCallCaseLogin login = openLogin(null);
		logIn(login, FEX_PASSWORD);
		ActivityMainCallCase main = next(login, ActivityMainCallCase.class);
		// System back, unlike btn_back, leaves the login open once its result is returned, and the
		// login empties all three fields.
		main.onBackPressed();
		returnResult(main, login);
		assertFalse(login.isFinishing());
		// The joined text is empty only if every field is empty.
		assertEquals("", text(login, R.id.edit_account) + text(login, R.id.edit_password) + text(login, R.id.edit_ext));
	}

	@Test
	public void withALoginStateItGoesOnAtOnce() {
		loggedIn();
		// A state whose first value is true sends the login straight to the main screen, and a
		// LOGIN count of 0 shows that no login request went out.
		ActivityCallCaseLogin login = openLogin(new CallCaseLoginState(true, ACCOUNT, EXT));
		next(login, ActivityMainCallCase.class);
		assertEquals(0, asked(LOGIN));
	}

	/**
	 * Returns null until the fragment has been added, which lets callers poll on it.
	 */
	private static FirstTabFragment first(ActivityMainCallCase main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof FirstTabFragment) return (FirstTabFragment) f;
		return null;
	}

	@Test
	public void theTabsMoveThePagesAndTheWalletShowsTheAccount() throws Exception {
		loggedIn();
		// The preferences are written as a successful login writes them, because this test starts
		// the main screen directly with no login before it.
		app.getSharedPreferences("CallCase", 0).edit().putString("callCaseAccount", ACCOUNT)
				.putString("callCasePassword", FEX_PASSWORD).putString("callCaseExt", EXT).commit();
		Bundle b = new Bundle();
		b.putSerializable("callCaseLoginState", new CallCaseLoginState(true, ACCOUNT, EXT));
		ActivityMainCallCase main = start(ActivityMainCallCase.class, new Intent(app, ActivityMainCallCase.class).putExtras(b));
		ViewPager2 pager = (ViewPager2) main.findViewById(R.id.viewPager);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
		assertEquals(4, tabs.getTabCount());
		// Swiping is off, so pages change only through the tabs.
		assertFalse(pager.isUserInputEnabled());
		View complete = main.findViewById(R.id.layout_complete);
		assertEquals(View.VISIBLE, complete.getVisibility());

		// The complete button asks the call-case service again for the first page.
		main.findViewById(R.id.btn_complete).performClick();
		// The count is 1 because no login was made in this test, so the click alone sent this
		// request.
		runUntil(() -> asked(LOGIN) == 1);

		tabs.getTabAt(3).select();
		idle();
		assertEquals(3, pager.getCurrentItem());
		// The wallet page, tab 3, hides the complete layout; tab 0 shows it again below.
		assertEquals(View.GONE, complete.getVisibility());
		WalletFragment wallet = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof WalletFragment) wallet = (WalletFragment) f;
		// The wallet fragment's view is a WebView, and its last loaded URL carries the call-case
		// account and the member's PHONE as query parameters.
		String url = shadowOf((WebView) wallet.getView()).getLastLoadedUrl();
		assertEquals("https://wallet.example/driver?fexacc=" + ACCOUNT + "&member=" + PHONE, url);
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The URL is fetched directly, and the page must show both the account and the phone as
		// element text.
		assertTrue(page, page.contains(">" + ACCOUNT + "<") && page.contains(">" + PHONE + "<"));

		tabs.getTabAt(0).select();
		idle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, complete.getVisibility());

		// Turned, the complete button still asks again for the page shown.
		turn(main).findViewById(R.id.btn_complete).performClick();
		// A count of 2 shows that the button on the turned screen still sends the request.
		runUntil(() -> asked(LOGIN) == 2);
	}
}
