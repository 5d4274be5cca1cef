/*
 * Tests MapEditActivity, the map screen that edits an address, by starting it with a Bundle of
 * mode, target and address and driving its map with real touch events. mapView takes the first
 * child of map_container as the MapView. map gets its GoogleMap through getMapAsync and reads it
 * after idle(). dragTo and tapAt turn LatLng into screen points with the map's projection, then
 * wait for the lookups their gesture starts. Mode 0 picks an address, with target 0 or 1 for the
 * end being set. Mode 1 shows a given point and reports where the pin was moved to.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.MapEditActivity;
import com.obtetec.gettaxi.data.Address;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The later version's map address editor, started as its trip screen starts it for request 15;
 * a tall phone, so that one drag of the map reaches the places the tests go to.
 */
@Config(qualifiers = "w411dp-h891dp")
public class MapEditTest extends AppTest {
	/**
	 * City hall and the tower are 0.0036° of latitude apart, about 400 m, so each needs its own
	 * drag or tap.
	 */
	private static final LatLng CITY_HALL = new LatLng(25.037600, 121.564500), TAIPEI_101 = new LatLng(25.033964, 121.564468);
	private static final String CITY_HALL_ADDRESS = "台北市信義區市府路1號", TAIPEI_101_ADDRESS = "台北市信義區信義路五段7號";

	private MapEditActivity open(int mode, int target, Address address) {
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		b.putInt("target", target);
		// The address may be null, as two tests pass it.
		b.putSerializable("address", address);
		MapEditActivity edit = start(MapEditActivity.class, new Intent(app, MapEditActivity.class).putExtras(b));
		runUntil(() -> true);
		return edit;
	}

