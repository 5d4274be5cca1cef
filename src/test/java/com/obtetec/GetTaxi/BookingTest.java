/*
 * Tests the booking estimate screen, started directly with an intent that carries a whole trip.
 * Each test logs in a member against the server, builds the intent with booking, opens the screen
 * with estimate, and presses the complete button with confirm. The tests check the shown trip and
 * fare, the alerts that stop a booking before any ride reaches the server, how a confirmed booking
 * waits and is cancelled after 250 s without a car, and how a second booking falls back to the one
 * already waiting. The pay agreement's hand-off to chat is tested last.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.gettaxi.booking.BookingEstimateActivity;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.pay.PayagreeConfirmActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import standin.Model;

/** The later version's booking estimate, started by its intent with a trip the booking form collected. */
public class BookingTest extends AppTest {
	/**
	 * Two fixed points whose address texts the screen must show as origin and destination.
	 */
	private static final Address STATION = new Address("台北市中正區北平西路3號", new LatLng(LAT, LNG));
	private static final Address TAIPEI_101 = new Address("台北市信義區信義路五段7號", new LatLng(25.033964, 121.564468));

	/** A booking from the station to Taipei 101, paid by the type given; book: the booking information, or null. */
	private Intent booking(int payType, boolean prepay, JSONObject book, BookingOtherFee... fees) {
		// Every trip detail travels as an extra: an empty flight number, the two points, the pay
		// method of the given type, the contact, the car type, three passengers and two bags, the
		// memo, and the fee list.
		Intent i = new Intent(app, BookingEstimateActivity.class).putExtra("date", "2026/12/20 10:00").putExtra("type", "General")
				.putExtra("fightNumber", "").putExtra("point", new ArrayList<>(Arrays.asList(STATION, TAIPEI_101)))
				.putExtra("pay", new PayMethod(payType, "付款")).putExtra("name", "王小明").putExtra("phone", PHONE)
				.putExtra("carType", "休旅車").putExtra("passengers", 3).putExtra("baggage", 2).putExtra("isPrepay", prepay)
				.putExtra("memo", "請準時").putExtra("otherFees", new ArrayList<>(Arrays.asList(fees)));
		// jsonBook is added only when book is not null, e.g. from tomorrowAt to set the booking's
		// time.
		return book == null ? i : i.putExtra("jsonBook", book.toString());
	}

	private BookingEstimateActivity estimate(Intent booking) {
		// One round lets the screen start its lookups; the 300 ms wait lets them land before the
		// test reads the screen.
		BookingEstimateActivity e = start(BookingEstimateActivity.class, booking);
		runUntil(() -> true);
		aMoment();
		return e;
	}

	private void confirm(BookingEstimateActivity e) {
		// Pressing the complete button may open an alert or send the booking; the same wait lets
		// either happen.
		e.findViewById(R.id.btn_complete).performClick();
		runUntil(() -> true);
		aMoment();
	}

	private static BookingOtherFee fee(int id, String name) throws Exception {
		// Every fee costs 100; only the id and name change, and id 199 makes the fare metered.
		return new BookingOtherFee(new JSONObject().put("Id", id).put("Name", name).put("Price", 100));
	}

	@Test
	public void theBookingShowsWithItsFixedFareOrAsMetered() throws Exception {
		loggedIn();
		BookingEstimateActivity e = estimate(booking(0, true, null, fee(3, "夜間加成")));
		// The fee list shows each fee's name followed by a space.
		assertEquals(Arrays.asList(STATION.getAddressText(), TAIPEI_101.getAddressText(), "王小明 " + PHONE, "休旅車",
				"乘客 3 人，行李 2 件", "請準時", "夜間加成 "), Arrays.asList(text(e, R.id.text_origin),
				text(e, R.id.text_destination), text(e, R.id.text_contact), text(e, R.id.text_car_type),
				text(e, R.id.text_passenger_data), text(e, R.id.text_memo), text(e, R.id.text_other)));
		// An empty flight number hides the flight row.
		assertEquals(View.GONE, e.findViewById(R.id.layout_fight).getVisibility());
		// The fare for the road through the points, as the pay gateway prices it.
		runUntil(() -> text(e, R.id.text_cost).startsWith("預估車資 "));
		// Dropping every non-digit turns the cost text into the bare fare, e.g. a text holding 85
		// gives "85".
		String fare = text(e, R.id.text_cost).replaceAll("\\D", "");
		assertTrue(Integer.parseInt(fare) > 70);
		assertEquals("確認預約（預估車資 " + fare + " 元）", text(e, R.id.btn_complete));

		// Priced at the booking's own time: late at night it costs 20 more.
		BookingEstimateActivity day = estimate(booking(0, true, tomorrowAt("10:00")));
		BookingEstimateActivity night = estimate(booking(0, true, tomorrowAt("23:30")));
		runUntil(() -> text(day, R.id.text_cost).startsWith("預估車資 ") && text(night, R.id.text_cost).startsWith("預估車資 "));
		assertEquals(20, Integer.parseInt(text(night, R.id.text_cost).replaceAll("\\D", ""))
				- Integer.parseInt(text(day, R.id.text_cost).replaceAll("\\D", "")));

		// A fee of id 199 makes it metered.
		BookingEstimateActivity metered = estimate(booking(0, true, null, fee(199, "跳表")));
		assertEquals("跳表計費", text(metered, R.id.text_cost));
		assertEquals("確認預約（跳表計費）", text(metered, R.id.btn_complete));
	}

