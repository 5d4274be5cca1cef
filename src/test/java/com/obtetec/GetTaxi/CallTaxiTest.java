/*
 * Exercises the taxi call flow on Main's map against the test server: the pin's address and nearby
 * cars, confirming and calling, second calls while one is active, condition info, phone and card
 * checks, and activity coupons. Tests reach the map with atTheMap, move to the confirm step with
 * toConfirm and place a call with call. They then read the ride the server recorded, the
 * InDispatch list, and the local history and pay databases. The helpers here tap a fleet in the
 * gallery, read car numbers from list rows and answer the phone prompt that comes before a further
 * call.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCouponBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Model;

public class CallTaxiTest extends AppTest {
	/**
	 * The pin's position resolves to this address. tvPosition and edAddr show more after it,
	 * edAddr after a newline, so tests check only the start.
	 */
	private static final String ADDRESS = "台北市中正區北平西路3號";
	/**
	 * The count of requests to this key tells how many call attempts actually reached the dispatch
	 * service.
	 */
	private static final String DISPATCH = "dispatch-api.example/dispatch";

	/**
	 * Taps the fleet left of the chosen one; the gallery scrolls to it. Its scroll posts itself
	 * until it ends, so the test lets a frame's time pass with each step, as the phone's clock would.
	 */
	private void tapFleetOnTheLeft(Main main) {
		Gallery g = (Gallery) main.findViewById(R.id.gallery);
		// Gallery children are indexed from the first visible position, so the left neighbour of
		// the selected item is child selected − 1 − first. For example, selected 5 with first
		// visible 3 gives child 1. The selected fleet must therefore not be the first visible one.
		View left = g.getChildAt(g.getSelectedItemPosition() - 1 - g.getFirstVisiblePosition());
		float x = left.getLeft() + left.getWidth() / 2f, y = left.getTop() + left.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap rather than a fling.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// i == 0 forces one step even if the looper is already idle. The cap of 1000 steps of 16
		// ms stops a scroll that keeps posting after about 16 simulated seconds.
		for (int i = 0; i < 1000 && (i == 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Work posted after the scroll is let run before the test reads the confirm button's fleet
		// name.
		later(1);
		runUntil(() -> true);
	}

	private static List<String> carNos(ListView lv) {
		List<String> l = new ArrayList<>();
		// Only laid-out children are read, so the list holds the car rows visible on screen in
		// their order.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View tv = lv.getChildAt(i).findViewById(R.id.tvCarNo);
			// Rows without tvCarNo are skipped, so the result holds car numbers only.
			if (tv != null) l.add(((TextView) tv).getText().toString());
		}
		return l;
	}

	/** Back on the Dispatch tab after a call: the map asks for the phone number before the next. */
	private void typePhoneForAnotherCall(Main main, String phone) {
		main.findViewById(R.id.tabDispatch).performClick();
		waitForCallButton(main);
		main.findViewById(R.id.btnAction).performClick();
		// The prompt for the phone number is an alert, and tapping its positive button submits the
		// typed number.
		runUntil(() -> alert() != null);
		((EditText) alert().findViewById(1001)).setText(phone);
		tap(AlertDialog.BUTTON_POSITIVE);
		later(1);
		runUntil(() -> true);
	}

	@Test
	public void mapShowsThePinsAddressAndTheCarsNearby() {
		Main main = atTheMap();
		later(1);
		// The arrival text shows the nearest car only after the nearby-car reply has been handled,
		// so markers are in place once it appears.
		runUntil(() -> text(main, R.id.arrival_time).contains("最近車"));
		assertTrue(text(main, R.id.tvPosition).startsWith(ADDRESS));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvPosition).getVisibility());
		// The cars carlist gives for the chosen fleet (優良, B006) within 3 km: 6603 and 6605.
		Set<String> shown = new HashSet<>(), near = new HashSet<>();
		for (LatLng p : ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapMainView))
				.getMap().shownMarkers())
			shown.add(p.latitude + "," + p.longitude);
		// Car positions are taken at server.now() and compared as exact "lat,lng" strings, so the
		// map must show exactly these two cars, with no extra marker.
		for (Model.Car c : server.cars())
			if (c.no.equals("6603") || c.no.equals("6605")) near.add(c.pos(server.now())[0] + "," + c.pos(server.now())[1]);
		assertEquals(near, shown);
	}

	@Test
	public void confirmAndCallSendsTheNearestCarAndListsIt() {
		Main main = atTheMap();
		toConfirm(main);
		assertTrue(text(main, R.id.edAddr).startsWith(ADDRESS + "\n"));
		tapFleetOnTheLeft(main);
		// Tapping the left neighbour changes the chosen fleet, and the confirm button then shows
		// that fleet's name.
		assertEquals("大都會", text(main, R.id.btnConfirmWithAddrEm));
		tapTab(main, R.id.pay_scroll, "現金");
		tapTab(main, R.id.condition_scroll, "大後車廂");
		Model.Ride ride = call(main);

		// The nearest free car of 大都會 (B002) to the station, called as the user chose.
		assertEquals("1201", ride.car.no);
		assertEquals(ADDRESS, ride.addr);
		assertEquals("trunk", ride.cond);
		// The parcel field holds the fleet and the pay method, followed by empty segments
		// separated by "@".
		assertEquals("大都會@現金@@@", ride.parcel);
		// The work id keys the ride in both local databases checked below.
		assertTrue(ride.workId.length() >= 12);
		// The InDispatch tab opens the car's map for the confirmed call by itself.
		assertNotNull(main.findViewById(R.id.gmapLocView));
		assertEquals("[1201(叫車成功)]", carNos(inDispatchList(main)).toString());

		// The history database is opened for the lookup and closed before the pay database is
		// opened.
		HistoryDBAdapter history = new HistoryDBAdapter(app).open();
		HistoryItem h = history.getHistoryItem(ride.workId);
		history.close();
		assertEquals("1201", h.mCarNo);
		assertEquals(ADDRESS, h.mAddr);
		PayDB pay = new PayDB(app).open();
		assertEquals("2", pay.getRidecepBeanByWorkId(ride.workId).getDispatchState());
		assertEquals("1201", pay.getPayResultByBasic(ride.workId).getCarNo());
		pay.close();
	}

	@Test
	public void aSecondCallWhileOneIsActiveAsksOneMoreCarOrSeeCar() {
		Main main = atTheMap();
		toConfirm(main);
		Model.Ride first = call(main);

		// "多叫一輛" sends the call again without the check: a second car comes.
		typePhoneForAnotherCall(main, PHONE);
		toConfirm(main);
		main.findViewById(R.id.btnCallTaxi).performClick();
		// The second attempt is met by the already-called alert while the server still holds one
		// ride, so that attempt dispatched nothing.
		runUntil(() -> alertText() != null && alertText().startsWith("已有訂車成功了"));
		assertEquals(1, server.rides().size());
		tap(AlertDialog.BUTTON_POSITIVE);
		// After the positive button, the wait covers the new ride and the second cmd and getcar
		// requests, which fill the InDispatch list.
		runUntil(() -> server.rides().size() == 2 && asked("www.taxi.example/cmd") == 2
				&& asked("www.taxi.example/getcar") == 2);
		aMoment();
		Model.Ride second = server.rides().get(1);
		// Reference inequality means the server assigned a different car object to the second
		// ride.
		assertTrue(second.car != first.car);
		List<String> listed = carNos(inDispatchList(main));
		assertEquals(2, listed.size());
		assertTrue(listed.contains(first.car.no + "(叫車成功)") && listed.contains(second.car.no + "(叫車成功)"));

		// "看車位置" sends nothing more and shows the car of the call the service named.
		typePhoneForAnotherCall(main, PHONE);
		toConfirm(main);
		main.findViewById(R.id.btnCallTaxi).performClick();
		runUntil(() -> alertText() != null && alertText().startsWith("已有訂車成功了"));
		tap(AlertDialog.BUTTON_NEGATIVE);
		runUntil(() -> asked("www.taxi.example/getcar") == 3);
		assertEquals(2, server.rides().size());
		// Each tap on btnCallTaxi sends one DISPATCH request and the first alert's positive button
		// one more. Four in total shows that nothing was sent after the negative button.
		assertEquals(4, asked(DISPATCH));
		assertNotNull(main.findViewById(R.id.gmapLocView));
		// tvPosition ends with the car number of the second ride, the one the service named.
		assertTrue(text(main, R.id.tvPosition).endsWith(second.car.no));
	}

	@Test
	public void conditionInfoShowsTheConditionAndTheMinimumCharges() {
		Main main = atTheMap();
		// On the map: the chosen fleet's first pay method and condition.
		click(main, R.id.info);
		Dialog onMap = ShadowDialog.getLatestDialog();
		// On the map, the info dialog shows the text for the chosen fleet's first condition.
		assertEquals("照表收費，感謝您照顧司機", ((TextView) onMap.findViewById(R.id.indispatch)).getText().toString());
		onMap.findViewById(R.id.info_ok).performClick();
		toConfirm(main);
		tapTab(main, R.id.condition_scroll, "大後車廂");
		main.findViewById(R.id.info).performClick();
		// The info click posts the dialog, so the looper runs before the latest dialog is read.
		runUntil(() -> true);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("大後車廂車輛較少，請耐心等候", ((TextView) info.findViewById(R.id.indispatch)).getText().toString());
		// The chosen fleet (優良) charges at least 85.
		assertEquals(View.VISIBLE, info.findViewById(R.id.miniCharge).getVisibility());
		assertEquals("85", ((TextView) info.findViewById(R.id.docs0)).getText().toString());
		// docs0 holds the bare amount and docs1 the sentence built around it.
		assertEquals("低消85元", ((TextView) info.findViewById(R.id.docs1)).getText().toString());
		info.findViewById(R.id.info_ok).performClick();
		assertTrue(!info.isShowing());
	}

	@Test
	public void anotherCallNeedsThePhoneNumberAndCardPayNeedsACard() {
		Main main = atTheMap();
		toConfirm(main);
		call(main);

		typePhoneForAnotherCall(main, "0987654321");
		// A phone number other than the logged-in PHONE is refused with this alert, and the
		// confirm step never shows, so btnCallTaxi is absent.
		assertEquals("請確認您所輸入的手機號碼是否正確！", alertText());
		assertNull(main.findViewById(R.id.btnCallTaxi));

		typePhoneForAnotherCall(main, PHONE);
		waitForCallButton(main);
		toConfirm(main);
		tapTab(main, R.id.pay_scroll, "信用卡");
		main.findViewById(R.id.btnCallTaxi).performClick();
		runUntil(() -> true);
		assertEquals("您尚未設定信用卡，需要立即設定？", alertText());
		// A card call with no card saved stops at this question, so the only DISPATCH request is
		// the first call's.
		assertEquals(1, asked(DISPATCH));
	}

	@Test
	public void anActivitysConditionOffersOnlyThatActivitysCoupons() {
		Main main = atTheMap();
		toConfirm(main);
		// substring(6) keeps PHONE from its seventh character on, between the "CP" prefix and the
		// "02" suffix.
		String mine = "CP" + PHONE.substring(6) + "02";   // the member's coupon for 優良's activity (AB006)
		tapTab(main, R.id.condition_scroll, "活動叫車");
		main.findViewById(R.id.choose_coupon).performClick();
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_list);
		// The first row stands for no coupon.
		assertEquals(2, coupons.getAdapter().getCount());
		assertEquals(mine, ((PayCouponBean) coupons.getAdapter().getItem(1)).getCoupon());
	}
}