	private static View mapView(Activity a) {
		return ((android.view.ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0);
	}

	private GoogleMap map(Activity a) {
		// A one-element array lets the callback hand the map out of the lambda.
		GoogleMap[] map = new GoogleMap[1];
		((com.google.android.gms.maps.MapView) mapView(a)).getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	/** Drags the map and waits for the addresses and places looked up at its new centre. */
	private void dragTo(Activity a, LatLng at) {
		dragUnderThePin(mapView(a), map(a), at);
		runUntil(() -> true);
		aMoment();
	}

	private static boolean near(List<LatLng> points, LatLng p) {
		for (LatLng q : points)
			if (Math.abs(q.latitude - p.latitude) < 1e-6 && Math.abs(q.longitude - p.longitude) < 1e-6) return true;
		return false;
	}

	/** A finger taps the map where the point is shown, as on a marker there. */
	private void tapAt(Activity a, LatLng at) {
		// The touch goes 5 px above the projected point.
		Point p = map(a).getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		mapView(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		// Down and up at one spot 50 ms apart make a tap, not a drag.
		mapView(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		runUntil(() -> true);
	}

	@Test
	public void aDragShowsTheAddressThereOrThePlacesNearAndATapPicksOne() {
		locatedAt(LAT, LNG);
		loggedIn();
		// Mode 0 with target 0 is the pickup editor, as the title shows.
		MapEditActivity edit = open(0, 0, new Address("台北市信義區松壽路", new LatLng(25.035800, 121.564500)));
		assertEquals(app.getString(R.string.address_map_edit_origin_pin), text(edit, R.id.title));

		// On a place: its address.
		dragTo(edit, CITY_HALL);
		runUntil(() -> text(edit, R.id.text_address).equals(CITY_HALL_ADDRESS));

		// 350 m on, where no address is: the nearest place, and the places near it as markers.
		dragTo(edit, new LatLng(25.040700, 121.564500));
		runUntil(() -> near(map(edit).shownMarkers(), TAIPEI_101));
		aMoment();
		// The text keeps the nearest place's address while the other places show as markers.
		assertEquals(CITY_HALL_ADDRESS, text(edit, R.id.text_address));

		tapAt(edit, TAIPEI_101);
		assertEquals(TAIPEI_101_ADDRESS, text(edit, R.id.text_address));
		edit.findViewById(R.id.btn_complete).performClick();
		// Completing returns RESULT_OK and the tapped marker's address with its exact point.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Address picked = (Address) shadowOf(edit).getResultIntent().getSerializableExtra("address");
		assertEquals(TAIPEI_101_ADDRESS, picked.getAddressText());
		assertEquals(TAIPEI_101, picked.getLatLng());
	}

	@Test
	public void theLocateButtonGoesToTheFixOrAsksForItsPermissionOrTheSettings() {
		locatedAt(LAT, LNG);
		loggedIn();
		// For a destination with no address the screen locates the phone at once.
		MapEditActivity edit = open(0, 1, null);
		runUntil(() -> text(edit, R.id.text_address).equals("台北市中正區北平西路3號"));
		// The camera is centred exactly on the fix.
		assertEquals(new LatLng(LAT, LNG), map(edit).getCameraPosition().target);

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		edit.findViewById(R.id.btn_retarget).performClick();
		// With both providers off, the locate button shows the gps message, and its positive
		// button opens the location settings.
		assertEquals(app.getString(R.string.gps_is_not_connected_msg), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(edit).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// Without the permission it asks for it (911); once granted, it locates the phone.
		shadowOf(app).denyPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		MapEditActivity asking = open(0, 0, null);
		assertEquals(911, shadowOf(asking).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		// The test calls the result callback itself, with the permissions the screen asked for and
		// both granted.
		asking.onRequestPermissionsResult(911, shadowOf(asking).getLastRequestedPermission().requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		runUntil(() -> text(asking, R.id.text_address).equals("台北市中正區北平西路3號"));
	}

	@Test
	public void modeOneShowsThePointAndReportsTheCorrectedPin() {
		locatedAt(LAT, LNG);
		loggedIn();
		String station = "台北市中正區北平西路3號";
		MapEditActivity edit = open(1, -1, new Address(station, new LatLng(LAT, LNG)));
		assertEquals(app.getString(R.string.address_map_edit_map), text(edit, R.id.title));
		// The given point is shown as labelled text, in Java's default double formatting.
		assertEquals("緯度：" + LAT, text(edit, R.id.text_location_latitude));
		assertEquals("經度：" + LNG, text(edit, R.id.text_location_longitude));

		LatLng moved = new LatLng(25.048200, 121.517050);
		dragTo(edit, moved);
		// The drag may not land exactly on moved, so the expected pin is read from the camera.
		LatLng pin = map(edit).getCameraPosition().target;
		assertEquals("緯度：" + pin.latitude, text(edit, R.id.text_location_latitude));
		edit.findViewById(R.id.btn_confirm).performClick();
		Address picked = (Address) shadowOf(edit).getResultIntent().getSerializableExtra("address");
		assertEquals(station, picked.getAddressText());
		// The point is the pin's, not the station's own.
		assertEquals(Arrays.asList(pin.latitude, pin.longitude), Arrays.asList(picked.getLatLng().latitude, picked.getLatLng().longitude));
		// Confirming also reports the correction to the server: address, "lat,lng" and the
		// member's phone.
		runUntil(() -> server.pinFixes().size() == 1);
		String[] fix = server.pinFixes().get(0);
		assertEquals(station + " " + picked.getLatLng().latitude + "," + picked.getLatLng().longitude + " " + PHONE,
				fix[0] + " " + fix[1] + " " + fix[2]);

		// Without the location permission it asks for it, and still shows and returns the point handed over.
		shadowOf(app).denyPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		MapEditActivity asking = open(1, -1, new Address(station, new LatLng(LAT, LNG)));
		assertEquals(911, shadowOf(asking).getLastRequestedPermission().requestCode);
		assertEquals(app.getString(R.string.address_map_edit_map), text(asking, R.id.title));
		asking.onRequestPermissionsResult(911, shadowOf(asking).getLastRequestedPermission().requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		// Even with both permissions denied, completing returns the address handed in.
		asking.findViewById(R.id.btn_complete).performClick();
		assertEquals(station, ((Address) shadowOf(asking).getResultIntent().getSerializableExtra("address")).getAddressText());
	}
}
