/*
 * Base for Robolectric tests that run the real app against the StandIn server, on a phone with a
 * ready SIM and granted permissions. Each helper drives screens through ActivityControllers kept
 * in mControllers, so later steps (turn, stop, deliver, comeBack) can find them. runUntil is the
 * heartbeat: it starts queued services, idles the main looper, destroys finished screens, and
 * sleeps so background threads can progress. The helpers call next or start before returnResult,
 * because only start records the intent a child was opened with. stopHost destroys every screen
 * and the service, then drains what is still posted.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.callcar.MainActivity;

import kankan.wheel.widget.WheelView;
import standin.Model;
import standin.StandIn;

/**
 * The host around a job: the server stand-in, a phone with a SIM, and what Android does that
 * Robolectric leaves to the test (running started services, delivering results).
 */
@RunWith(HostRunner.class)
public abstract class AppTest {
	/**
	 * The line number given to the SIM and the login saved by savedMember; the server knows this
	 * member with PASSWORD.
	 */
	protected static final String PHONE = "0912345678";
	protected static final String PASSWORD = "246810";
	/**
	 * The request key counted by asked; call and twoRides expect one such request per ride.
	 */
	protected static final String CMD = "www.taxi.example/cmd";
	/** Commands whose TaskApi sends no reply to the screens (ServiceHelper). */
	private static final List<String> NO_REPLY = Arrays.asList("log", "driver_msg", "survey");

	protected StandIn server;
	protected com.obtetec.gettaxi.TaxiApp app;
	/**
	 * Built on the first started TaxiService intent and kept for the whole test, so every command
	 * reaches the same service; destroyed in stopHost.
	 */
	private ServiceController<TaxiService> mService;
	/**
	 * Raised before each start command, so every onStartCommand gets a new id starting at 1.
	 */
	private int mStartId;
	/**
	 * Filled only by start, so returnResult finds the intent only for a child opened through start
	 * or next.
	 */
	private final Map<Activity, Intent> mStartedBy = new HashMap<Activity, Intent>();
	/**
	 * Every activity the host built, keyed by its instance; turn swaps the key for the recreated
	 * instance.
	 */
	private final Map<Activity, ActivityController<?>> mControllers = new HashMap<Activity, ActivityController<?>>();
	/**
	 * Screens that stop has paused and stopped; deliver restarts them, and stopHost only destroys
	 * them instead of stopping them a second time.
	 */
	private final Set<Activity> mStopped = new HashSet<Activity>();

