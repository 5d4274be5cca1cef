/*
 * Robolectric tests of the callcar MainActivity trip screen: how the origin is chosen, permission
 * and GPS prompts, address suggestions, stops, a locked or handed-over trip, favourites and
 * history, the map pin, and the checks before a car is called. trip() logs in, turns off the
 * guide, starts the screen, waits for its two geocode requests and drains the intents the screen
 * starts at startup. The tests read the rows on screen and also trip.dispatchInfo, which holds the
 * origin, the stops and the destination behind those rows.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.MapEditActivity;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.favorite.FavoriteNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model;

/** The later version's trip screen (callcar/MainActivity), started by its intent after the login. */
public class TripEntryTest extends AppTest {
	/**
	 * The street address behind the 台北車站 row when the phone is at LAT, LNG; the row shows the name
	 * while dispatchInfo holds this address.
	 */
	private static final String STATION = "台北市中正區北平西路3號";

	/** After the login, the trip screen as its intent starts it; the member has seen the app's guide. */
	private MainActivity trip() {
		// A member is saved only when none exists yet, so places set up by savedPlaces beforehand
		// are kept.
		if (server.member(PHONE) == null)
			savedMember();
		logIn(launch());
		app.getSharedPreferences("PickTeam", 0).edit().putBoolean("is_show_guide", false).commit();
		// Counted before the start, so the wait below needs two new geocode requests, not two in
		// total.
		int geocodes = asked("maps.google.com/");
		MainActivity trip = start(MainActivity.class, new Intent(app, MainActivity.class));
		// The phone's current and last fixes are looked up, and each fills the origin row again.
		runUntil(() -> asked("maps.google.com/") >= geocodes + 2);
		settle();
		// The startup popup (TripScreenTest's) is not this test's.
		while (shadowOf(trip).getNextStartedActivity() != null)
			;
		return trip;
	}

	/** The member touches the row and types in it; the suggestions come. */
	private void typeIn(MainActivity trip, int i, String text) {
		// Touching first selects the row. The request count is taken before setText, so the wait
		// ends only on a new autocomplete request.
		touch(row(trip, i));
		int asks = asked("maps.googleapis.com/");
		row(trip, i).setText(text);
		runUntil(() -> asked("maps.googleapis.com/") > asks);
		settle();
	}

