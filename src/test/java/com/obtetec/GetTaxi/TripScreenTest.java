/*
 * Robolectric tests of the trip screen, callcar MainActivity, driven through a few helpers.
 * loggedIn seeds and logs in a member through the host tabs screen kept in main, and can switch
 * off the guide. trip starts MainActivity with optional extras; a plain launch records the screens
 * it opened by itself into opened. page replays an intent the trip screen sent to the tabs screen
 * and names the page shown. call walks a call through CallCarActivity and returns the server's
 * newest ride. Tests check the screens together with server state: rides, members, ad logs.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.obtetec.gettaxi.AdPopupActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.booking.BookingEstimateActivity;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.login.ActivityLoginGuide;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model;
import unnamed.AdPagerAdapter;
import unnamed.WaitDialog;

/** The later version's trip screen (callcar/MainActivity): its forms, badge, tabs, ads, alerts, menu, calls and launch extras. */
public class TripScreenTest extends AppTest {
	/**
	 * STATION lies at the point the phone is located at, LAT and LNG. TAIPEI_101 serves as a
	 * second place for destinations and second calls.
	 */
	private static final Address STATION = new Address("台北市中正區北平西路3號", new LatLng(LAT, LNG));
	private static final Address TAIPEI_101 = new Address("台北市信義區信義路五段7號", new LatLng(25.033964, 121.564468));
	/**
	 * The host tabs screen after login. page() delivers intents into it.
	 */
	private Main main;

	/** The member logged in; guide: whether the app's guide is still to show. */
	private void loggedIn(boolean guide) {
		// The location is set before login, so the app starts out at STATION's point.
		locatedAt(LAT, LNG);
		// A member is seeded only if the server has none yet, so repeated calls in a test keep the
		// same member.
		if (server.member(PHONE) == null)
			savedMember();
		main = logIn(launch());
		// Clearing is_show_guide in the PickTeam preferences keeps the guide from opening when the
		// screen starts.
		if (!guide)
			app.getSharedPreferences("PickTeam", 0).edit().putBoolean("is_show_guide", false).commit();
	}

	/** What the trip screen opened by itself as it started. */
	private List<Intent> opened;

