/*
 * Turns a call into a reservation from DispatchConfirm and checks the time, the destination, the
 * fare estimate and the booking, all from a fixed location whose address is PICKUP. toReserve
 * walks from the map to the reserve form, and a full booking then calls chooseTime,
 * typeDestination and book in that order. The ride `server` records is compared with what was
 * chosen, and asked() shows that refused cases never reach the fare or dispatch requests.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import standin.Model;

/** A reservation from DispatchConfirm's reserve button: time, destination, fare estimate, booking. */
public class ReserveTest extends AppTest {
	/** The phone stands at the Shilin night market, a place in the stand-in's table. */
	private static final double LAT = 25.088000, LNG = 121.524000;
	/**
	 * The address the app resolves for LAT and LNG, and the first line of edAddr on the reserve
	 * form.
	 */
	private static final String PICKUP = "台北市士林區基河路101號";
	private static final String DISPATCH = "dispatch-api.example/dispatch";

	/** Logs in, confirms the pin's pickup and turns the call into a reservation. */
	private Main toReserve() {
		locatedAt(LAT, LNG);
		Main main = loggedIn();
		// btnAction being visible means the map screen is ready to confirm its pin.
		runUntil(() -> main.findViewById(R.id.btnAction) != null
				&& main.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btnAction).performClick();
		runUntil(() -> main.findViewById(R.id.gallery) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
		// After switching to reserve, the form is ready once reserve_datetime exists and the
		// gallery has its adapter again.
		main.findViewById(R.id.btn_reserve).performClick();
		runUntil(() -> main.findViewById(R.id.reserve_datetime) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
		return main;
	}

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the time chooser, turns the day wheel to the row and the time on by minutes from
	 * what it shows, and confirms; returns the chosen time as MMddHHmm ("" for today's
	 * row, which reads 今天).
	 */
	private String chooseTime(Main main, int day, int minutes) {
		click(main, R.id.reserve_datetime);
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView days = (WheelView) d.findViewById(R.id.day), hours = (WheelView) d.findViewById(R.id.hour),
				mins = (WheelView) d.findViewById(R.id.mins);
		days.setCurrentItem(day);
		// Minutes are summed from the wheels' current rows; floorDiv and floorMod wrap negatives,
		// so a shown time of 00:10 with -30 gives -20, hour row 23 and minute row 40, on the same
		// day row.
		int total = hours.getCurrentItem() * 60 + mins.getCurrentItem() + minutes;
		hours.setCurrentItem(Math.floorMod(Math.floorDiv(total, 60), 24));
		mins.setCurrentItem(Math.floorMod(total, 60));
		// The middle row shows the chosen day.
		String[] md = ((TextView) days.getChildAt(days.getChildCount() / 2).findViewById(R.id.time2_monthday))
				.getText().toString().split("[月日]");
		// The middle day row reads "MM月dd日", which splits into month and day; row 0 reads 今天,
		// which has no digits, so "" is returned.
		String chosen = day == 0 ? "" : String.format("%02d%02d%02d%02d", Integer.parseInt(md[0]),
				Integer.parseInt(md[1]), hours.getCurrentItem(), mins.getCurrentItem());
		touch(d.findViewById(R.id.btnConfirm));
		return chosen;
	}

	/** Types the destination's district (rows of the city chooser) and road. */
	private void typeDestination(Main main, int city, int district, String road) {
		click(main, R.id.edDestination);
		touch(main.findViewById(R.id.edCity));
		choose(city, district);
		((EditText) main.findViewById(R.id.edRoad)).setText(road);
		click(main, R.id.btnDispatch);
	}

	/** Books: taps call and waits until the reservation is confirmed; returns the stand-in's ride. */
	private Model.Ride book(Main main) {
		click(main, R.id.btnCallTaxi);
		runUntil(() -> server.rides().size() == 1 && asked("www.taxi.example/cmd") == 1);
		return server.rides().get(0);
	}

	private static String needTime(Model.Ride ride) {
		// needAt is in milliseconds and formatted in the default time zone, to compare with
		// chooseTime's MMddHHmm.
		return new SimpleDateFormat("MMddHHmm").format(new Date(ride.needAt));
	}

	@Test
	public void reserveWithATypedDestination() {
		Main main = toReserve();
		assertEquals("預約必須填寫上下車地及時間", text(main, R.id.btnWarring));
		// The last of the 40 days offered.
		String at = chooseTime(main, 39, 0);
		typeDestination(main, 1, 6, "信義路五段7號");
		runUntil(() -> text(main, R.id.fare).length() > 0);
		assertTrue(text(main, R.id.fare).matches("預估車資:\n\\d+元"));
		// The estimate's digits must reach 300; shorter trips are refused, as
		// aShortTripIsNotBooked shows.
		assertTrue(Integer.parseInt(text(main, R.id.fare).replaceAll("\\D", "")) >= 300);
		String when = text(main, R.id.reserve_datetime);
		// A note for the driver, given on the pickup's screen.
		touch(main.findViewById(R.id.edAddrEm));
		((EditText) main.findViewById(R.id.edAddrDesc)).setText("大門口");
		click(main, R.id.btnDispatch);
		assertEquals(PICKUP + "\n說明： 大門口", text(main, R.id.edAddr));
		Model.Ride ride = book(main);

		// The booked time matches the chosen one to the minute.
		assertEquals(at, needTime(ride));
		assertEquals(LAT, ride.lat, 1e-6);
		assertEquals(LNG, ride.lng, 1e-6);
		assertEquals(PICKUP, ride.addr);
		assertEquals("大門口", ride.memo);
		assertEquals("台北市信義區信義路五段7號", ride.destination);
		assertEquals(Model.State.RESERVED, ride.state);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		runUntil(() -> lv.getChildCount() > 0);
		// The booking list row shows group, car number with 叫車成功, the reserve time, pickup,
		// destination and status, joined with spaces.
		assertEquals(Arrays.asList(String.join(" ", "優良衛星", ride.car.no + "(叫車成功)", when, PICKUP,
				ride.destination, "★預約成功。★")),
				rows(main, R.id.tvGroup, R.id.tvCarNo, R.id.tvCarDelay, R.id.tvAddr, R.id.tvDes, R.id.tvStatus));
	}

	@Test
	public void aTimeLessThanHalfAnHourAheadIsRefused() {
		Main main = toReserve();
		typeDestination(main, 1, 6, "信義路五段7號");
		// Today at the time the chooser shows, half an hour back: now.
		chooseTime(main, 0, -30);
		assertEquals("預約時間必須大於目前時間30分鐘以上!", alertText());
		assertEquals("", text(main, R.id.reserve_datetime));
		assertEquals(View.GONE, main.findViewById(R.id.edit_right).getVisibility());
		assertEquals(0, asked("pay-gw.example/fare_est") + asked(DISPATCH));
	}

	@Test
	public void destinationOnTheMap() {
		Main main = toReserve();
		String at = chooseTime(main, 1, 0);
		click(main, R.id.edDestination);
		click(main, R.id.subFunc2);
		// 信義區's centre puts the pin near Taipei 101; the user drags the city hall under it.
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		// Choosing the district first moves the pin to the district's centre, which resolves to
		// the named address.
		runUntil(() -> text(main, R.id.tvPosition).equals("台北市信義區信義路五段7號(台北101)"));
		SupportMapFragment map = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapReserve);
		// The drag brings the given point under the pin, which then resolves to 市府路1號.
		dragUnderThePin(map.getView(), map.getMap(), new LatLng(25.037600, 121.564500));
		runUntil(() -> text(main, R.id.tvPosition).equals("台北市信義區市府路1號(台北市政府)"));
		click(main, R.id.btnAction);
		assertEquals("台北市信義區市府路1號", text(main, R.id.edDestination));
		runUntil(() -> text(main, R.id.fare).length() > 0);
		Model.Ride ride = book(main);

		// The pin was the destination: the pickup keeps its own point.
		assertEquals(at, needTime(ride));
		assertEquals("台北市信義區市府路1號", ride.destination);
		assertEquals(LAT, ride.lat, 1e-6);
		assertEquals(LNG, ride.lng, 1e-6);
	}

	@Test
	public void destinationFromTheAirportList() {
		Main main = toReserve();
		chooseTime(main, 1, 0);
		click(main, R.id.edDestination);
		click(main, R.id.subFunc3);
		ListView lv = (ListView) main.findViewById(R.id.des_loc_list);
		assertEquals(5, lv.getAdapter().getCount());
		// The fifth airport is clicked at position 4, and its child view is found by subtracting
		// the first visible position.
		lv.performItemClick(lv.getChildAt(4 - lv.getFirstVisiblePosition()), 4, 4);
		runUntil(() -> true);
		assertEquals("臺東縣臺東市民航路1100號", text(main, R.id.edDestination));
		runUntil(() -> text(main, R.id.fare).length() > 0);
		assertTrue(text(main, R.id.fare).matches("預估車資:\n\\d+元"));
	}

	@Test
	public void aShortTripIsNotBooked() {
		Main main = toReserve();
		chooseTime(main, 1, 0);
		typeDestination(main, 1, 2, "民權東路二段109號");
		// A trip under 300 shows the short-trip warning in the centre, hides the right pane and
		// never dispatches.
		runUntil(() -> text(main, R.id.btnWarring).equals("300元以下短途，不提供預約!"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.edit_center).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.edit_right).getVisibility());
		assertEquals(0, asked(DISPATCH));
	}

	@Test
	public void backToAnImmediateCall() {
		Main main = toReserve();
		assertTrue(text(main, R.id.edAddr).startsWith(PICKUP + "\n"));
		// btn_instantly returns to the immediate call and keeps the same pickup.
		click(main, R.id.btn_instantly);
		runUntil(() -> main.findViewById(R.id.btn_reserve) != null);
		assertTrue(text(main, R.id.edAddr).startsWith(PICKUP + "\n"));
	}
}
