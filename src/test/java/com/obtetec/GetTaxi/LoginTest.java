/*
 * Walks the login flows from the PickTeam launcher: a saved returning member, a wrong password
 * with its retries, registration by a verifying call or by SMS, and a foreign SIM. Tests count
 * login requests with asked(LOGIN) and move time with later() to reach retry points, so the exact
 * counts follow the app's retry timing. toMain chains the activities: it waits for Login to
 * finish, passes its result back to PickTeam, then takes the Main that PickTeam starts.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import standin.StandIn;

public class LoginTest extends AppTest {
	/**
	 * The address whose request count the tests check through asked().
	 */
	private static final String LOGIN = "www.taxi.example/login";

	/** Login finishes with OK; PickTeam then opens Main, which shows GmapMain on the Dispatch tab. */
	private Main toMain(PickTeam pick, Activity login) {
		// The result code is read only once Login is finishing, after it has set its result.
		runUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		returnResult(login, pick);
		return next(pick, Main.class);
	}

	@Test
	public void returningMemberLogsInThenLogsInByItselfNextTime() {
		savedMember();
		PickTeam pick = launch();
		Login login = next(pick, Login.class);
		login.findViewById(R.id.btn_login).performClick();
		Main main = toMain(pick, login);
		assertNotNull(main.findViewById(R.id.gmapMainView));
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.gmapMainView));
		// Main saves the login as it stops; the next start logs in with no tap.
		stop(main);
		pick = launch();
		login = next(pick, Login.class);
		main = toMain(pick, login);
		// Two requests: the tapped login and the automatic one on the second start, which needed
		// no click.
		assertEquals(2, asked(LOGIN));
	}

	@Test
	public void wrongPasswordShowsTheServiceTextAndStaysOnLogin() {
		server.addMember(PHONE, PASSWORD, true);
		app.getSharedPreferences("PickTeam", 0).edit().putString("phone", PHONE)
				.putString("password", "135790").commit();
		PickTeam pick = launch();
		Login login = next(pick, Login.class);
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the first attempt while Login is still open.
		runUntil(() -> asked(LOGIN) == 1 && !login.isFinishing());
		// Retries at 10 s (the screen's default), then 15 s on (its waits add up, in the service's
		// retry_dur of 5 s) until retry_max x retry_dur; then the service's text shows.
		later(10);
		runUntil(() -> asked(LOGIN) == 2);
		later(15);
		runUntil(() -> alertText() != null && alertText().contains("密碼錯誤"));
		// The first attempt plus the retries at 10 s and 25 s.
		assertEquals(3, asked(LOGIN));
		assertFalse(login.isFinishing());
		// "繼續" tries again after retry_dur.
		tap(AlertDialog.BUTTON_POSITIVE);
		later(4);
		runUntil(() -> true);
		// Four seconds after "繼續" nothing has been sent; the fourth request comes at 5 s.
		assertEquals(3, asked(LOGIN));
		later(1);
		runUntil(() -> asked(LOGIN) == 4);
	}

	@Test
	public void newNumberDialsToVerifyThenLogsIn() {
		PickTeam pick = launch();
		Login login = next(pick, Login.class);
		runUntil(() -> asked(LOGIN) == 1);
		login.findViewById(R.id.btnDialReg1).performClick();
		Login2 login2 = next(login, Login2.class);
		EditText phone = (EditText) login2.findViewById(R.id.etPhoneNum);
		// Too short a number is rejected on the phone, with the empty_phone text and no login
		// request.
		phone.setText("12345");
		login2.findViewById(R.id.btnDialReg1).performClick();
		assertEquals(app.getString(R.string.empty_phone), alertText());
		runUntil(() -> true);
		assertEquals(1, asked(LOGIN));

		phone.setText(PHONE);
		login2.findViewById(R.id.btnDialReg1).performClick();
		// The confirm dialog's title carries the number typed.
		runUntil(() -> alert() != null && shadowOf(alert()).getTitle().toString().contains(PHONE));
		tap(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(login2).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + StandIn.DIAL_NUMBER, call.getDataString());
		// The test reports the call to the server and requires it to accept it. Returning to
		// Login2 then logs in and opens Main straight from Login2, without PickTeam.
		assertTrue(server.phoneCall(PHONE, StandIn.DIAL_NUMBER));
		comeBack(login2);
		runUntil(() -> login2.isFinishing());
		Main main = next(login2, Main.class);
		assertNotNull(main.findViewById(R.id.gmapMainView));
	}

	@Test
	public void smsRegistrationLogsInOnceTheServiceHasTheSms() {
		PickTeam pick = launch();
		Login login = next(pick, Login.class);
		runUntil(() -> asked(LOGIN) == 1);
		login.findViewById(R.id.btnAutoReg1).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertNotNull(sms);
		// The SMS the app sent is handed to the server with its destination and text. Six seconds
		// later the app's next check finds the number registered.
		assertTrue(server.sms(PHONE, sms.getDestinationAddress(), sms.getText()));
		later(6);
		Main main = toMain(pick, login);
		assertEquals(PHONE, app.phone);
		assertEquals(PHONE, app.getAccount_phone());
	}

	@Test
	public void aForeignSimDialsTheInternationalNumber() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With this subscriber id set, the SIM counts as foreign.
		shadowOf(tm).setSubscriberId("310260000000001");
		PickTeam pick = launch();
		Login login = next(pick, Login.class);
		runUntil(() -> asked(LOGIN) == 1);
		login.findViewById(R.id.btnDialReg1).performClick();
		Login2 login2 = next(login, Login2.class);
		((EditText) login2.findViewById(R.id.etPhoneNum)).setText(PHONE);
		login2.findViewById(R.id.btnDialReg1).performClick();
		runUntil(() -> alert() != null && shadowOf(alert()).getTitle().toString().contains(PHONE));
		tap(AlertDialog.BUTTON_POSITIVE);
		// The dial number loses its leading digit and gains +886, so "0X…" becomes "+886X…".
		assertEquals("tel:+886" + StandIn.DIAL_NUMBER.substring(1),
				shadowOf(login2).getNextStartedActivity().getDataString());
	}
}
