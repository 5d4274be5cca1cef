/*
 * Drives the History tab through the app's own screens against the test server, and checks both
 * what the screens show and what the server recorded. Every test starts from twoRides, where the
 * first ride is picked up at STATION and the second at CITY_HALL. The list is newest first, so row
 * 0 is the second ride and row 1 the first. historyRows reads the visible rows as "time|address"
 * strings. openRide taps a row and lets pending work run so the ride's screen is built before the
 * next click.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model;

/** The History tab: past rides, edit, save as a place, rate the driver. */
public class HistoryTest extends AppTest {
	/**
	 * Pickup addresses of the two rides, compared literally against row and screen text.
	 */
	private static final String STATION = "台北市中正區北平西路3號", CITY_HALL = "台北市信義區市府路1號";

	/** The History tab's rows: time and address. */
	private static List<String> historyRows(Main main) {
		// getChildCount counts only the row views the ListView has laid out, which covers every
		// ride while the list is this short.
		ListView lv = (ListView) main.findViewById(R.id.history_rec_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.hiWhen)).getText() + "|"
					+ ((TextView) lv.getChildAt(i).findViewById(R.id.hiAddr)).getText());
		return rows;
	}

	/** Taps the History tab's row: the ride's screen opens. */
	private void openRide(Main main, int pos) {
		ListView lv = (ListView) main.findViewById(R.id.history_rec_list);
		// Position and id are both pos; the always-true runUntil only lets queued work run before
		// returning.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		runUntil(() -> true);
	}

	@Test
	public void listShowsTheRidesNewestFirstAndMarksACancelledOne() {
		// t0 and t1 bracket the rides' creation, so each row's time must match the minute of one
		// of them. A run from 09:59:59.8 to 10:00:00.3 accepts either "09:59 " or "10:00 ".
		long t0 = System.currentTimeMillis();
		Main main = twoRides();
		long t1 = System.currentTimeMillis();
		Model.Ride first = server.rides().get(0), second = server.rides().get(1);
		// The member cancels the second ride from its map.
		click(main, R.id.tabInDispatch);
		click(main, R.id.btnBack);
		ListView lv = (ListView) main.findViewById(R.id.listView);
		// The dispatch list's order isn't fixed, so the row whose car number starts with the
		// second ride's car is chosen: 0 if it matches, else 1.
		int pos = ((TextView) lv.getChildAt(0).findViewById(R.id.tvCarNo)).getText().toString()
				.startsWith(second.car.no) ? 0 : 1;
		lv.performItemClick(lv.getChildAt(pos), pos, 0);
		runUntil(() -> main.findViewById(R.id.btn_sub_dispatch) != null);
		click(main, R.id.btn_sub_dispatch);
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks))
				.getChildAt(2).performClick();
		tap(AlertDialog.BUTTON_POSITIVE);
		// Waiting on the server's state means History is read only after the cancel has reached
		// the server.
		runUntil(() -> server.ride(second.workId).state == Model.State.CANCELLED);

		click(main, R.id.tabHistory);
		List<String> rows = historyRows(main);
		// The newer, cancelled ride carries the suffix; the first keeps its bare address.
		assertEquals(Arrays.asList(CITY_HALL + " (已取消)", STATION),
				Arrays.asList(rows.get(0).split("\\|")[1], rows.get(1).split("\\|")[1]));
		// The trailing space in the pattern matches the time text exactly as the row shows it.
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm ");
		for (String row : rows)
			assertTrue(row, Arrays.asList(hhmm.format(t0), hhmm.format(t1)).contains(row.split("\\|")[0]));
		openRide(main, 1);
		// Row 1 is the first ride, so its screen names that ride's car.
		assertEquals(STATION + "|優良衛星 " + first.car.no, text(main, R.id.tvHistoryAddr) + "|" + text(main, R.id.tvDriver));
	}

	@Test
	public void editChangesArrivalCostAndMemoAndDeleteRemovesTheRide() {
		Main main = twoRides();
		click(main, R.id.tabHistory);
		openRide(main, 1);
		click(main, R.id.rec_edit);
		type(main, R.id.tvArrivalAddr, "台北市信義區市府路1號");
		type(main, R.id.tvCost, "185");
		type(main, R.id.tvMemo, "公司報帳");
		click(main, R.id.btnUpdateComment);
		assertEquals("搭車紀錄更新成功", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);

		// Leaving for Dispatch and coming back means the values below are read on a fresh visit,
		// not from the fields just typed.
		click(main, R.id.tabDispatch);
		click(main, R.id.tabHistory);
		openRide(main, 1);
		click(main, R.id.rec_edit);
		assertEquals(STATION + "|台北市信義區市府路1號|185|公司報帳", text(main, R.id.tvHistoryAddr) + "|"
				+ text(main, R.id.tvArrivalAddr) + "|" + text(main, R.id.tvCost) + "|" + text(main, R.id.tvMemo));
		click(main, R.id.btnDelComment);
		assertEquals("搭車紀錄刪除成功", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		List<String> rows = historyRows(main);
		// Deleting the first ride leaves only the second, city hall ride.
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).endsWith("|" + CITY_HALL));
	}

	@Test
	public void aRidesPickupSavedAsAPlace() {
		Main main = twoRides();
		click(main, R.id.tabHistory);
		openRide(main, 1);
		click(main, R.id.comm_add);
		click(main, R.id.btnUpdateCommon);
		((EditText) alert().findViewById(R.id.edAddrName)).setText("車站");
		alert().findViewById(R.id.btnUpdate).performClick();
		runUntil(() -> true);

		again(main);
		click(main, R.id.common_address);
		// The saved-places list holds only the new entry, under the given name with the ride's
		// pickup address.
		assertEquals(Arrays.asList("車站 " + STATION), rows(main, R.id.tvAddrName, R.id.tvAddr));
	}

	@Test
	public void aFinishedRideAsksForARatingUntilOneIsSent() {
		Main main = twoRides();
		Model.Ride first = server.rides().get(0), second = server.rides().get(1);
		// Both rides are boarded and the server clock is moved on an hour, so both count as
		// finished.
		server.board(first.workId);
		server.board(second.workId);
		server.advance(3600);
		// The app asks for the rides' states every ridecep_dur (10) seconds.
		later(10);
		// The rating screen comes up by itself, for the newest ride, as the next line checks.
		runUntil(() -> main.findViewById(R.id.edDriverComment) != null);
		assertEquals(CITY_HALL, text(main, R.id.tvHistoryAddr));
		click(main, R.id.btnUpdateComment);
		// Sending with no score and no text is refused with a prompt.
		assertEquals("\n請至少選一項評分或填入建議\n", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);

		click(main, R.id.btnRate5);
		click(main, R.id.btnRateCar4);
		type(main, R.id.edDriverComment, "司機很親切");
		click(main, R.id.btnUpdateComment);
		runUntil(() -> alertText() != null);
		assertEquals("\n評分已經送出\n", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// The server's record of the second ride holds both scores as strings, and the comment.
		assertEquals(Arrays.asList("5", "4", "司機很親切"), Arrays.asList(second.rate, second.rateCar, second.comment));

		click(main, R.id.btnBack);
		click(main, R.id.tabDispatch);
		click(main, R.id.tabHistory);
		// Once a rating is sent the screen no longer comes up, and both rides stay in the history.
		assertNull(main.findViewById(R.id.edDriverComment));
		assertEquals(2, historyRows(main).size());
	}
}
