package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.Adapter.HistoryDBAdapter;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.GetTaxi.PaySetting.PayDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Model;

public class CallTaxiTest extends AppTest {
	/** The phone stands at Taipei Main Station, a place in the stand-in's table. */
	private static final double LAT = 25.047760, LNG = 121.517050;
	private static final String ADDRESS = "台北市中正區北平西路3號";
	private static final String DISPATCH = "dispatch-api.example/dispatch";

	/** Logs in at the station and waits for the map to know the pin's address. */
	private Main atTheMap() {
		locatedAt(LAT, LNG);
		Main main = loggedIn();
		waitForCallButton(main);
		return main;
	}

	private void waitForCallButton(Main main) {
		runUntil(() -> main.findViewById(R.id.btnAction) != null
				&& main.findViewById(R.id.btnAction).getVisibility() == View.VISIBLE);
	}

	/** Taps the map's call button and waits for DispatchConfirm to have its fleets. */
	private void toConfirm(Main main) {
		main.findViewById(R.id.btnAction).performClick();
		runUntil(() -> main.findViewById(R.id.gallery) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
	}

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps the tab (pay method or condition) that shows this title. */
	private void tapTab(Main main, int row, String title) {
		List<View> found = new ArrayList<>();
		main.findViewById(row).findViewsWithText((ArrayList<View>) found, title, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		later(1);
		runUntil(() -> true);
	}

	/**
	 * Taps the fleet left of the chosen one; the gallery scrolls to it. Its scroll posts itself
	 * until it ends, so the test lets a frame's time pass with each step, as the phone's clock would.
	 */
	private void tapFleetOnTheLeft(Main main) {
		Gallery g = (Gallery) main.findViewById(R.id.gallery);
		View left = g.getChildAt(g.getSelectedItemPosition() - 1 - g.getFirstVisiblePosition());
		float x = left.getLeft() + left.getWidth() / 2f, y = left.getTop() + left.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		for (int i = 0; i < 1000 && (i == 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		later(1);
		runUntil(() -> true);
	}

	/** Taps "call" and waits until the call is confirmed and the car shows on the InDispatch tab. */
	private Model.Ride call(Main main) {
		int before = server.rides().size();
		main.findViewById(R.id.btnCallTaxi).performClick();
		runUntil(() -> asked("www.taxi.example/getcar") > 0 && server.rides().size() > before
				&& asked("www.taxi.example/cmd") == server.rides().size());
		return server.rides().get(server.rides().size() - 1);
	}

	/** GmapLoc opened by itself for the confirmed call; its back button shows the list. */
	private ListView inDispatchList(Main main) {
		main.findViewById(R.id.btnBack).performClick();
		runUntil(() -> main.findViewById(R.id.listView) != null
				&& ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	private static List<String> carNos(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View tv = lv.getChildAt(i).findViewById(R.id.tvCarNo);
			if (tv != null) l.add(((TextView) tv).getText().toString());
		}
		return l;
	}

	@Test
	public void mapShowsThePinsAddressAndTheCarsNearby() {
		Main main = atTheMap();
		later(1);
		runUntil(() -> text(main, R.id.arrival_time).contains("最近車"));
		assertTrue(text(main, R.id.tvPosition).startsWith(ADDRESS));
		// The cars carlist gives for the chosen fleet (優良, B006) within 3 km: 6603 and 6605.
		Set<String> shown = new HashSet<>(), near = new HashSet<>();
		for (LatLng p : ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapMainView))
				.getMap().shownMarkers())
			shown.add(p.latitude + "," + p.longitude);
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
		assertEquals("大都會", text(main, R.id.btnConfirmWithAddrEm));
		tapTab(main, R.id.pay_scroll, "現金");
		tapTab(main, R.id.condition_scroll, "大後車廂");
		Model.Ride ride = call(main);

		// The nearest free car of 大都會 (B002) to the station, called as the user chose.
		assertEquals("1201", ride.car.no);
		assertEquals(ADDRESS, ride.addr);
		assertEquals("trunk", ride.cond);
		assertEquals("大都會@現金@@@", ride.parcel);
		assertTrue(ride.workId.length() >= 12);
		// The InDispatch tab opens the car's map for the confirmed call by itself.
		assertNotNull(main.findViewById(R.id.gmapLocView));
		assertEquals("[1201(叫車成功)]", carNos(inDispatchList(main)).toString());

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
}
