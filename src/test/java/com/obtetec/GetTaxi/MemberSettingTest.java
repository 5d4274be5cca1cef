/*
 * Exercises the member settings reached from the Setting tab: profile, member addresses, saved
 * places, enterprise id and the fleet-car map. Each test acts through the screens, then checks the
 * server's stored member or how many requests went to each address under TAXI. That ties every
 * on-screen action to exact service calls. memberSetting and addPlace are click sequences the
 * tests build on. addPlace expects the saved-places list to be on screen.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.Model;

public class MemberSettingTest extends AppTest {
	/**
	 * The prefix for the service's addresses; asked(TAXI + "up") and the like count calls to each
	 * one.
	 */
	private static final String TAXI = "www.taxi.example/";

	/** From the Setting tab to the member settings menu. */
	private Main memberSetting() {
		Main main = loggedIn();
		click(main, R.id.tabSetting);
		click(main, R.id.setting_member_img);
		return main;
	}

	@Test
	public void profileIsKeptByTheServiceAndChangingThePhoneStartsOver() {
		Main main = memberSetting();
		click(main, R.id.btnMemberData);
		// No Facebook account on the phone: the sign-in fills in nothing.
		click(main, R.id.login_button);
		assertEquals("", text(main, R.id.edName));
		type(main, R.id.edFmName, "王");
		type(main, R.id.edName, "小明");
		type(main, R.id.edMail, "ming@example.com");
		// touch opens a picker and choose picks by index. choose(1) reads back below as 小姐, and
		// choose(85, 6) as 1985/7.
		touch(main.findViewById(R.id.edTitle));
		choose(1);
		touch(main.findViewById(R.id.edBirthYear));
		choose(85, 6);
		click(main, R.id.btnUpdateProfile);
		// Saving the profile calls both "up" and "ed" once.
		runUntil(() -> asked(TAXI + "up") == 1 && asked(TAXI + "ed") == 1);
		assertEquals("小明", server.member(PHONE).name);

		// Back to the menu and in again: the fields show what the service sent back.
		click(main, R.id.btnBack);
		click(main, R.id.btnMemberData);
		assertEquals("王", text(main, R.id.edFmName));
		assertEquals("小明", text(main, R.id.edName));
		assertEquals("小姐", text(main, R.id.edTitle));
		assertEquals("1985/7", text(main, R.id.edBirthYear));
		assertEquals("ming@example.com", text(main, R.id.edMail));

		// "要修改": PickTeam starts before Main stops, as on a phone.
		click(main, R.id.btnUpdatePhone);
		// Clicking the button directly and idling the main looper runs the confirm handler before
		// Main is checked.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		PickTeam pick = next(main, PickTeam.class);
		// The saved phone is emptied, not removed.
		assertEquals("", app.getSharedPreferences("PickTeam", 0).getString("phone", null));
		// Login greets a new number: no "舊會員登入".
		assertEquals(View.GONE, next(pick, Login.class).findViewById(R.id.btn_login).getVisibility());
	}

	@Test
	public void memberAddressIsKeptByTheServiceAndOfferedForACall() {
		Main main = memberSetting();
		// No address yet: the list goes straight to slot 1.
		click(main, R.id.btnUserCenterData);
		// With no addresses, the form opens on the first slot.
		assertEquals("地址1", text(main, R.id.addrName));
		touch(main.findViewById(R.id.edAddrName));
		choose(3);
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, "市府路");
		type(main, R.id.edNumber, "1");
		type(main, R.id.edAddrDesc, "大門口");
		click(main, R.id.btnUpdate);
		runUntil(() -> asked(TAXI + "up") == 1 && asked(TAXI + "ed") == 1);
		// The server's first slot holds the address built from city, district, road and number.
		assertEquals("台北市信義區市府路1號", server.member(PHONE).addrs[0].addr);

		// "常用地址" on the map lists it.
		click(main, R.id.tabDispatch);
		click(main, R.id.common_address);
		// Each row is the name and address cells joined, here with the description too.
		assertEquals(Arrays.asList("公司1 台北市信義區市府路1號 大門口"), rows(main, R.id.tvAddrName, R.id.tvAddr));
	}

	@Test
	public void anEmptyAddressSlotGoesLastAndTheOthersKeepTheirAddresses() {
		savedMember();
		Model.Addr[] addrs = server.member(PHONE).addrs;
		// Slots 0 and 2 are filled and slot 1 is left empty.
		addrs[0].type = "1";
		addrs[0].addr = "台北市信義區市府路1號";
		addrs[2].type = "2";
		addrs[2].addr = "台北市中正區北平西路3號";
		Main main = logIn(launch());
		click(main, R.id.tabSetting);
		click(main, R.id.setting_member_img);
		click(main, R.id.btnUserCenterData);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// Opening the first slot and saving it unchanged sends all three slots.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		runUntil(() -> true);
		click(main, R.id.btnUpdate);
		runUntil(() -> asked(TAXI + "up") == 1);
		Model.Addr[] sent = server.member(PHONE).addrs;
		// The filled slots move up in order, and the empty one goes last.
		assertEquals(Arrays.asList("台北市信義區市府路1號", "台北市中正區北平西路3號", ""),
				Arrays.asList(sent[0].addr, sent[1].addr, sent[2].addr));
	}

	/** On the saved-places list, types a new place in 台北市信義區 and saves it. */
	private void addPlace(Main main, String name, String road, String number) {
		click(main, R.id.subFunc3);
		type(main, R.id.edAddrName, name);
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, road);
		type(main, R.id.edNumber, number);
		click(main, R.id.btnUpdate);
	}

	@Test
	public void savedPlacesAreAddedByTypingOrFromAPastRideAndDeletedInEditMode() {
		// A ride called from the map at Taipei Main Station.
		locatedAt(25.047760, 121.517050);
		Main main = loggedIn();
		toConfirm(main);
		click(main, R.id.btnCallTaxi);
		// Waiting for the call command makes sure the ride exists before the past-rides list is
		// read.
		runUntil(() -> asked(TAXI + "cmd") == 1);
		click(main, R.id.tabSetting);
		click(main, R.id.setting_member_img);
		click(main, R.id.btnUserlocalData);

		// A place the service can place is saved, and the list shows it, newest first.
		addPlace(main, "公司", "市府路", "1");
		addPlace(main, "看球", "忠孝東路四段", "100");
		// Newest first.
		assertEquals(Arrays.asList("看球 台北市信義區忠孝東路四段100號", "公司 台北市信義區市府路1號"),
				rows(main, R.id.tvAddrName, R.id.tvAddr));
		// One it cannot place: code 81, the app's own text, and the form stays.
		addPlace(main, "老家", "無名路", "9");
		assertEquals("\n此地址無效\n", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// Each addPlace validates once, the rejected place included.
		assertEquals(3, asked(TAXI + "validate"));

		// The past ride's pickup, named on its record.
		click(main, R.id.subFunc2);
		ListView rides = (ListView) main.findViewById(R.id.listView);
		// A blank row below the one ride does nothing.
		rides.performItemClick(rides.getChildAt(1), 1, 1);
		runUntil(() -> true);
		rides.performItemClick(rides.getChildAt(0), 0, 0);
		runUntil(() -> true);
		click(main, R.id.btnUpdate);
		((EditText) alert().findViewById(R.id.edAddrName)).setText("車站");
		alert().findViewById(R.id.btnUpdate).performClick();
		click(main, R.id.subFunc1);
		assertEquals(Arrays.asList("車站 台北市中正區北平西路3號", "看球 台北市信義區忠孝東路四段100號", "公司 台北市信義區市府路1號"),
				rows(main, R.id.tvAddrName, R.id.tvAddr));

		// Edit mode: mark 公司, leave edit mode and confirm.
		click(main, R.id.btnEdit);
		// Child 2 is 公司, the oldest place.
		touch(((ListView) main.findViewById(R.id.listView)).getChildAt(2));
		// The second btnEdit leaves edit mode and asks to confirm the deletion.
		click(main, R.id.btnEdit);
		tap(AlertDialog.BUTTON_POSITIVE);
		List<String> left = Arrays.asList("車站 台北市中正區北平西路3號", "看球 台北市信義區忠孝東路四段100號");
		assertEquals(left, rows(main, R.id.tvAddrName, R.id.tvAddr));
		click(main, R.id.btnBack);
		// Reopening the list shows the deletion was kept.
		click(main, R.id.btnUserlocalData);
		assertEquals(left, rows(main, R.id.tvAddrName, R.id.tvAddr));
	}

	/** Types an id in the enterprise-id dialog and sends it; returns the text the app shows. */
	private String enterpriseId(Main main, String id) {
		click(main, R.id.btnEntId);
		((EditText) alert().findViewById(R.id.edAddrName)).setText(id);
		alert().findViewById(R.id.btnUpdate).performClick();
		// Waits past the "請稍候" alert for the service's answer.
		runUntil(() -> alertText() != null && !alertText().contains("請稍候"));
		String shown = alertText();
		tap(AlertDialog.BUTTON_POSITIVE);
		return shown;
	}

	@Test
	public void enterpriseIdIsKeptWhenKnownAndLockedAfterFiveWrongOnes() {
		Main main = memberSetting();
		// The distribution button stays hidden until an id is accepted.
		assertEquals(View.GONE, main.findViewById(R.id.btnDistribution).getVisibility());
		String shown = enterpriseId(main, "tmc0168");
		assertTrue(shown, shown.contains("台北車隊管理中心"));
		// The id is stored as typed.
		assertEquals("tmc0168", app.getSharedPreferences("PickTeam", 0).getString("enterprise_id", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnDistribution).getVisibility());

		// Five unknown ids (code 299, the service's text), then the dialog is locked.
		for (int i = 0; i < 5; i++) {
			shown = enterpriseId(main, "tmc9999");
			assertTrue(shown, shown.contains("查無此專戶號碼"));
		}
		click(main, R.id.btnEntId);
		assertTrue(alertText().contains("錯誤次數過多"));
		// One accepted and five unknown ids; the sixth open shows the lock without asking the
		// service.
		assertEquals(6, asked(TAXI + "getcond"));
		// The lock is kept for a day.
		stop(main);
		long until = app.getSharedPreferences("PickTeam", 0).getLong("enterprise_retry", 0);
		// More than 23 h ahead, which leaves slack for the time the test has taken.
		assertTrue(until - System.currentTimeMillis() > 23 * 3600 * 1000L);
	}

	@Test
	public void fleetCarsAreDrawnAndPolledWhileTheMapIsUp() {
		// A member who set a "tmc" enterprise id before.
		app.getSharedPreferences("PickTeam", 0).edit().putString("enterprise_id", "TMC0168").commit();
		Main main = memberSetting();
		click(main, R.id.btnDistribution);
		// Opening the map fetches the cars once.
		runUntil(() -> asked(TAXI + "ciz") == 1);
		assertEquals("空車", text(main, R.id.leg_txt0));
		assertEquals("載客中", text(main, R.id.leg_txt1));
		assertEquals("暫停服務", text(main, R.id.leg_txt2));

		// A tap on a car of the stand-in's opens its marker, and the map centres on it.
		SupportMapFragment f = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapCondCar);
		GoogleMap map = f.getMap();
		// The position of car 3 at the server's current time; the touch goes 10 px above it.
		double[] car = server.cars().get(3).pos(server.now());
		Point p = map.getProjection().toScreenLocation(new LatLng(car[0], car[1]));
		touch(f.getView(), p.x, p.y - 10);
		// A 1e-4° tolerance is about 11 m.
		assertEquals(car[0], map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(car[1], map.getCameraPosition().target.longitude, 1e-4);

		later(30);
		// Thirty seconds later the cars are fetched again.
		runUntil(() -> asked(TAXI + "ciz") == 2);
		// Leaving the map ends the polling.
		click(main, R.id.btnBack);
		later(60);
		runUntil(() -> true);
		// A minute after leaving the map, still only two fetches.
		assertEquals(2, asked(TAXI + "ciz"));
	}
}
