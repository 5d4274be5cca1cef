package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private TaxiApp app;

	@Before
	public void setUp() {
		app = (TaxiApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	private void sim(int state) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
	}

	/** The host starts the launcher from the manifest; returns the activity PickTeam starts. */
	private Intent launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity a = Robolectric.buildActivity(PickTeam.class, launcher).setup().get();
		assertEquals(PickTeam.class.getName(), launcher.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void firstStartWithSimOpensLogin() {
		sim(TelephonyManager.SIM_STATE_READY);
		Intent next = launch();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertNotNull(app.webService);
		assertFalse(app.uuid.isEmpty());
		assertEquals(app.uuid, app.getSharedPreferences("PickTeam", 0).getString("uuid", ""));
		assertEquals(true, app.isInit);
	}

	@Test
	public void firstStartWithoutSimOpensLogin2() {
		sim(TelephonyManager.SIM_STATE_ABSENT);
		Intent next = launch();
		assertEquals(Login2.class.getName(), next.getComponent().getClassName());
		assertFalse(app.IsSimExist);
	}

	@Test
	public void returningMemberOpensLogin() {
		sim(TelephonyManager.SIM_STATE_READY);
		app.getSharedPreferences("PickTeam", 0).edit()
				.putString("phone", "0912345678").putString("password", "123456").commit();
		Intent next = launch();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertEquals("0912345678", app.phone);
		assertEquals(false, app.isInit);
	}
}
