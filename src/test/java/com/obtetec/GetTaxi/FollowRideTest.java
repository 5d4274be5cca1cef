/*
 * Follows a ride from the call onward. Each test creates a ride on the server through the base
 * class's atTheMap, toConfirm and call. It then moves time forward on both the server and the
 * app's scheduler, so the app's polls see the server's state changes. until() repeats ten-second
 * steps until the server's ride reaches a given state. The assertions then read the car map's
 * markers, the ride lists, dialogs and pay screens. server.board is called before a ride is
 * expected to reach on-board and paid.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model;

/** After a call: the car's map, the ride's states, on board and paid, and the ride's end. */
public class FollowRideTest extends AppTest {
	/**
	 * Request paths of the car polls; tests count requests to each.
	 */
	private static final String GETCAR = "www.taxi.example/getcar", GETCAR2 = "www.taxi.example/getcar2";

	/** Ten seconds pass on the stand-in's clock and the phone's: the app polls and the stand-in answers. */
	private void tenSeconds() {
		// Both clocks move by the same ten seconds, so the server's car positions and the app's
		// poll timers stay in step. The last call lets the replies be handled.
		server.advance(10);
		later(10);
		runUntil(() -> true);
	}

	/** Time passes until the stand-in has moved the ride on to this state, and the app's polls have seen it. */
	private void until(Model.Ride ride, Model.State state) {
		// Gives up after 100 steps, 1000 simulated seconds, with the ride's current state as the
		// failure message.
		for (int i = 0; ride.state != state; i++) {
			assertTrue("still " + ride.state, i < 100);
			tenSeconds();
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The markers on the car's map: the car, then the pickup. */
	private static List<LatLng> markers(Main main) {
		// Callers rely on the order: index 0 is the car and index 1 the pickup.
		return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapLocView)).getMap()
				.shownMarkers();
	}

