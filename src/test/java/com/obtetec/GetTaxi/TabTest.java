/*
 * Checks that each of Main's five tabs shows its own screen in place of the previous one, and that
 * a screen pushed on the Dispatch tab is shown again when the member comes back to that tab. Views
 * are looked up by id after each tab click, so a null result means the screen was taken out of the
 * view tree.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TabTest extends AppTest {

	/**
	 * Clicks the view with the given id, then lets runUntil return at once.
	 */
	private void tap(Main main, int id) {
		main.findViewById(id).performClick();
		runUntil(() -> true);
	}

	@Test
	public void eachTabShowsItsScreenAndKeepsWhatWasPushedOnIt() {
		Main main = loggedIn();
		assertNotNull(main.findViewById(R.id.gmapMainView));
		tap(main, R.id.tabInDispatch);
		assertNotNull(main.findViewById(R.id.listView));
		// The map is gone once another tab is shown, so tabs replace each other's views.
		assertNull(main.findViewById(R.id.gmapMainView));
		tap(main, R.id.tabOnCar);
		assertNotNull(main.findViewById(R.id.on_car_list));
		tap(main, R.id.tabHistory);
		assertNotNull(main.findViewById(R.id.history_rec_list));
		tap(main, R.id.tabSetting);
		assertNotNull(main.findViewById(R.id.setting_member_img));
		tap(main, R.id.tabDispatch);
		assertNotNull(main.findViewById(R.id.gmapMainView));

		// A screen pushed on the Dispatch tab is there again after a visit to another tab.
		tap(main, R.id.input_address);
		assertNotNull(main.findViewById(R.id.edCity));
		tap(main, R.id.tabSetting);
		assertNull(main.findViewById(R.id.edCity));
		tap(main, R.id.tabDispatch);
		assertNotNull(main.findViewById(R.id.edCity));
	}
}