	@Test
	public void confirmStopsWhenTheMemberIsNotRegisteredForBookings() {
		savedMember();
		// The server's member is marked as not registered before login, so the screen learns it
		// during this session.
		server.member(PHONE).registered = false;
		logIn(launch());
		confirm(estimate(booking(0, false, null)));
		assertEquals(app.getString(R.string.booking_register_msg), alertText());
		// The stopped confirm sent no ride to the server.
		assertTrue(server.rides().isEmpty());
	}

	@Test
	public void confirmStopsOnPointsCardOrSigning() {
		Main main = loggedIn();
		// M-points paid, none left: add points first.
		BookingEstimateActivity points = estimate(booking(5, false, null));
		confirm(points);
		assertEquals("您的點數餘額為 0 點，餘額不足，請先儲值後再叫車。", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult add = shadowOf(points).getNextStartedActivityForResult();
		assertEquals(ActivityPointAdd.class.getName(), add.intent.getComponent().getClassName());
		// The point-add page is started for a result with mode "0" and request code 9.
		assertEquals(Arrays.asList("0", 9), Arrays.asList(add.intent.getStringExtra("mode"), add.requestCode));
		// 100 points against a fixed fare above them.
		server.member(PHONE).mpoints = 100;
		BookingEstimateActivity short100 = estimate(booking(5, true, null));
		runUntil(() -> text(short100, R.id.text_cost).startsWith("預估車資 "));
		confirm(short100);
		assertEquals("您的點數餘額為 100 點，不足支付預估車資 " + text(short100, R.id.text_cost).replaceAll("\\D", "")
				+ " 元，請先儲值。", alertText());
		// The negative button also opens the point-add page, this time without asking for a
		// result.
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ActivityPointAdd.class.getName(), shadowOf(short100).getNextStartedActivity().getComponent().getClassName());

		// Card paid with the member's card, expired: the card goes and a new one is asked for.
		PayCardBean card = new PayCardBean();
		card.setCardType("VISA");
		card.setCardNum("4111********1111");
		// The stored card's limit date is one the screen treats as expired.
		card.setCardLimitDate("0120");
		PayDB db = new PayDB(app);
		db.open();
		db.insertCreditCard(card);
		String id = db.getCreditCardList().get(0).getId();
		db.close();
		// The card's id is saved in BankSetting, which pay type 1 uses.
		app.getSharedPreferences("BankSetting", 0).edit().putString("id", id).commit();
		BookingEstimateActivity byCard = estimate(booking(1, false, null));
		confirm(byCard);
		assertEquals(app.getString(R.string.call_car_card_expired), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// This app's cards page takes the new card.
		PayNewCreditCard newCard = next(byCard, PayNewCreditCard.class);
		// The card page's next intent is delivered to the running Main, which must then show the
		// card management title.
		deliver(main, shadowOf(newCard).getNextStartedActivity());
		assertEquals("信用卡管理", text(main, R.id.mainTitle));
		db.open();
		// The expired card was removed from the database.
		assertTrue(db.getCreditCardList().isEmpty());
		db.close();

		// The member's e-mail is checked on this app's page of his data.
		MenuMember member = start(MenuMember.class, new Intent(app, MenuMember.class));
		// MenuMember's next intent, delivered to Main, leads to the page that has the e-mail
		// field.
		deliver(main, shadowOf(member).getNextStartedActivity());
		assertNotNull(main.findViewById(R.id.edMail));

		// A signing bill paid, none chosen.
		BookingEstimateActivity bySigning = estimate(booking(4, false, null));
		confirm(bySigning);
		assertEquals(app.getString(R.string.esigning_not_selected), alertText());
		// None of the stopped confirms sent a ride.
		assertTrue(server.rides().isEmpty());
	}

	private static JSONObject tomorrowAt(String time) throws Exception {
		// Tomorrow's date in local time, e.g. with "10:00" UseTime becomes the date, then
		// "T10:00:00".
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		return new JSONObject().put("UseTime", day + "T" + time + ":00").put("Memo", "請準時").put("cash", 0);
	}

	@Test
	public void aBookingWaitsForItsCarAndIsCancelledWhenNoneComes() throws Exception {
		loggedIn();
		// No driver takes it.
		server.driversAnswer(false);
		BookingEstimateActivity e = estimate(booking(0, false, tomorrowAt("10:00")));
		confirm(e);
		runUntil(() -> server.rides().size() == 1);
		Model.Ride ride = server.rides().get(0);
		assertEquals(Arrays.asList(STATION.getAddressText(), TAIPEI_101.getAddressText()), ride.points);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing() && wait.findViewById(R.id.text_origin) != null);
		// The confirmed booking becomes the app's current work.
		assertEquals(ride.workId, app.getCurrentWork().getId());

		// 250 s without a car: the call is cancelled at the service.
		aPoll(249);
		later(1);
		runUntil(() -> server.ride(ride.workId).state == Model.State.CANCELLED);
		aMoment();
		assertFalse(wait.isShowing());
		// The cancelled call is dropped from the app's works and its wait dialog closes.
		assertFalse(app.getWorks().containsKey(ride.workId));

		// The next one waits, asking the service, until its car is named; then it is not cancelled.
		BookingEstimateActivity next = estimate(booking(0, false, tomorrowAt("10:00")));
		confirm(next);
		runUntil(() -> server.rides().size() == 2);
		Model.Ride booked = server.rides().get(1);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// One poll with no driver keeps the dialog open; after drivers answer, the next poll
		// closes it and copies the car's number.
		aPoll(5);
		assertTrue(waiting.isShowing());
		server.driversAnswer(true);
		aPoll(5);
		assertFalse(waiting.isShowing());
		assertEquals(booked.car.no, app.getWorks().get(booked.workId).getCarNumber());
		// Another 250 s after the car was named must not cancel it: the ride stays reserved.
		later(250);
		settle();
		assertEquals(Model.State.RESERVED, booked.state);
	}

