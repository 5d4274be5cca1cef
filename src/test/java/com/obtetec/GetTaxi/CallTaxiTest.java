package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Model;

public class CallTaxiTest extends AppTest {
	/** Taipei Main Station, in the stand-in's place table. */
	private static final double LAT = 25.047760, LNG = 121.517050;

	private Main atTheMap() {
		locatedAt(LAT, LNG);
		Main main = loggedIn();
		View call = main.findViewById(R.id.btnAction);
		runUntil(() -> call.getVisibility() == View.VISIBLE);
		return main;
	}

	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsThePinsAddressAndTheCarsNearby() {
		Main main = atTheMap();
		later(1);
		runUntil(() -> text(main, R.id.arrival_time).contains("最近車"));
		assertTrue(text(main, R.id.tvPosition).startsWith("台北市中正區北平西路3號"));
		List<LatLng> shown = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapMainView))
				.getMap().shownMarkers();
		Set<String> seen = new HashSet<>(), near = new HashSet<>();
		for (LatLng p : shown) seen.add(p.latitude + "," + p.longitude);
		for (Model.Car c : server.cars()) {
			double[] p = c.pos(server.now());
			if (c.no.equals("6603") || c.no.equals("6605")) near.add(p[0] + "," + p[1]);
		}
		assertEquals(near, seen);
	}

	@Test
	public void confirmAndCall() {
		Main main = atTheMap();
		main.findViewById(R.id.btnAction).performClick();
		runUntil(() -> main.findViewById(R.id.btnCallTaxi) != null);
		for (int i = 0; i < 50 && ((Gallery) main.findViewById(R.id.gallery)).getAdapter() == null; i++) runUntil(() -> true);
		System.out.println("REQ0 " + server.requests() + " " + java.util.Arrays.toString(main.getFilesDir().list()));
		later(1);
		runUntil(() -> true);
		System.out.println("ADDR " + text(main, R.id.edAddr) + " | " + text(main, R.id.btnConfirmWithAddrEm));
		Gallery g = (Gallery) main.findViewById(R.id.gallery);
		System.out.println("GAL " + g.getChildCount() + " sel " + g.getSelectedItemPosition() + " w " + g.getWidth());
		ViewGroup pays = (ViewGroup) main.findViewById(R.id.pay_scroll);
		System.out.println("PAY " + pays.getChildCount());
		main.findViewById(R.id.btnCallTaxi).performClick();
		runUntil(() -> asked("dispatch-api.example/dispatch") == 1);
		later(1);
		runUntil(() -> true);
		System.out.println("REQ " + server.requests() + " alert " + alertText());
	}
}
