/*
 * Sets the pickup on GmapMain through the typed-address form, the nearby-places list, saved places
 * and past rides. Each test then reads the address DispatchConfirm shows, and the last one also
 * reads the ride that `server` recorded. confirmed() waits for the call button and joins edAddr's
 * lines with "/", so a single string checks both the address and the note line. The city chooser
 * is driven by row indexes through choose(); in these tests, rows 1 and 6 give 台北市信義區.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import standin.Model;

/** The pickup set from GmapMain other than by the pin: typed, nearby places, saved places, past rides. */
public class PickupEntryTest extends AppTest {

	/** The pickup DispatchConfirm shows, its second line after "/". */
	private String confirmed(Main main) {
		// The call button appears only once DispatchConfirm is up.
		runUntil(() -> main.findViewById(R.id.btnCallTaxi) != null);
		return text(main, R.id.edAddr).replace("\n", "/");
	}

	@Test
	public void typedAddress() {
		Main main = atTheMap();
		click(main, R.id.input_address);
		click(main, R.id.btnDispatch);
		// Sending an empty form gives the alert, with its text wrapped in newlines.
		assertEquals("\n請輸入有效的地址\n", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, "忠孝東路");
		touch(main.findViewById(R.id.edSection));
		// Row 4 of the section chooser yields 四段 in the address.
		choose(4);
		type(main, R.id.edLane, "5");
		type(main, R.id.edAlley, "3");
		type(main, R.id.edNumber, "100");
		type(main, R.id.edAddrDesc, "大門口");
		click(main, R.id.btnDispatch);
		// The note line reads 說明： followed by the typed text.
		assertEquals("台北市信義區忠孝東路四段5巷3弄100號/說明： 大門口", confirmed(main));
	}

	@Test
	public void placesNearby() {
		Main main = atTheMap();
		click(main, R.id.btnLocatorImg);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// The list fills from an asynchronous request, so the test waits for the first row.
		runUntil(() -> lv.getChildCount() > 0);
		// The stand-in's places of the types the app asks for, nearest first; the pin's city and
		// district are left out.
		assertEquals(Arrays.asList("台北車站 北平西路3號", "國立臺灣大學 大安區羅斯福路四段1號"),
				rows(main, R.id.tvAddrName, R.id.tvAddr));
		tapRow(main, 0);
		assertEquals("提醒您，附近地標功能所顯示地址，會與實際地址有些許誤差，請檢查及確認。", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// A tapped place fills the form after the warning: the city field takes the place's city
		// and district, and the road and number are split from its address.
		assertEquals("台北市中正區 北平西路 3", text(main, R.id.edCity) + " " + text(main, R.id.edRoad) + " "
				+ text(main, R.id.edNumber));
		type(main, R.id.edAddrDesc, "東三門");
		click(main, R.id.btnDispatch);
		assertEquals("台北市中正區北平西路3號/說明： 東三門", confirmed(main));

		// A place in another district keeps its own district.
		click(main, R.id.btnBack);
		click(main, R.id.btnBack);
		tapRow(main, 1);
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals("台北市大安區 羅斯福路四段 1", text(main, R.id.edCity) + " " + text(main, R.id.edRoad) + " "
				+ text(main, R.id.edNumber));
		click(main, R.id.btnDispatch);
		// Only the first line is compared, since no note was typed.
		assertEquals("台北市大安區羅斯福路四段1號", confirmed(main).split("/")[0]);
	}

	@Test
	public void savedPlaces() {
		locatedAt(LAT, LNG);
		savedMember();
		Model.Addr home = server.member(PHONE).addrs[0];
		// An address of type "1" from `server` is listed as 住家1 with its memo, ahead of the place
		// saved on the phone.
		home.type = "1";
		home.addr = "台北市中山區民權東路二段109號";
		home.memo = "廟口";
		Main main = logIn(launch());
		// A place saved on the phone, typed in the member settings.
		click(main, R.id.tabSetting);
		click(main, R.id.setting_member_img);
		click(main, R.id.btnUserlocalData);
		click(main, R.id.subFunc3);
		type(main, R.id.edAddrName, "公司");
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, "市府路");
		type(main, R.id.edNumber, "1");
		click(main, R.id.btnUpdate);

		click(main, R.id.tabDispatch);
		click(main, R.id.common_address);
		assertEquals(Arrays.asList("住家1 台北市中山區民權東路二段109號 廟口", "公司 台北市信義區市府路1號"),
				rows(main, R.id.tvAddrName, R.id.tvAddr));
		tapRow(main, 1);
		// With no note, the second line is DispatchConfirm's prompt.
		assertEquals("台北市信義區市府路1號/點擊交代事項，增加成功率！", confirmed(main));
	}

	@Test
	public void pastRides() {
		Main main = twoRides();
		again(main);
		click(main, R.id.record);
		assertEquals(Arrays.asList("台北市信義區市府路1號", "台北市中正區北平西路3號"), rows(main, R.id.hiAddr));
		tapRow(main, 1);
		assertEquals("台北市中正區北平西路3號/點擊交代事項，增加成功率！", confirmed(main));
	}

	@Test
	public void editThePickupAndSetADestination() {
		Main main = atTheMap();
		click(main, R.id.btnAction);
		touch(main.findViewById(R.id.edAddr));
		assertEquals("北平西路 3", text(main, R.id.edRoad) + " " + text(main, R.id.edNumber));
		type(main, R.id.edNumber, "1");
		// The "[" in the note is kept as typed all the way to the ride's memo.
		type(main, R.id.edAddrDesc, "東三門[北");
		click(main, R.id.btnDispatch);
		assertEquals("台北市中正區北平西路1號/說明： 東三門[北", confirmed(main));
		// The pickup opens again from its first line.
		touch(main.findViewById(R.id.edAddr));
		assertEquals("北平西路 1", text(main, R.id.edRoad) + " " + text(main, R.id.edNumber));
		click(main, R.id.btnDispatch);
		click(main, R.id.edDestination);
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, "市府路");
		click(main, R.id.btnDispatch);
		assertEquals("台北市信義區市府路", text(main, R.id.edDestination));
		// Opened again, the clear button empties the city and the road.
		click(main, R.id.edDestination);
		assertEquals("市府路", text(main, R.id.edRoad));
		// btnClear empties the city and the road; the road is typed again before sending.
		click(main, R.id.btnClear);
		assertEquals("", text(main, R.id.edCity) + text(main, R.id.edRoad));
		touch(main.findViewById(R.id.edCity));
		choose(1, 6);
		type(main, R.id.edRoad, "市府路");
		click(main, R.id.btnDispatch);
		assertEquals("台北市信義區市府路", text(main, R.id.edDestination));

		callTaxi(main);
		runUntil(() -> asked(CMD) == 1);
		Model.Ride ride = server.rides().get(0);
		// `server` stores the address, the note and the destination as separate fields.
		assertEquals(Arrays.asList("台北市中正區北平西路1號", "東三門[北", "台北市信義區市府路"),
				Arrays.asList(ride.addr, ride.memo, ride.destination));
	}

	private void tapRow(Main main, int pos) {
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// getChildAt counts visible children only, so pos must be on screen.
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		runUntil(() -> true);
	}
}