	@Test
	public void aSecondBookingWhileOneWaitsShowsTheWaitingOneAndItsDriverTakesTheAgreement() throws Exception {
		loggedIn();
		confirm(estimate(booking(0, false, tomorrowAt("10:00"))));
		runUntil(() -> server.rides().size() == 1);
		String first = server.rides().get(0).workId;
		// With no current work, the second confirm has to find the waiting booking itself.
		app.setCurrentWork(null);

		BookingEstimateActivity again = estimate(booking(0, false, tomorrowAt("10:00")));
		confirm(again);
		assertEquals(app.getString(R.string.call_car_redo_call_car), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// The positive button makes the first booking current again, and no second ride is sent.
		runUntil(() -> app.getCurrentWork() != null);
		assertEquals(first, app.getCurrentWork().getId());
		assertEquals(1, server.rides().size());
		// The waiting call opens on this app's calls.
		Intent calls = shadowOf(again).getNextStartedActivity();
		assertEquals(Main.class.getName(), calls.getComponent().getClassName());
		// Main is asked to open on its booking page.
		assertEquals("PAGE_BOOKING", calls.getStringExtra("page"));

		// The pay agreement goes to the waiting call's driver as a chat message.
		PayagreeConfirmActivity agree = start(PayagreeConfirmActivity.class, new Intent(app, PayagreeConfirmActivity.class)
				.putExtra("addressMsg", "上車：台北車站").putExtra("fareMsg", "車資：300元"));
		// The address and fare messages are joined by a newline.
		assertEquals("上車：台北車站\n車資：300元", text(agree, R.id.text_msg));
		agree.findViewById(R.id.btn_ok).performClick();
		ChatActivity chat = next(agree, ChatActivity.class);
		assertEquals("上車：台北車站\n車資：300元", chat.getIntent().getStringExtra("autoMsg"));
		// The chat targets the current work, which is still the first booking.
		assertEquals(first, chat.getIntent().getStringExtra("wid"));
		chat.finish();
		// Handing the chat's result back finishes the agreement page.
		returnResult(chat, agree);
		assertTrue(agree.isFinishing());

		// Without a current call it only closes.
		app.setCurrentWork(null);
		PayagreeConfirmActivity alone = start(PayagreeConfirmActivity.class, new Intent(app, PayagreeConfirmActivity.class)
				.putExtra("addressMsg", "a").putExtra("fareMsg", "b"));
		alone.findViewById(R.id.btn_ok).performClick();
		assertTrue(alone.isFinishing());
		assertNull(shadowOf(alone).getNextStartedActivity());
	}
}