	/** The trip screen as the host starts it, with the intent's extras (none: null). */
	private MainActivity trip(Intent extras) {
		// Extras are copied onto an explicit intent, the same way the host would launch the
		// screen.
		Intent i = new Intent(app, MainActivity.class);
		if (extras != null)
			i.putExtras(extras);
		MainActivity trip = start(MainActivity.class, i);
		settle();
		// Only plain launches overwrite opened. Launches with extras leave the last recorded list
		// in place.
		if (extras == null)
			opened = started(trip);
		return trip;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Everything the screen started, in order. */
	private static List<Intent> started(Activity a) {
		List<Intent> l = new ArrayList<>();
		// Robolectric hands back the most recent start first, so putting each one at the front
		// leaves the list oldest first. The loop drains every recorded start.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			l.add(0, i);
		return l;
	}

	private static String cls(Intent i) {
		// Intents with no component are named by their action. Otherwise the greedy pattern cuts
		// everything up to the last dot, so a full class name becomes AdPopupActivity.
		return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** The page the host's tabs screen shows for an intent the trip screen sent it. */
	private String page(Intent toMain) {
		// The intent must target the tabs screen. It is delivered to the existing main rather than
		// starting a new one.
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		deliver(main, toMain);
		// The checks run in order: a title view wins, then the member menu page, the settings
		// button, and the calls list; with none of them the result is null.
		runUntil(() -> true);
		// The menus and the calls have no title.
		return main.findViewById(R.id.mainTitle) != null ? text(main, R.id.mainTitle)
				: main.findViewById(R.id.main_page) != null ? "member menu"
				: main.findViewById(R.id.btnCustomerService) != null ? "settings"
				: main.findViewById(R.id.listView) != null ? "calls" : null;
	}

	/**
	 * Only rows laid out as children are read, in display order.
	 */
	private static List<String> forms(MainActivity trip) {
		RecyclerView list = (RecyclerView) trip.findViewById(R.id.recycler_form);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
		return l;
	}

	private void tapForm(MainActivity trip, int i) {
		((RecyclerView) trip.findViewById(R.id.recycler_form)).getChildAt(i).performClick();
		settle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aBookingFormOpensWithItsSettingsAndTheBookingCountsOnTheBadge() {
		// false switches the guide off, so nothing but the screen under test opens.
		loggedIn(false);
		MainActivity trip = trip(null);
		assertEquals(Arrays.asList("即時叫車", "機場接機", "機場送機", "一般預約"), forms(trip));
		// With no bookings the badge stays hidden.
		assertEquals(View.GONE, trip.findViewById(R.id.layout_booking_alarm).getVisibility());
		// The taxi form calls no booking.
		tapForm(trip, 0);
		assertNull(shadowOf(trip).getNextStartedActivity());

		tapForm(trip, 3);
		ShadowActivity.IntentForResult form = shadowOf(trip).getNextStartedActivityForResult();
		// The general form starts for result with request code 9. The settings list is indexed by
		// tabPosition, and the chosen entry must be the General type.
		assertEquals(9, form.requestCode);
		ArrayList<BookingSetting> settings = (ArrayList<BookingSetting>) form.intent.getSerializableExtra("bookingSettings");
		assertEquals("General", settings.get(form.intent.getIntExtra("tabPosition", -1)).getFormType());
		BookingMainActivity booking = start(BookingMainActivity.class, form.intent);
		assertEquals("預約叫車", text(booking, R.id.title));
		type(booking, R.id.edit_date, "2026/12/20 10:00");
		type(booking, R.id.edit_name, "王小明");
		type(booking, R.id.edit_passengers, "2");
		type(booking, R.id.edit_memo, "請準時");
		click(booking, R.id.btn_next);
		BookingEstimateActivity estimate = next(booking, BookingEstimateActivity.class);
		// The estimate repeats the origin row, the name with the member's phone, two passengers
		// with no luggage, and the memo.
		assertEquals(Arrays.asList("台北市中正區北平西路3號", "王小明 " + PHONE, "乘客 2 人，行李 0 件", "請準時"),
				Arrays.asList(text(estimate, R.id.text_origin), text(estimate, R.id.text_contact),
						text(estimate, R.id.text_passenger_data), text(estimate, R.id.text_memo)));
		settle();
		click(estimate, R.id.btn_complete);
		// Completing posts a ride to the server; a needAt time above zero marks it as booked for
		// later.
		runUntil(() -> server.rides().size() == 1);
		Model.Ride ride = server.rides().get(0);
		assertTrue(ride.needAt > 0);

		// The booking waits for the service, then is confirmed: either way the badge counts it.
		trip.finish();
		MainActivity again = trip(null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_booking_alarm).getVisibility());
		assertEquals("1", text(again, R.id.text_booking_alarm_count));
		again.finish();
		ride.agreed = true;
		MainActivity confirmed = trip(null);
		assertEquals("1", text(confirmed, R.id.text_booking_alarm_count));
		// The badge opens the calls and bookings.
		click(confirmed, R.id.layout_booking_alarm);
		// The badge sends the tabs screen a bookingstatelist intent, which shows the calls list.
		Intent list = shadowOf(confirmed).getNextStartedActivity();
		assertEquals("bookingstatelist", list.getStringExtra("type"));
		assertEquals("calls", page(list));
	}

	@Test
	public void aBookingFormWithoutTheOriginAsksForIt() {
		loggedIn(false);
		MainActivity trip = trip(null);
		// Deleting the first row removes the origin, so the booking form has none to use.
		rows(trip).getChildAt(0).findViewById(R.id.btn_delete).performClick();
		settle();
		tapForm(trip, 3);
		BookingMainActivity booking = start(BookingMainActivity.class, shadowOf(trip).getNextStartedActivity());
		type(booking, R.id.edit_date, "2026/12/20 10:00");
		click(booking, R.id.btn_next);
		// Without an origin the form alerts instead of moving on. Confirming the alert closes the
		// booking screen.
		assertEquals(app.getString(R.string.map_main_edit_origin_address_msg), alertText());
		assertNull(shadowOf(booking).getNextStartedActivity());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(booking.isFinishing());
	}

	@Test
	public void blockedBookingsShowTheServicesMessage() {
		// With bookings blocked, an airport form shows the service's message and opens nothing.
		server.blockBookings("預約服務暫停中");
		loggedIn(false);
		MainActivity trip = trip(null);
		tapForm(trip, 1);
		assertEquals("預約服務暫停中", alertText());
		assertNull(shadowOf(trip).getNextStartedActivity());
	}

	@Test
	public void theBusinessTabsOfThePlaceOpenTheCallCaseAWebPageOrALink() {
		server.addCallCaseAccount("fex001", "fexpass");
		loggedIn(false);
		MainActivity trip = trip(null);
		TabLayout tabs = (TabLayout) trip.findViewById(R.id.tab_business);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.add(tabs.getTabAt(i).getText().toString());
		// Kaohsiung's taxis are not offered here.
		assertEquals(Arrays.asList("叫車", "機場接送", "代叫", "最新消息", "租車"), names);

		// The news tab opens a web screen with its URL and then hands the selection back to tab 0.
		// The rental tab below opens its link as intent data.
		tabs.getTabAt(3).select();
		settle();
		Intent web = shadowOf(trip).getNextStartedActivity();
		assertEquals(MWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://banner.example/page/news.html", web.getStringExtra("url"));
		assertEquals(0, tabs.getSelectedTabPosition());
		tabs.getTabAt(4).select();
		settle();
		assertEquals("http://banner.example/page/rent.html", shadowOf(trip).getNextStartedActivity().getDataString());

		// The call case: no saved account, its login screen empty.
		tabs.getTabAt(2).select();
		settle();
		ShadowActivity.IntentForResult login = shadowOf(trip).getNextStartedActivityForResult();
		// Robolectric keeps it among the started activities too.
		shadowOf(trip).getNextStartedActivity();
		assertEquals(ActivityCallCaseLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(4, login.requestCode);
		assertNull(login.intent.getSerializableExtra("callCaseLoginState"));
		// A cancelled call-case login puts the selection back on the first tab.
		shadowOf(trip).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(0, tabs.getSelectedTabPosition());
		// A saved account logs in first and hands on its state.
		app.getSharedPreferences("CallCase", 0).edit().putString("callCaseAccount", "fex001")
				.putString("callCasePassword", "fexpass").commit();
		tabs.getTabAt(2).select();
		runUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
		CallCaseLoginState state = (CallCaseLoginState) shadowOf(trip).getNextStartedActivity().getSerializableExtra("callCaseLoginState");
		assertTrue(state.isSuccess());
		assertEquals("fex001", state.getAccount());
	}

	@Test
	public void thePlacesAdsScrollAndLogAndThePopupAndGuideShowOnce() {
		// true keeps the guide pending, so the popup and the guide both open on start.
		loggedIn(true);
		MainActivity trip = trip(null);
		ViewPager2 pager = (ViewPager2) trip.findViewById(R.id.viewpager_ad);
		AdPagerAdapter ads = (AdPagerAdapter) pager.getAdapter();
		assertEquals(Arrays.asList("H1", "H2"), Arrays.asList(ads.getItem(0).getId(), ads.getItem(1).getId()));
		// The popup opens before the guide.
		assertEquals(Arrays.asList("AdPopupActivity", "ActivityLoginGuide"), Arrays.asList(cls(opened.get(0)), cls(opened.get(1))));
		AdPopupActivity popup = start(AdPopupActivity.class, opened.get(0));
		click(popup, R.id.img_ad);
		assertEquals("http://banner.example/page/popup-1.html", shadowOf(popup).getNextStartedActivity().getDataString());
		click(popup, R.id.btn_close);
		returnResult(popup, trip);
		comeBack(trip);
		settle();
		// Back from the popup the pager shows its first ad, then turns on by itself.
		later(5);
		settle();
		assertEquals(1, pager.getCurrentItem());
		aMoment();
		// The pager's first page was shown as it filled.
		assertEquals(Arrays.asList("H1|Destination|Show", "P1|Home|Click", "H1|Home|Show", "H2|Destination|Show"), server.adLogs());
		trip.finish();

		// Next time neither the popup nor the guide.
		trip(null);
		assertTrue(opened.isEmpty());
	}

	@Test
	public void withoutAPopupThePagerTurnsFromTheStart() {
		loggedIn(false);
		// The member's last origin was in Kaohsiung, where the service has two ads and no popup.
		app.getSharedPreferences("PickTeam", 0).edit().putString("default_latitude", "22.6273")
				.putString("default_longitude", "120.3014").commit();
		MainActivity trip = trip(null);
		assertTrue(opened.isEmpty());
		ViewPager2 pager = (ViewPager2) trip.findViewById(R.id.viewpager_ad);
		assertEquals(2, pager.getAdapter().getItemCount());
		later(5);
		settle();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theServicesUpdateAlertAndTheStoresUpdateStrip() {
		// The server announces version 99, so the screen opens with an update alert that has a
		// later button.
		server.releaseVersion(99);
		loggedIn(true);
		MainActivity trip = trip(null);
		AlertDialog alert = alert();
		assertEquals("新版本 99 已推出，請更新。", alertText());
		assertEquals("稍後", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		tap(AlertDialog.BUTTON_POSITIVE);
		// The alert takes the startup popups' place.
		assertTrue(opened.isEmpty());
		assertEquals("https://play.google.com/store/apps/details?id=com.obtetec.GetTaxi",
				shadowOf(trip).getNextStartedActivity().getDataString());
		// The positive button opens the store page and leaves the update strip hidden.
		assertEquals(View.GONE, trip.findViewById(R.id.layout_update).getVisibility());
		trip.finish();

		// The store has a newer version: the strip offers it.
		AppUpdateManagerFactory.setUpdateAvailable(99);
		try {
			MainActivity strip = trip(null);
			// The later button dismisses the service's alert, leaving the strip visible. Update
			// now opens the store and hides the strip again.
			tap(AlertDialog.BUTTON_NEGATIVE);
			assertEquals(View.VISIBLE, strip.findViewById(R.id.layout_update).getVisibility());
			click(strip, R.id.btn_update_now);
			assertEquals(app.getString(R.string.service_googleplay), shadowOf(strip).getNextStartedActivity().getDataString());
			assertEquals(View.GONE, strip.findViewById(R.id.layout_update).getVisibility());
		} finally {
			AppUpdateManagerFactory.setUpdateAvailable(0);
		}
	}

	@Test
	public void theMenuButtonsOpenThisAppsPages() {
		loggedIn(false);
		MainActivity trip = trip(null);
		// Each menu button sends an intent to the tabs screen; page() names what that screen then
		// shows.
		click(trip, R.id.btn_open_coupon);
		assertEquals("酬賓券管理", page(shadowOf(trip).getNextStartedActivity()));
		click(trip, R.id.btn_pay);
		assertEquals("信用卡管理", page(shadowOf(trip).getNextStartedActivity()));
		click(trip, R.id.btn_other);
		assertEquals("settings", page(shadowOf(trip).getNextStartedActivity()));
		click(trip, R.id.btn_personal);
		assertEquals("member menu", page(shadowOf(trip).getNextStartedActivity()));
	}

	/** A call from the trip screen through the call screen, which then closes; returns the ride. */
	private Model.Ride call(MainActivity trip, Intent extras) {
		// The ride count taken before the call proves that exactly one ride was added.
		int before = server.rides().size();
		CallCarActivity call = next(trip, CallCarActivity.class);
		click(call, R.id.btn_call);
		runUntil(() -> text(call, R.id.text_result).length() > 0);
		assertEquals(before + 1, server.rides().size());
		// After back, the call screen's result goes to the trip screen, which then finishes. idle
		// lets the queued work run before the newest ride is returned.
		call.onBackPressed();
		returnResult(call, trip);
		trip.finish();
		idle();
		return server.rides().get(server.rides().size() - 1);
	}

	/** The passenger is in the ride's car: the call no longer waits. */
	private void aboard(Model.Ride ride) {
		// Boarding and advancing 1800 seconds on the server ends the ride's waiting.
		server.board(ride.workId);
		server.advance(1800);
		assertFalse(ride.waiting());
	}

	private static Intent extras() {
		// The time extra dates the launch; a launch eleven minutes old is not called.
		return new Intent().putExtra("time", System.currentTimeMillis());
	}

	@Test
	public void aWaitingCallIsCancelledAfter250SecondsAndAnOtherCallBecomesCurrent() {
		loggedIn(false);
		// An origin_address_only launch calls at once through the call screen.
		Model.Ride first = call(trip(extras().putExtra("origin_address_only", STATION)), null);
		aboard(first);
		// No driver takes it.
		server.driversAnswer(false);
		Model.Ride second = call(trip(extras().putExtra("origin_address_only", TAIPEI_101)), null);
		assertEquals(second.workId, app.getCurrentWork().getId());

		MainActivity trip = trip(null);
		Dialog wait = ShadowDialog.getLatestDialog();
		// The relaunched screen shows the wait dialog, and its strip lists the other, boarded
		// call.
		assertTrue(wait instanceof WaitDialog && wait.isShowing());
		LinearLayout strip = (LinearLayout) trip.findViewById(R.id.view_other_work_main);
		assertEquals(1, strip.getChildCount());
		// At 249 seconds the call still waits. One second more reaches 250: the ride is cancelled,
		// the dialog closes, the work is dropped and nothing is current.
		aPoll(249);
		assertTrue(second.waiting());
		later(1);
		runUntil(() -> !second.waiting());
		assertFalse(wait.isShowing());
		assertFalse(app.getWorks().containsKey(second.workId));
		assertNull(app.getCurrentWork());
		// The other call, in the strip: a tap makes it current.
		assertEquals(1, strip.getChildCount());
		// Tapping the strip entry makes the first call current and empties the strip.
		strip.getChildAt(0).performClick();
		settle();
		assertEquals(first.workId, app.getCurrentWork().getId());
		assertEquals(0, strip.getChildCount());
	}

	@Test
	public void aCallWaitsUntilTheServiceNamesItsCar() {
		loggedIn(false);
		// The service names the car at once: the screen does not wait.
		Model.Ride first = call(trip(extras().putExtra("origin_address_only", STATION)), null);
		// The service named a car at once, so the work already carries its number and no wait
		// dialog shows.
		assertEquals(first.car.no, app.getWorks().get(first.workId).getCarNumber());
		trip(null);
		Dialog none = ShadowDialog.getLatestDialog();
		assertFalse(none instanceof WaitDialog && none.isShowing());
		aboard(first);

		// No driver takes the next call yet: the screen waits, and asks the service meanwhile.
		server.driversAnswer(false);
		Model.Ride second = call(trip(extras().putExtra("origin_address_only", TAIPEI_101)), null);
		MainActivity waiting = trip(null);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof WaitDialog && wait.isShowing());
		// The dialog stays up through a poll while no driver answers. It closes on the first poll
		// after drivers answer.
		aPoll(5);
		assertTrue(wait.isShowing());
		server.driversAnswer(true);
		aPoll(5);
		assertFalse(wait.isShowing());
		// The calls stay where they are: none is opened, and the one that waited stays current.
		assertEquals(second.workId, app.getCurrentWork().getId());
		assertNull(shadowOf(waiting).getNextStartedActivity());
		Work work = app.getWorks().get(second.workId);
		// State 1 with the named car; no screen is opened for it.
		assertEquals(Arrays.asList(1, second.car.no), Arrays.asList(work.getState(), work.getCarNumber()));
		// The call that found its car is not cancelled.
		later(250);
		settle();
		assertTrue(second.waiting());
	}

	@Test
	public void launchExtrasFillTheRowsCallWithABusinessOrOpenAPage() {
		loggedIn(false);
		// Addresses only fill the rows.
		MainActivity filled = trip(new Intent().putExtra("origin_address", STATION).putExtra("destination_address", TAIPEI_101));
		assertEquals(Arrays.asList(STATION.getDisplayName(), TAIPEI_101.getDisplayName()), rowTexts(filled));
		assertNull(shadowOf(filled).getNextStartedActivity());
		// auto_next calls with them.
		MainActivity auto = trip(new Intent().putExtra("auto_next", "1").putExtra("origin_address", STATION)
				.putExtra("destination_address", TAIPEI_101));
		Model.Ride ride = call(auto, null);
		assertEquals(Arrays.asList(STATION.getAddressText(), TAIPEI_101.getAddressText()), ride.points);
		aboard(ride);
		// A link's business and condition, or its fleet.
		Model.Ride airport = call(trip(new Intent().putExtra("business", "pack-gacha").putExtra("condition", "airport_b330")
				.putExtra("origin_address", STATION)), null);
		assertEquals("airport_b330", airport.cond);
		aboard(airport);
		Model.Ride fleet = call(trip(new Intent().putExtra("bfleet_id", "ytaxi").putExtra("condition", "coupon_B_urgent")
				.putExtra("origin_address", STATION)), null);
		assertEquals(Arrays.asList("B006", "coupon_B_urgent"), Arrays.asList(fleet.car.group, fleet.cond));
		// A locked origin from long ago is not called.
		Intent old = new Intent().putExtra("time", System.currentTimeMillis() - 11 * 60000).putExtra("origin_address_only", STATION);
		assertNull(shadowOf(trip(old)).getNextStartedActivity());

		// Pages: the bookings that found no car, an e-bill's redeem page.
		MainActivity noCar = trip(new Intent().putExtra("page", "bookingnocar").putExtra("para", "B123"));
		Intent bookings = shadowOf(noCar).getNextStartedActivity();
		assertEquals(Arrays.asList("PAGE_BOOKING", "bookingnocar", "B123"),
				Arrays.asList(bookings.getStringExtra("page"), bookings.getStringExtra("type"), bookings.getStringExtra("para")));
		// The redeem page opens as a tagged fragment with the id as its qrid argument. The screen
		// also removes the id extra from its own intent.
		MainActivity redeem = trip(new Intent().putExtra("page", "ebqr_redeem").putExtra("id", "QR42"));
		assertEquals("QR42", redeem.getSupportFragmentManager().findFragmentByTag("eBillRedeemFragment").getArguments().getString("qrid"));
		assertFalse(redeem.getIntent().hasExtra("id"));
	}

	@Test
	public void theMembersCouponsAndDetailsAreLoaded() {
		loggedIn(false);
		// The name is set on the server before launch, so the screen must load it from there.
		server.member(PHONE).name = "王小明";
		MainActivity trip = trip(null);
		// The app's coupon manager holds as many coupons as the server lists for the member.
		assertEquals(server.member(PHONE).coupons.size(), app.getCouponManager().getCoupons().size());
		assertEquals(Arrays.asList("王小明", PHONE), Arrays.asList(trip.dispatchInfo.getPassengerName(), trip.dispatchInfo.getPassengerPhone()));
	}
}