	@Before
	public void startHost() {
		// Every test starts the server and resets it before any screen or service runs.
		server = StandIn.start();
		server.reset();
		app = (com.obtetec.gettaxi.TaxiApp) RuntimeEnvironment.getApplication();
		// Granted before any screen is built, so the app's permission checks pass without a
		// prompt.
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION, permission.CALL_PHONE, permission.SEND_SMS);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadowed TelephonyManager reports a ready SIM with PHONE as its line number.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setLine1Number(PHONE);
		shadowOf(tm).setSubscriberId("466920000000001");
	}

	/**
	 * The phone closes the app: its screens are destroyed (which stops their timers), and what
	 * their threads still post is run out before the next test's host starts.
	 */
	@After
	public void stopHost() {
		// Screens that idle already destroyed are skipped by the isDestroyed check.
		for (ActivityController<?> c : mControllers.values()) {
			try {
				if (!c.get().isDestroyed()) {
					if (!mStopped.contains(c.get()))
						c.pause().stop();
					c.destroy();
				}
			} catch (RuntimeException e) {
				// a screen that fails to close takes nothing from the job already checked
			}
		}
		// Null when the test never started TaxiService.
		if (mService != null)
			mService.destroy();
		// About 300 ms of wall clock, roughly fifteen rounds of idle plus a 20 ms sleep, so posts
		// from threads still running land now and not in the next test.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			idle();
			pause();
		}
	}

	/** The phone's GPS is on and has a fix at this point, as the phone reports where it is. */
	protected void locatedAt(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Accuracy of 10 and the current time make the fix look fresh and precise to a reader of
		// the last known location.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		// The provider is enabled first; the fix is stored only as the last known location and is
		// not pushed as an update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The phone starts the app from its launcher entry. */
	protected PickTeam launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest's launcher entry is not PickTeam.
		assertEquals(PickTeam.class.getName(), launcher.getComponent().getClassName());
		// setup takes the screen through create, start, resume and visible, as a launch would.
		ActivityController<PickTeam> c = Robolectric.buildActivity(PickTeam.class, launcher).setup();
		PickTeam a = c.get();
		// PickTeam is tracked but has no entry in mStartedBy, so it can be a parent in
		// returnResult but not a child.
		mControllers.put(a, c);
		idle();
		return a;
	}

	/** A member known to the stand-in, saved on the phone as the app saves a login. */
	protected void savedMember() {
		server.addMember(PHONE, PASSWORD, true);
		// commit writes synchronously, so the saved login is in place before launch builds
		// PickTeam.
		app.getSharedPreferences("PickTeam", 0).edit().putString("phone", PHONE)
				.putString("password", PASSWORD).commit();
	}

	/** A saved member starts the app and logs in; returns Main, which PickTeam opened. */
	protected Main loggedIn() {
		// The member is saved before launch, so the stored login exists when PickTeam is set up.
		savedMember();
		return logIn(launch());
	}

	/** The saved member logs in on the Login screen PickTeam opened; returns Main, which PickTeam opens. */
	protected Main logIn(PickTeam pick) {
		// PickTeam must already have started Login; the click sends the login, and runUntil keeps
		// services running until Login finishes.
		Login login = next(pick, Login.class);
		login.findViewById(R.id.btn_login).performClick();
		runUntil(() -> login.isFinishing());
		// PickTeam gets Login's result only through this hand-off, and then starts Main.
		returnResult(login, pick);
		return next(pick, Main.class);
	}

	/** Starts the activity that from started last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so a second call on the same activity
		// returns the next one started, or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The intent is built exactly as the app started it, extras included.
		return start(cls, i);
	}

	/** The host starts the activity for the intent. */
	protected <T extends Activity> T start(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		T a = c.get();
		mStartedBy.put(a, i);
		mControllers.put(a, c);
		idle();
		return a;
	}

	/** The phone turns: the screen is built again from its saved state; returns the new one. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T turn(T a) {
		// The old instance is removed because recreate makes a new one; it is then stored again
		// under the new instance so later helpers find it.
		ActivityController<T> c = (ActivityController<T>) mControllers.remove(a);
		c.recreate();
		mControllers.put(c.get(), c);
		idle();
		return c.get();
	}

	/** The activity goes to the background, as when another app comes up. */
	protected void stop(Activity a) {
		// Recorded in mStopped so that deliver and stopHost know it is already stopped.
		mControllers.get(a).pause().stop();
		mStopped.add(a);
		idle();
	}

	/** The host hands an intent to the activity already running (singleTop), bringing it to the front. */
	protected void deliver(Activity a, Intent i) {
		ActivityController<?> c = mControllers.get(a);
		// remove both tests and clears the mark: a stopped screen is restarted, gets the intent,
		// and resumes, as singleTop brings it forward; a running one only gets the intent.
		if (mStopped.remove(a))
			c.restart().newIntent(i).resume();
		else
			c.newIntent(i);
		idle();
	}

	/** The activity comes back to the front after another app (a call, say) was up. */
	protected void comeBack(Activity a) {
		// A full pause, stop, restart and resume cycle that ignores mStopped, so it is meant for a
		// screen that is running.
		mControllers.get(a).pause().stop().restart().resume();
		idle();
	}

	/** Hands a finished activity's result back to the one that started it for a result. */
	protected void returnResult(Activity child, Activity parent) {
		// The result code and data are read from the finished child's shadow and paired with the
		// intent the child was started with.
		shadowOf(parent).receiveResult(mStartedBy.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	protected void idle() {
		// Runs every main-looper task that is due now; delayed tasks wait for later.
		shadowOf(Looper.getMainLooper()).idle();
		// A finished activity is destroyed by the system soon after.
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(mControllers.values())) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Lets seconds pass on the phone's clock, running what falls due. */
	protected void later(int seconds) {
		// Moves the looper's clock forward and runs the delayed tasks that fall due, e.g. a 5 s
		// timer fires in later(5); wall-clock time does not move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** How many times the stand-in was asked for a command (host/cmd). */
	protected int asked(String hostCmd) {
		return Collections.frequency(server.requests(), hostCmd);
	}

	/** The dialog shown last, if it is still showing. */
	protected AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so alertText returns null after the user answered.
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps a button of the dialog shown last. */
	protected void tap(int whichButton) {
		alert().getButton(whichButton).performClick();
		idle();
	}

	protected String alertText() {
		AlertDialog d = alert();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** A finger touches the view and lifts: a field takes the focus, a button is clicked. */
	protected void touch(View v) {
		touch(v, 0, 0);
	}

	protected void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, in the view's own coordinates, make a tap;
		// the single runUntil round then lets the click's work run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		runUntil(() -> true);
	}

	/** Turns the chooser's wheels to the given rows and touches its confirm button. */
	protected void choose(int... rows) {
		Dialog d = ShadowDialog.getLatestDialog();
		// One row turns the single wheel kwItem; two rows turn kwLeft and kwRight, e.g. choose(1,
		// 6) sets left to 1 and right to 6.
		int[] wheels = rows.length == 1 ? new int[] { R.id.kwItem } : new int[] { R.id.kwLeft, R.id.kwRight };
		for (int i = 0; i < rows.length; i++)
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(rows[i]);
		// The dialog's confirm button is touched, not clicked, as the chooser takes a touch.
		touch(d.findViewById(R.id.btnConfirm));
	}

	/** On the map after login: waits until it placed the pin and shows the call button. */
	protected void waitForCallButton(Main main) {
		// The button may not exist before the map's layout is in place, so it is checked for null
		// first.
		runUntil(() -> main.findViewById(R.id.btnAction) != null
				&& main.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
	}

	/** Taps the map's call button and waits for DispatchConfirm to have its fleets. */
	protected void toConfirm(Main main) {
		waitForCallButton(main);
		main.findViewById(R.id.btnAction).performClick();
		// The gallery's adapter is set only once the fleets have arrived, so this waits for the
		// confirm page to be filled.
		runUntil(() -> main.findViewById(R.id.gallery) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
	}

	/** On DispatchConfirm, taps the tab (pay method or condition) that shows this title. */
	protected void tapTab(Main main, int row, String title) {
		ArrayList<View> found = new ArrayList<>();
		// The first view that matches the title is taken, and its parent is clicked as the tab.
		main.findViewById(row).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		// One second on the looper's clock runs what the tap delayed, then one round runs services
		// and idles.
		later(1);
		runUntil(() -> true);
	}

	/** The rows the list shows: the texts of each row's views with these ids, joined by spaces. */
	protected static List<String> rows(Activity a, int... ids) {
		// Only rows currently laid out are children, so rows scrolled out of view are not
		// returned.
		ListView lv = (ListView) a.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			String row = "";
			for (int id : ids) {
				TextView tv = (TextView) lv.getChildAt(i).findViewById(id);
				// Ids that a row lacks are skipped, e.g. texts "A" and "B" give "A B", and a row
				// with neither gives "".
				if (tv != null) row += (row.length() > 0 ? " " : "") + tv.getText();
			}
			rows.add(row);
		}
		return rows;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- calling a taxi ----------------------------------------------------------------------

	/** Taipei Main Station, a place in the stand-in's table, where the phone stands. */
	protected static final double LAT = 25.047760, LNG = 121.517050;

	/** Logs in at the station and waits for the map to know the pin's address. */
	protected Main atTheMap() {
		// The fix is set before login so the map can place its pin at this point.
		locatedAt(LAT, LNG);
		Main main = loggedIn();
		waitForCallButton(main);
		return main;
	}

	/** Taps "call" and waits until the call is confirmed and the car's map (GmapLoc) shows it. */
	protected Model.Ride call(Main main) {
		// The ride count before the tap, so the wait below sees this call's new ride.
		int before = server.rides().size();
		main.findViewById(R.id.btnCallTaxi).performClick();
		// Done when getcar was asked, a new ride exists, and every ride has had exactly one
		// command.
		runUntil(() -> asked("www.taxi.example/getcar") > 0 && server.rides().size() > before
				&& asked("www.taxi.example/cmd") == server.rides().size());
		aMoment();
		return server.rides().get(server.rides().size() - 1);
	}

	/** The user looks at the car's map a moment: its pan timer (100 ms of real time) has run. */
	protected void aMoment() {
		// Wall-clock time, because the timer runs on real time rather than on the looper's clock;
		// runUntil keeps pumping while it passes.
		long end = System.currentTimeMillis() + 300;
		runUntil(() -> System.currentTimeMillis() > end);
	}

	/** GmapLoc opened by itself for the confirmed call; its back button shows the list. */
	protected ListView inDispatchList(Main main) {
		// The back button leaves the car's map; the list counts as ready once its adapter is set.
		main.findViewById(R.id.btnBack).performClick();
		runUntil(() -> main.findViewById(R.id.listView) != null
				&& ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
		return (ListView) main.findViewById(R.id.listView);
	}

	/**
	 * Logs in at the station and calls two cars: one at the pin, then one to a typed address
	 * (信義區 市府路1號), with "one more car" as the first is still waiting.
	 */
	protected Main twoRides() {
		Main main = atTheMap();
		click(main, R.id.btnAction);
		callTaxi(main);
		// The first call's command must reach the server before the second call starts, so that
		// call finds the first still waiting.
		runUntil(() -> asked(CMD) == 1);
		again(main);
		click(main, R.id.input_address);
		touch(main.findViewById(R.id.edCity));
		// Wheel rows 1 and 6 pick the city and district of the typed address; the road and number
		// fields are then filled.
		choose(1, 6);
		type(main, R.id.edRoad, "市府路");
		type(main, R.id.edNumber, "1");
		click(main, R.id.btnDispatch);
		callTaxi(main);
		// Confirms the "one more car" alert that appears because the first call is still waiting.
		tap(AlertDialog.BUTTON_POSITIVE);
		runUntil(() -> asked(CMD) == 2);
		return main;
	}

	/** Back on the map after a call: the map's buttons wait for the member's phone typed again. */
	protected void again(Main main) {
		click(main, R.id.tabDispatch);
		click(main, R.id.btnAction);
		((EditText) alert().findViewById(1001)).setText(PHONE);
		tap(AlertDialog.BUTTON_POSITIVE);
	}

	/** On DispatchConfirm once it has its fleets: call. */
	protected void callTaxi(Main main) {
		// The same readiness test as toConfirm: the fleets are in once the gallery has its
		// adapter.
		runUntil(() -> main.findViewById(R.id.gallery) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
		click(main, R.id.btnCallTaxi);
	}

	protected void click(Main main, int id) {
		main.findViewById(id).performClick();
		runUntil(() -> true);
	}

	/** Seconds pass, in which a wait dialog asks the service for the member's calls (every 5 s) and has its answer. */
	protected void aPoll(int seconds) {
		// The query count before the seconds pass; the poll is done once at least one more query
		// reached the server.
		int asks = asked("www.taxi.example/query");
		later(seconds);
		runUntil(() -> asked("www.taxi.example/query") > asks);
		// The answer to the poll may start lookups, so they are given time to finish.
		settle();
	}

	/** Lets the screen's lookups land. */
	protected void settle() {
		runUntil(() -> true);
		aMoment();
	}

	/** The later version's trip screen's point rows. */
	protected static LinearLayout rows(MainActivity trip) {
		return (LinearLayout) trip.findViewById(R.id.view_points);
	}

	protected static EditText row(MainActivity trip, int i) {
		return (EditText) rows(trip).getChildAt(i).findViewById(R.id.edit_text);
	}

	protected static List<String> rowTexts(MainActivity trip) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(trip).getChildCount(); i++)
			l.add(row(trip, i).getText().toString());
		return l;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Drags the map, a swipe at a time within its view, until the point is under the pin (the centre). */
	protected void dragUnderThePin(View v, GoogleMap map, LatLng at) {
		// At most 30 swipes; each moves the target about part of the way toward the centre, and
		// the projection is read again before the next swipe.
		for (int i = 0; i < 30; i++) {
			Point p = map.getProjection().toScreenLocation(at);
			float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f, dx = p.x - cx, dy = p.y - cy;
			// Stops once the target is within 1 pixel of the centre on both axes.
			if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1)
				return;
			// k scales the swipe so it starts within 90% of the half-width or half-height; e.g. a
			// 400x800 view with the target at dx=500, dy=0 gives min(200/500, infinity)=0.4, times
			// 0.9 is 0.36, so the swipe runs 180 px.
			float k = Math.min(1, 0.9f * Math.min(cx / Math.abs(dx), cy / Math.abs(dy)));
			long t = SystemClock.uptimeMillis();
			for (int step = 0; step <= 4; step++) {
				int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Step 0 starts at centre plus the scaled offset and step 4 ends at the centre, so
				// the map drags the target toward the pin; the points are 20 ms apart.
				float x = cx + dx * k * (4 - step) / 4, y = cy + dy * k * (4 - step) / 4;
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, x, y, 0));
			}
			idle();
		}
	}

	/** Runs started services and the main looper until done, as the phone would; 30 s at most. */
	protected void runUntil(BooleanSupplier done) {
		// 30 s of wall clock; each round runs services, idles, checks the condition, and sleeps 20
		// ms so background threads can move.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			runStartedServices();
			idle();
			// The condition is checked only after a full round, so runUntil(() -> true) still runs
			// services and the looper once.
			if (done.getAsBoolean())
				return;
			// fail throws AssertionError, which ends the test with "timed out".
			if (System.currentTimeMillis() > end)
				fail("timed out");
			pause();
		}
	}

	private static void pause() {
		try {
			// A 20 ms sleep; an interrupt is rethrown unchecked so the test fails.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent i;
		// The loop drains every queued service start, including starts queued while earlier ones
		// run.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String cls = i.getComponent().getClassName();
			if (cls.equals(TaxiService.class.getName())) {
				if (mService == null)
					mService = Robolectric.buildService(TaxiService.class).create();
				// The system hands out ordered broadcasts one at a time: wait for this command's
				// reply and deliver it before the next command runs.
				int sent = shadowOf(app).getBroadcastIntents().size();
				mService.get().onStartCommand(i, 0, ++mStartId);
				if (!NO_REPLY.contains(i.getStringExtra("cmd"))) {
					long end = System.currentTimeMillis() + 10000;
					// Waits up to 10 s for a new broadcast to be recorded.
					while (shadowOf(app).getBroadcastIntents().size() == sent && System.currentTimeMillis() < end)
						pause();
					// The delivery is posted to the main thread right after the send is recorded.
					while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
						pause();
					// Delivers the reply to its receivers before the next queued command runs.
					idle();
				}
			} else {
				try {
					// Other services are built fresh for each start, with its intent, then created
					// and started; they are never destroyed here.
					Robolectric.buildService((Class<? extends Service>) Class.forName(cls), i).create()
							.startCommand(0, ++mStartId);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