	/** The map has the point to the micro-degree it is sent in. */
	private static void assertNear(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-5);
		assertEquals(lng, p.longitude, 1e-5);
	}

	/** Taps the car map's menu button and the action at this place (driver, agent, cancel). */
	private void quickAction(Main main, int pos) {
		// The menu button opens a popup whose action rows are children of its tracks view, so pos
		// 0, 1 and 2 pick driver, agent and cancel. idle lets the click's result show.
		main.findViewById(R.id.btn_sub_dispatch).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks)).getChildAt(pos)
				.performClick();
		idle();
	}

	/** The messages of the app's own dialogs showing now (not its progress dialog). */
	private static List<String> notices() {
		// ProgressDialog is itself an AlertDialog, hence the explicit exclusion. Dialogs shown
		// earlier but since dismissed are skipped too.
		List<String> l = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				l.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		return l;
	}

	@Test
	public void theCarsMapFollowsTheCarToThePickup() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride ride = call(main);
		// The map opened by itself for the agreed ride: the car where the stand-in has it, and the pickup.
		double[] at = ride.car.pos(server.now());
		assertNear(at[0], at[1], markers(main).get(0));
		assertNear(ride.lat, ride.lng, markers(main).get(1));
		assertEquals(String.valueOf(ride.carDelay), text(main, R.id.delay));

		// After one GETCAR2 poll, the car marker must be closer to the pickup than before and
		// match the server's new position.
		tenSeconds();
		assertEquals(1, asked(GETCAR2));
		LatLng moved = markers(main).get(0);
		assertTrue(Model.dist(moved.latitude, moved.longitude, ride.lat, ride.lng)
				< Model.dist(at[0], at[1], ride.lat, ride.lng));
		at = ride.car.pos(server.now());
		assertNear(at[0], at[1], moved);
	}

	@Test
	public void theCarsMapDialsTheDriverAndTheAgent() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride ride = call(main);
		// Each action asks for confirmation first. The positive button then dials with
		// ACTION_CALL: first the driver's phone from the server's car, then the fixed agent
		// number.
		quickAction(main, 0);
		tap(AlertDialog.BUTTON_POSITIVE);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + ride.car.driverPhone, dial.getDataString());
		quickAction(main, 1);
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:55688", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void cancellingOnTheCarsMapFreesTheCarAndMarksThePastRide() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride ride = call(main);
		ListView lv = inDispatchList(main);
		// Opening the in-dispatch row makes the app ask for the car again, so the wait is for a
		// second GETCAR request before the menu is used.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		runUntil(() -> asked(GETCAR) == 2);
		aMoment();
		quickAction(main, 2);
		tap(AlertDialog.BUTTON_POSITIVE);
		runUntil(() -> main.findViewById(R.id.listView) != null
				&& ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);

		// Cancelling must mark the ride cancelled on the server and set the car's state back to
		// '1'. The in-dispatch list then has one null row.
		assertEquals(Model.State.CANCELLED, server.ride(ride.workId).state);
		assertEquals('1', ride.car.state);
		ListView after = (ListView) main.findViewById(R.id.listView);
		assertEquals(1, after.getAdapter().getCount());
		assertNull(after.getAdapter().getItem(0));
		// The past rides the map offers show it cancelled.
		main.findViewById(R.id.tabDispatch).performClick();
		// The tab shows the confirm screen it called from; its back button shows the map.
		main.findViewById(R.id.btnBack).performClick();
		waitForCallButton(main);
		// The record button lists past rides; the cancelled ride's address carries the cancelled
		// suffix.
		main.findViewById(R.id.record).performClick();
		runUntil(() -> true);
		assertEquals(Arrays.asList(ride.addr + " (已取消)"), rows(main, R.id.hiAddr));
	}

	@Test
	public void theCarArrivedAsksForAReplyToTheDriver() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride ride = call(main);
		until(ride, Model.State.ARRIVED);
		Dialog arrived = null;
		// The arrival dialog is picked out of the showing dialogs by its arrived radio button.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.arrived) != null) arrived = d;
		assertNotNull(arrived);
		assertEquals("優良" + ride.car.no + "車輛已到達，請上車。", shadowOf((AlertDialog) arrived).getMessage().toString());
		List<String> replies = new ArrayList<>();
		for (int id : new int[] { R.id.arrived, R.id.a_minute, R.id.three_minute, R.id.roger_that })
			replies.add(((RadioButton) arrived.findViewById(id)).getText().toString());
		assertEquals(Arrays.asList("我在上車地了", "我一分鐘內上車", "我三分鐘內上車", "收到了"), replies);
		((RadioButton) arrived.findViewById(R.id.a_minute)).setChecked(true);
		((AlertDialog) arrived).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the chosen reply sends it to the server, which adds it to the ride's driver
		// messages; the wait is for exactly one.
		runUntil(() -> server.ride(ride.workId).driverMsgs.size() == 1);
		assertEquals("我一分鐘內上車", ride.driverMsgs.get(0));
	}

	@Test
	public void onBoardTheOnCarTabListsTheRideAndShowsThePayment() {
		Main main = atTheMap();
		toConfirm(main);
		main.findViewById(R.id.choose_coupon).performClick();
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_list);
		// The second coupon in the list is chosen before the call. The ride then carries a coupon,
		// which sets the pay method shown on the on-board row and pay screen.
		coupons.performItemClick(coupons.getChildAt(1), 1, 1);
		Model.Ride ride = call(main);
		assertNotNull(ride.coupon);
		server.board(ride.workId);
		until(ride, Model.State.ON_BOARD);
		ListView onCar = (ListView) main.findViewById(R.id.on_car_list);
		runUntil(() -> onCar.getChildCount() > 0);
		View row = onCar.getChildAt(0);
		assertEquals(Arrays.asList("優良", ride.car.no, "現金+酬賓券"), Arrays.asList(text(row, R.id.cargroup),
				text(row, R.id.carno), text(row, R.id.payMethod)));

		onCar.performItemClick(onCar.getChildAt(0), 0, 0);
		runUntil(() -> true);
		// The coupon's pay screen.
		assertEquals(Arrays.asList("現金+酬賓券", "酬賓券:" + ride.coupon.no),
				Arrays.asList(text(main, R.id.pay_method), text(main, R.id.coupon_no)));

		until(ride, Model.State.PAID);
		runUntil(() -> main.findViewById(R.id.payResult) != null);
		// Only the start of the pay result is checked: car number, fare, cash, and the coupon's
		// deduction.
		assertTrue(text(main, R.id.payResult), text(main, R.id.payResult).startsWith("車號 " + ride.car.no + "\n車資 "
				+ ride.fare + " 元\n付款方式 現金\n酬賓券折抵 " + ride.coupon.amt + " 元"));
	}

	@Test
	public void aRidePaidByEasyCardShowsItsPayScreenAndResult() {
		Main main = atTheMap();
		toConfirm(main);
		// EasyCard is selected among the pay options before the call.
		tapTab(main, R.id.pay_scroll, "悠遊卡");
		Model.Ride ride = call(main);
		server.board(ride.workId);
		until(ride, Model.State.ON_BOARD);
		ListView onCar = (ListView) main.findViewById(R.id.on_car_list);
		runUntil(() -> onCar.getChildCount() > 0);
		assertEquals("悠遊卡", text(onCar.getChildAt(0), R.id.payMethod));
		onCar.performItemClick(onCar.getChildAt(0), 0, 0);
		runUntil(() -> true);
		// OnCarPayEasyCard: the fleet, the car and the pay method, no coupon.
		assertEquals(Arrays.asList("優良", ride.car.no, "悠遊卡"), Arrays.asList(text(main, R.id.group_name),
				text(main, R.id.group_no), text(main, R.id.payMethod)));
		// No coupon was chosen, so the coupon number view is gone.
		assertEquals(View.GONE, main.findViewById(R.id.coupon_no).getVisibility());

		until(ride, Model.State.PAID);
		runUntil(() -> main.findViewById(R.id.payResult) != null);
		assertTrue(text(main, R.id.payResult), text(main, R.id.payResult).startsWith("車號 " + ride.car.no + "\n車資 "
				+ ride.fare + " 元\n付款方式 悠遊卡"));
	}

	@Test
	public void aDoneRideGoesToHistoryAndADriverWhoLeftIsTold() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride done = call(main);
		server.board(done.workId);
		// Paid: the member has seen the payment and taps 完成.
		until(done, Model.State.PAID);
		// The next button appears with the paid result. Tapping it lets the ride move on to done,
		// after which the driver line shows.
		runUntil(() -> main.findViewById(R.id.next) != null);
		main.findViewById(R.id.next).performClick();
		until(done, Model.State.DONE);
		runUntil(() -> main.findViewById(R.id.tvDriver) != null);
		assertEquals("優良衛星 " + done.car.no, text(main, R.id.tvDriver));

		// The tab shows the confirm screen it called from: the member calls again.
		main.findViewById(R.id.tabDispatch).performClick();
		runUntil(() -> ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
		// The second ride is never boarded, so it is left to wait until the driver leaves. The app
		// then shows that notice among its own dialogs.
		Model.Ride left = call(main);
		until(left, Model.State.LEFT);
		assertTrue(notices().contains("司機等超過五分鐘，已離開。如需要用車請再叫一次。"));
	}
}