	/**
	 * One line per shown row, "title message"; an empty message leaves a trailing space, as in
	 * "新增收藏 ".
	 */
	private static List<String> lines(RecyclerView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.text_title)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.text_message)).getText());
		return l;
	}

	private void tapRow(RecyclerView list, int i) {
		list.getChildAt(i).performClick();
		settle();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void theOriginIsThePhonesFixOrTheDefaultPointAndGpsOffOffersTheSettings() {
		locatedAt(LAT, LNG);
		MainActivity trip = trip();
		assertEquals("台北車站", row(trip, 0).getText().toString());
		assertEquals(STATION, trip.dispatchInfo.getOrigin().getAddressText());
		trip.finish();

		// No location permission: the screen asks for it and starts from the default point.
		shadowOf(app).denyPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		MainActivity asking = start(MainActivity.class, new Intent(app, MainActivity.class));
		settle();
		assertEquals(911, shadowOf(asking).getLastRequestedPermission().requestCode);
		assertEquals("中正紀念堂", row(asking, 0).getText().toString());
		asking.finish();

		// The GPS off: it offers the location settings.
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are turned off, so no location source is on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity noGps = start(MainActivity.class, new Intent(app, MainActivity.class));
		settle();
		assertEquals(app.getString(R.string.map_main_gps_open_msg), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(noGps).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// The settings screen is started for a result with request code 7.
		assertEquals(7, settings.requestCode);
	}

	@Test
	public void typingListsSuggestionsAndAPickFillsTheRow() {
		locatedAt(LAT, LNG);
		MainActivity trip = trip();
		RecyclerView suggestions = (RecyclerView) trip.findViewById(R.id.list_autocomplete);
		// Row 1 is the destination while no stop is added.
		typeIn(trip, 1, "台北1");
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals(Arrays.asList("台北101 台北市信義區信義路五段7號"), lines(suggestions));
		tapRow(suggestions, 0);
		assertEquals(Arrays.asList("台北車站", "台北101"), rowTexts(trip));
		assertEquals("台北市信義區信義路五段7號", trip.dispatchInfo.getDestination().getAddressText());

		// Nothing known: the no-result hint.
		typeIn(trip, 1, "無此地");
		assertEquals(View.VISIBLE, trip.findViewById(R.id.text_no_db_hint).getVisibility());
		// The row cleared, the suggestions go, and their hint with them.
		rows(trip).getChildAt(1).findViewById(R.id.btn_delete).performClick();
		settle();
		assertEquals(View.GONE, trip.findViewById(R.id.text_no_db_hint).getVisibility());

		// A road: the geocoder's point is offered for confirming on the map.
		typeIn(trip, 1, "市府");
		// The place comes first, then the road; picking index 1 shows an alert before the map is
		// offered.
		assertEquals(Arrays.asList("台北市政府 台北市信義區市府路1號", "市府路 台北市信義區"), lines(suggestions));
		tapRow(suggestions, 1);
		assertEquals("台北市信義區", alertText());
		tap(AlertDialog.BUTTON_NEGATIVE);
		Intent map = shadowOf(trip).getNextStartedActivity();
		assertEquals(MapEditActivity.class.getName(), map.getComponent().getClassName());
		// The map is opened with mode 1 and the geocoded address to confirm.
		assertEquals(1, map.getIntExtra("mode", 0));
		assertEquals("台北市信義區市府路1號",
				((com.obtetec.gettaxi.data.Address) map.getSerializableExtra("address")).getAddressText());
	}

	@Test
	public void stopsGoBeforeTheDestinationAndRowsClearOrLock() {
		locatedAt(LAT, LNG);
		MainActivity trip = trip();
		RecyclerView suggestions = (RecyclerView) trip.findViewById(R.id.list_autocomplete);
		typeIn(trip, 1, "台北1");
		tapRow(suggestions, 0);
		// Adding inserts an empty stop before the destination, so the destination moves down one
		// row.
		click(trip, R.id.btn_add_point);
		typeIn(trip, 1, "西門");
		tapRow(suggestions, 0);
		click(trip, R.id.btn_add_point);
		assertEquals(Arrays.asList("台北車站", "西門町", "", "台北101"), rowTexts(trip));
		// The empty stop still counts as a slot: origin, two stops and destination make 4 points.
		assertEquals(4, trip.dispatchInfo.getPoints().size());
		typeIn(trip, 2, "行天宮");
		tapRow(suggestions, 0);
		// With two stops the add button takes the last stop away, and the destination stays.
		click(trip, R.id.btn_add_point);
		assertEquals(Arrays.asList("台北車站", "西門町", "台北101"), rowTexts(trip));
		assertEquals("台北市信義區信義路五段7號", trip.dispatchInfo.getDestination().getAddressText());
		// A stop's minus takes it away; the stop after it then acts on its own slot.
		click(trip, R.id.btn_add_point);
		typeIn(trip, 2, "行天宮");
		tapRow(suggestions, 0);
		// The minus on row 1 takes 西門町 away, so 行天宮 moves up to row 1, and typing in row 1 then
		// replaces it.
		rows(trip).getChildAt(1).findViewById(R.id.btn_minus).performClick();
		settle();
		assertEquals(Arrays.asList("台北車站", "行天宮", "台北101"), rowTexts(trip));
		typeIn(trip, 1, "小巨蛋");
		tapRow(suggestions, 0);
		assertEquals(Arrays.asList("台北車站", "臺北小巨蛋", "台北101"), rowTexts(trip));
		assertEquals("台北市信義區信義路五段7號", trip.dispatchInfo.getDestination().getAddressText());
		// A row's delete clears it.
		rows(trip).getChildAt(2).findViewById(R.id.btn_delete).performClick();
		settle();
		assertEquals("", row(trip, 2).getText().toString());
		assertNull(trip.dispatchInfo.getDestination());
		trip.finish();

		// A destination handed over locked: its row can't be edited; the call goes on from the fix.
		Intent locked = new Intent(app, MainActivity.class).putExtra("time", System.currentTimeMillis())
				.putExtra("destination_address_only", new com.obtetec.gettaxi.data.Address("台北市信義區市府路1號",
						new com.google.android.gms.maps.model.LatLng(25.037600, 121.564500)));
		MainActivity lockedTrip = start(MainActivity.class, locked);
		settle();
		assertFalse(row(lockedTrip, 1).isEnabled());
		assertEquals(View.GONE, rows(lockedTrip).getChildAt(1).findViewById(R.id.btn_delete).getVisibility());
		Intent call = shadowOf(lockedTrip).getNextStartedActivity();
		assertEquals(CallCarActivity.class.getName(), call.getComponent().getClassName());
		assertTrue(call.getBooleanExtra("isDestLock", false));
		lockedTrip.finish();

		// A trip handed over with two stops: its rows, built at the start, act on their slots too.
		DispatchInfo handed = new DispatchInfo();
		// Four points: the origin, two stops and the destination, each with its coordinates.
		double[][] at = { { 25.047760, 121.517050 }, { 25.042100, 121.508100 }, { 25.063000, 121.533900 },
				{ 25.034000, 121.564500 } };
		String[] names = { "台北車站", "西門町", "行天宮", "台北101" };
		for (int i = 0; i < 4; i++)
			handed.getPoints().add(new com.obtetec.gettaxi.data.Address(names[i],
					new com.google.android.gms.maps.model.LatLng(at[i][0], at[i][1])));
		MainActivity handedTrip = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("dispatchInfo", handed));
		settle();
		// The minus on row 1 takes 西門町 away; the delete on the new row 1 then clears 行天宮's slot,
		// which stays in the list as null rather than being removed.
		rows(handedTrip).getChildAt(1).findViewById(R.id.btn_minus).performClick();
		settle();
		rows(handedTrip).getChildAt(1).findViewById(R.id.btn_delete).performClick();
		settle();
		assertEquals(Arrays.asList("台北車站", "", "台北101"), rowTexts(handedTrip));
		assertNull(handedTrip.dispatchInfo.getPoints().get(1));
		assertEquals("台北101", handedTrip.dispatchInfo.getDestination().getAddressText());
	}

	/** The member's address slots at the service: home near the station, a company, a school. */
	private void savedPlaces() {
		savedMember();
		Model.Addr[] a = server.member(PHONE).addrs;
		place(a[0], "1", "台北市中正區北平西路1號", 25.047900, 121.517300);
		place(a[1], "3", "台北市信義區市府路1號", 25.037600, 121.564500);
		place(a[2], "5", "台北市大安區羅斯福路四段1號", 25.017340, 121.539750);
	}

	private static void place(Model.Addr a, String type, String addr, double lat, double lng) {
		a.type = type;
		a.addr = addr;
		// Coordinates are stored as strings, so 25.047900 is stored as "25.0479".
		a.lat = String.valueOf(lat);
		a.lng = String.valueOf(lng);
	}

	@Test
	public void favouritesAndHistoryFillTheRowsAndCallWhenBothAreNamed() {
		locatedAt(LAT, LNG);
		savedPlaces();
		MainActivity trip = trip();
		RecyclerView favourites = (RecyclerView) trip.findViewById(R.id.list_favorite);
		click(trip, R.id.btn_favorite_list);
		// The three saved places, then the add row, whose message is empty.
		assertEquals(Arrays.asList("住家1 台北市中正區北平西路1號", "公司1 台北市信義區市府路1號",
				"學校 台北市大安區羅斯福路四段1號", "新增收藏 "), lines(favourites));

		// A new favourite.
		tapRow(favourites, 3);
		FavoriteNew add = next(trip, FavoriteNew.class);
		type(add, R.id.edit_name, "夜市");
		type(add, R.id.edit_address, "台北市士林區基河路101號");
		click(add, R.id.btn_confirm);
		assertTrue(add.isFinishing());
		returnResult(add, trip);
		settle();
		assertTrue(lines(favourites).contains("夜市 台北市士林區基河路101號"));

		// The company as the destination: with both points named the car is called.
		touch(row(trip, 1));
		tapRow(favourites, 1);
		assertEquals(Arrays.asList("台北車站", "台北市信義區市府路1號"), rowTexts(trip));
		CallCarActivity call = next(trip, CallCarActivity.class);
		click(call, R.id.btn_call);
		runUntil(() -> server.rides().size() == 1);
		// The ride carries the origin's street address, not the name its row shows.
		assertEquals(Arrays.asList(STATION, "台北市信義區市府路1號"), server.rides().get(0).points);
		call.onBackPressed();
		returnResult(call, trip);
		settle();
		trip.finish();

		// Next time: the last origin, the past trips' origins and destinations; the favourites were
		// imported once.
		server.member(PHONE).addrs[2].addr = "";
		MainActivity again = start(MainActivity.class, new Intent(app, MainActivity.class));
		settle();
		assertEquals("台北車站", row(again, 0).getText().toString());
		// The destination row is next: its history; the origin row's is the origins'.
		RecyclerView history = (RecyclerView) again.findViewById(R.id.list_history);
		// Just after the start the destination row's history shows; touching the origin row
		// switches the list to past origins.
		assertEquals(Arrays.asList("台北市信義區市府路1號 台北市信義區市府路1號"), lines(history));
		touch(row(again, 0));
		settle();
		assertEquals(Arrays.asList("台北車站 " + STATION), lines(history));
		click(again, R.id.btn_favorite_list);
		assertTrue(lines((RecyclerView) again.findViewById(R.id.list_favorite)).contains("學校 台北市大安區羅斯福路四段1號"));
	}

	@Test
	public void theMapPinFillsTheSelectedRow() {
		locatedAt(LAT, LNG);
		MainActivity trip = trip();
		touch(row(trip, 1));
		click(trip, R.id.btn_map_pin);
		ShadowActivity.IntentForResult pin = shadowOf(trip).getNextStartedActivityForResult();
		// The map is started for a result with request code 15, and its target extra is the
		// selected row's index, 1.
		assertEquals(15, pin.requestCode);
		assertEquals(1, pin.intent.getIntExtra("target", -1));
		// The map locates the phone; its address comes back into the destination row.
		MapEditActivity map = start(MapEditActivity.class, pin.intent);
		// Waits until the map has found the phone's address.
		runUntil(() -> ((TextView) map.findViewById(R.id.text_address)).getText().toString().equals(STATION));
		map.findViewById(R.id.btn_complete).performClick();
		returnResult(map, trip);
		settle();
		assertEquals(STATION, trip.dispatchInfo.getDestination().getAddressText());
		// Origin and destination are the same place: the screen says so.
		assertEquals(app.getString(R.string.call_car_same_address), alertText());
	}

	@Test
	public void callingStopsOnAMissingFarOrNearOriginAndAFastCallShowsTheTrip() {
		locatedAt(LAT, LNG);
		savedPlaces();
		MainActivity trip = trip();
		RecyclerView suggestions = (RecyclerView) trip.findViewById(R.id.list_autocomplete);
		// No origin.
		rows(trip).getChildAt(0).findViewById(R.id.btn_delete).performClick();
		settle();
		click(trip, R.id.btn_skip);
		assertEquals(app.getString(R.string.map_main_edit_origin_address_msg), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);

		// An origin far from the phone: asked to confirm, then the car is called.
		typeIn(trip, 0, "台北1");
		tapRow(suggestions, 0);
		typeIn(trip, 1, "士林");
		tapRow(suggestions, 0);
		click(trip, R.id.btn_skip);
		assertEquals(app.getString(R.string.map_main_address_origin_gps_far), alertText());
		tap(AlertDialog.BUTTON_NEGATIVE);
		Intent call = shadowOf(trip).getNextStartedActivity();
		DispatchInfo sent = (DispatchInfo) call.getSerializableExtra("dispatchInfo");
		assertEquals(Arrays.asList("台北市信義區信義路五段7號", "台北市士林區基河路101號"),
				Arrays.asList(sent.getOrigin().getAddressText(), sent.getDestination().getAddressText()));

		// Home, 29 m from the station, as the destination: asked whether to go so short a way.
		typeIn(trip, 0, "台北車");
		tapRow(suggestions, 0);
		touch(row(trip, 1));
		click(trip, R.id.btn_favorite_list);
		tapRow((RecyclerView) trip.findViewById(R.id.list_favorite), 0);
		assertTrue(alertText(), alertText().startsWith("上車地點與下車地點僅相距 29 公尺"));
		tap(AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(trip).getNextStartedActivity());

		// The fast call: its page with the trip.
		click(trip, R.id.btn_fast_call_car);
		View page = trip.getSupportFragmentManager().findFragmentByTag("fastCallCarFragment").getView();
		assertEquals("台北車站 台北市中正區北平西路1號", ((TextView) page.findViewById(R.id.text_origin)).getText() + " "
				+ ((TextView) page.findViewById(R.id.text_destination)).getText());
	}
}
