/*
 * Tests how the app routes a launch through PickTeam: the SIM state set on the shadow
 * TelephonyManager decides between Login and Login2, and a phone and password saved in the
 * PickTeam preferences make the start a returning one. Each test sets its state before launch,
 * then reads the intent PickTeam started and the fields it set on app.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;

public class StartTest extends AppTest {
	private void sim(int state) {
		// The SIM state must be set before launch, which reads it.
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
	}

	/** The activity PickTeam starts when the phone launches the app. */
	private Intent started() {
		return shadowOf(launch()).getNextStartedActivity();
	}

	@Test
	public void firstStartWithSimOpensLogin() {
		sim(TelephonyManager.SIM_STATE_READY);
		Intent next = started();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertNotNull(app.webService);
		// On a first start a non-empty uuid is made and saved under "uuid" in the PickTeam
		// preferences.
		assertFalse(app.uuid.isEmpty());
		assertEquals(app.uuid, app.getSharedPreferences("PickTeam", 0).getString("uuid", ""));
		assertEquals(true, app.isInit);
	}

	@Test
	public void firstStartWithoutSimOpensLogin2() {
		sim(TelephonyManager.SIM_STATE_ABSENT);
		Intent next = started();
		assertEquals(Login2.class.getName(), next.getComponent().getClassName());
		assertFalse(app.IsSimExist);
	}

	@Test
	public void returningMemberOpensLogin() {
		sim(TelephonyManager.SIM_STATE_READY);
		// A saved phone and password make the launch a returning member's: app.phone is loaded
		// from them and isInit stays false.
		app.getSharedPreferences("PickTeam", 0).edit()
				.putString("phone", "0912345678").putString("password", "123456").commit();
		Intent next = started();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals("0912345678", app.phone);
		assertEquals(false, app.isInit);
	}
}
