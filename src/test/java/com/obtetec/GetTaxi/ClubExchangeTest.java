/*
 * Tests the club's coupon screens: the catalogue of stores by distance, categories and search by
 * points, exchanging points, mailed coupons, applicable branches, ticket codes and the points
 * history. Each test first registers a club member on the test server, and most then log in
 * through loggedInToClub. They walk list rows with texts, row and open, which wait until every
 * adapter item has a laid-out child. member is the server's own record, so tests read points and
 * tickets from it right after an exchange. at moves the simulated network position that distances
 * are measured from.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obtetec.mbc.Activity_Exchange;
import com.obtetec.mbc.Activity_Exchange_Classify;
import com.obtetec.mbc.Activity_Exchange_Classify_Each;
import com.obtetec.mbc.Activity_Exchange_Each;
import com.obtetec.mbc.Activity_Exchange_Each_WantCoupon;
import com.obtetec.mbc.Activity_Exchange_PostInfo;
import com.obtetec.mbc.Activity_Exchange_RightStory;
import com.obtetec.mbc.Activity_Exchange_Search;
import com.obtetec.mbc.Activity_Exchange_Search_Outcome;
import com.obtetec.mbc.Activity_Home;
import com.obtetec.mbc.Activity_Member_Login;
import com.obtetec.mbc.Activity_Mpoint_Search;
import com.obtetec.mbc.Activity_MyCoupon;
import com.obtetec.mbc.Activity_MyCoupon_Coupon;
import com.obtetec.mbc.Activity_RightStory_Map;

import standin.Club.ClubMember;
import standin.Club.Ticket;

/** The club's coupons: the catalogue, exchanging points for coupons, my coupons and the points history. */
public class ClubExchangeTest extends ClubAppTest {
	/**
	 * STORE is the store-name view of a catalogue row; COUPON is the coupon-name view of a row on
	 * a store's page.
	 */
	private static final int STORE = R.id.item_exchange_textview_storyname, COUPON = R.id.item_exchange_each_textview_couponname;
	/**
	 * The server's record for this test's member; exchanges made through the app change its points
	 * and tickets.
	 */
	private ClubMember member;

	@Before
	public void joined() {
		// Registered before each test with PHONE, CLUB_PASSWORD and a name, so the club login
		// below succeeds.
		member = server.addClubMember(PHONE, CLUB_PASSWORD, "王小明");
	}

	/** The member logs in to the club; returns Home once it shows his points. */
	private Activity_Home loggedInToClub() {
		Activity_Home home = club();
		logIn(home, CLUB_PASSWORD);
		// Home refreshes once the login screen returns, and the wait on its number matching
		// member.points shows the login has taken.
		comeBack(home);
		runUntil(() -> text(home, R.id.home_textview_number).equals(String.valueOf(member.points)));
		return home;
	}

	/** Home's exchange button: the catalogue. */
	private Activity_Exchange catalogue(Activity_Home home) {
		home.findViewById(R.id.home_button_menu_exchange).performClick();
		return next(home, Activity_Exchange.class);
	}

	/** The phone's network position moves here. */
	private void at(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The location is handed to network-provider listeners, and idle lets them run before a
		// screen measures distances.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** The list once loaded: each row's text in the view textId. */
	private List<String> texts(ListView list, int textId) {
		// The wait ends only when every adapter item has a child, so these helpers expect whole
		// lists to be laid out at once.
		runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		return t;
	}

	/** The list's row whose view textId shows this text. */
	private View row(ListView list, int textId, String text) {
		// indexOf finds the first match, so with duplicate texts the first row is used.
		int i = texts(list, textId).indexOf(text);
		assertTrue(text + " not listed", i >= 0);
		return list.getChildAt(i);
	}

	/** Taps that row and starts the screen it opens. */
	private <T extends Activity> T open(Activity a, ListView list, int textId, String text, Class<T> cls) {
		View row = row(list, textId, text);
		// All rows are laid out from the first, so the child index is also the adapter position
		// passed to performItemClick.
		list.performItemClick(row, list.indexOfChild(row), 0);
		return next(a, cls);
	}

	/** The coupon's page, from the catalogue through its store's page. */
	private Activity_Exchange_Each_WantCoupon coupon(Activity_Exchange catalogue, String store, String coupon) {
		Activity_Exchange_Each each = open(catalogue, (ListView) catalogue.findViewById(R.id.exchange_list), STORE, store,
				Activity_Exchange_Each.class);
		Activity_Exchange_Each_WantCoupon want = open(each, (ListView) each.findViewById(R.id.exchange_each_listview),
				COUPON, coupon, Activity_Exchange_Each_WantCoupon.class);
		// The page is ready once its name field shows the coupon, which means its detail has
		// loaded.
		runUntil(() -> text(want, R.id.exchange_each_wantcoupon_textview_preferentialname).equals(coupon));
		return want;
	}

	/** Picks the quantity and taps "I want". */
	private void want(Activity_Exchange_Each_WantCoupon want, int quantity) {
		want.findViewById(R.id.exchange_each_wantcoupon_textview_chooesnumber).performClick();
		// The quantities show in a popup whose content view is a ListView of numbers.
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The row's text view is clicked itself, since the popup picks up the choice from that
		// view.
		row(items, R.id.item_textview_pop, String.valueOf(quantity)).findViewById(R.id.item_textview_pop).performClick();
		want.findViewById(R.id.exchange_each_wantcoupon_button_iwant).performClick();
		// An exchange ends in a dialog, for success or refusal, or in a new screen, as with a
		// mailed coupon's address form.
		runUntil(() -> dialog() != null || shadowOf(want).peekNextStartedActivity() != null);
	}

	/** After an exchange, Home opens again and goes on to My coupons. */
	private Activity_MyCoupon myCoupons(Activity from) {
		// The success alert's positive button leads back to Home, which then opens My coupons.
		tap(AlertDialog.BUTTON_POSITIVE);
		return next(next(from, Activity_Home.class), Activity_MyCoupon.class);
	}

	@Test
	public void catalogueListsStoresNearestFirstAndOpensAStoreOrItsOnlyCoupon() {
		Activity_Home home = loggedInToClub();
		at(25.053000, 121.521000);
		Activity_Exchange catalogue = catalogue(home);
		ListView stores = (ListView) catalogue.findViewById(R.id.exchange_list);
		assertEquals(Arrays.asList("好味漢堡", "晨光咖啡"), texts(stores, STORE));
		// From 25.053, 121.521 the burger store is 0.11 km away and the café 0.9 km, and the list
		// puts the nearer one first.
		assertEquals(Arrays.asList("0.11 km", "0.9 km"), texts(stores, R.id.item_exchange_textview_distance));

		Activity_Exchange_Each cafe = open(catalogue, stores, STORE, "晨光咖啡", Activity_Exchange_Each.class);
		assertEquals(Arrays.asList("美式咖啡一杯", "拿鐵買一送一", "咖啡豆禮盒"),
				texts((ListView) cafe.findViewById(R.id.exchange_each_listview), COUPON));
		// A store with a single coupon opens that coupon's page directly, skipping the store's
		// list, and it costs 800 points.
		Activity_Exchange_Each_WantCoupon burger = open(catalogue, stores, STORE, "好味漢堡", Activity_Exchange_Each_WantCoupon.class);
		runUntil(() -> text(burger, R.id.exchange_each_wantcoupon_textview_number).equals("800"));
		assertEquals("漢堡套餐", text(burger, R.id.exchange_each_wantcoupon_textview_preferentialname));
	}

	@Test
	public void aCategoryListsOnlyItsCouponsAndOneWithNoneSaysSo() {
		Activity_Exchange catalogue = catalogue(loggedInToClub());
		catalogue.findViewById(R.id.exchange_button_classicon).performClick();
		Activity_Exchange_Classify classify = next(catalogue, Activity_Exchange_Classify.class);
		ListView categories = (ListView) classify.findViewById(R.id.classify_listview);
		assertEquals(Arrays.asList("美食", "生活", "交通"), texts(categories, R.id.item_textview_classify));
		Activity_Exchange_Classify_Each food = open(classify, categories, R.id.item_textview_classify, "美食",
				Activity_Exchange_Classify_Each.class);
		ListView subs = (ListView) food.findViewById(R.id.classify_each_listview);
		// Opening 美食 lists its sub-categories, and 速食 then lists only the coupons in it.
		assertEquals(Arrays.asList("咖啡", "速食"), texts(subs, R.id.item_textview_classify_each));
		Activity_Exchange_Search_Outcome fastFood = open(food, subs, R.id.item_textview_classify_each, "速食",
				Activity_Exchange_Search_Outcome.class);
		assertEquals("速食", text(fastFood, R.id.exchange_search_outcome_textview_titlename));
		assertEquals(Arrays.asList("漢堡套餐"),
				texts((ListView) fastFood.findViewById(R.id.exchange_search_outcome_list), R.id.item_exchange_textview_couponname));

		// 生活 has one sub-category, which opens at once; it has no coupons.
		Activity_Exchange_Search_Outcome living = open(classify, categories, R.id.item_textview_classify, "生活",
				Activity_Exchange_Search_Outcome.class);
		assertEquals("生活", text(living, R.id.exchange_search_outcome_textview_titlename));
		runUntil(() -> dialog() != null);
		// An empty category answers with this alert, and its OK button closes the screen.
		assertEquals("無資料", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(living.isFinishing());
	}

	@Test
	public void searchByPointsListsOnlyCouponsWithinTheLimit() {
		Activity_Exchange catalogue = catalogue(loggedInToClub());
		catalogue.findViewById(R.id.exchange_button_searchicon).performClick();
		Activity_Exchange_Search search = next(catalogue, Activity_Exchange_Search.class);
		// A count of 2 means this screen's own category request went out, after the one made
		// earlier in the test; loaded then waits for its progress dialog.
		runUntil(() -> asked("service.example/getCouponCategoryList.do") == 2);
		loaded();
		// 400 is the points limit for the search.
		type(search, R.id.exchange_search_edittext_chagnepoint_input, "400");
		search.findViewById(R.id.exchange_search_textview_couponclass_input).performClick();
		pick(R.id.dialog_two_wheelview_button_next,
				new int[] { R.id.dialog_two_wheelview_one, R.id.dialog_two_wheelview_two }, 0, 0);
		assertEquals("  美食\n  咖啡", text(search, R.id.exchange_search_textview_couponclass_input));
		// Another category turned to and cancelled: the search keeps the chosen one.
		search.findViewById(R.id.exchange_search_textview_couponclass_input).performClick();
		pick(R.id.dialog_two_wheelview_button_cancel,
				new int[] { R.id.dialog_two_wheelview_one, R.id.dialog_two_wheelview_two }, 0, 1);
		assertEquals("  美食\n  咖啡", text(search, R.id.exchange_search_textview_couponclass_input));
		search.findViewById(R.id.exchange_search_button_search).performClick();
		Activity_Exchange_Search_Outcome found = next(search, Activity_Exchange_Search_Outcome.class);
		ListView list = (ListView) found.findViewById(R.id.exchange_search_outcome_list);
		// Of the coffee coupons, only this one costs no more than 400 points.
		assertEquals(Arrays.asList("美式咖啡一杯"), texts(list, R.id.item_exchange_textview_couponname));
		// The store's only coupon within the limit opens at once.
		Activity_Exchange_Each_WantCoupon coffee = open(found, list, R.id.item_exchange_textview_couponname, "美式咖啡一杯",
				Activity_Exchange_Each_WantCoupon.class);
		runUntil(() -> text(coffee, R.id.exchange_each_wantcoupon_textview_preferentialname).equals("美式咖啡一杯"));
	}

	@Test
	public void exchangeTakesThePointsAndGivesTheCouponsOnlyWhenLoggedInWithPointsEnough() {
		// With the 100 points the member gets on joining, as the points history test shows, the
		// balance is 2100.
		member.earn("搭車回饋", 2000, LocalDate.now());
		Activity_Exchange catalogue = catalogue(club());
		Activity_Exchange_Each_WantCoupon want = open(catalogue, (ListView) catalogue.findViewById(R.id.exchange_list),
				STORE, "好味漢堡", Activity_Exchange_Each_WantCoupon.class);
		runUntil(() -> text(want, R.id.exchange_each_wantcoupon_textview_number).equals("800"));
		want.findViewById(R.id.exchange_each_wantcoupon_button_iwant).performClick();
		assertEquals(app.getString(R.string.userlogin2), shadowOf(dialog()).getTitle().toString());
		// The prompt's negative button opens the member login, and comeBack returns to the coupon
		// page once it finishes.
		tap(AlertDialog.BUTTON_NEGATIVE);
		Activity_Member_Login login = next(want, Activity_Member_Login.class);
		type(login, R.id.memberlogin_edittext_inputpassword, CLUB_PASSWORD);
		login.findViewById(R.id.memberlogin_button_login).performClick();
		runUntil(() -> login.isFinishing());
		comeBack(want);

		// 3 × 800 = 2400 is more than 2100, so the exchange is refused and no points or tickets
		// change.
		want(want, 3);
		assertEquals("點數不足，無法兌換", alertText());
		assertEquals(2100, member.points);
		assertTrue(member.tickets.isEmpty());
		tap(AlertDialog.BUTTON_POSITIVE);

		want(want, 2);
		assertEquals("商品兌換成功", alertText());
		// 2 × 800 = 1600 leaves 500 points, and two tickets for the set appear in My coupons.
		assertEquals(2100 - 2 * 800, member.points);
		Activity_MyCoupon mine = myCoupons(want);
		assertEquals(Arrays.asList("漢堡套餐", "漢堡套餐"),
				texts((ListView) mine.findViewById(R.id.mycoupon_lsitview), R.id.item_mycoupon_textview_preferentialname));
	}

	@Test
	public void mailedCouponIsSentToTheAddressGiven() {
		// 1400 plus the 100 for joining gives 1500; the gift box costs 1200, leaving 300.
		member.earn("搭車回饋", 1400, LocalDate.now());
		Activity_Exchange_Each_WantCoupon want = coupon(catalogue(loggedInToClub()), "晨光咖啡", "咖啡豆禮盒");
		want(want, 1);
		Activity_Exchange_PostInfo post = next(want, Activity_Exchange_PostInfo.class);
		assertEquals("[晨光咖啡]咖啡豆禮盒", text(post, R.id.postinfo_textview_storyname));
		type(post, R.id.postinfo_edittext_name, "王小明");
		type(post, R.id.postinfo_edittext_numeber, PHONE);
		type(post, R.id.postinfo_edittext_address, "台北市大安區復興南路一段100號");
		post.findViewById(R.id.postinfo_button_next).performClick();
		assertEquals("姓名：王小明\n電話：" + PHONE + "\n地址：台北市大安區復興南路一段100號", alertText());
		// The negative button of this confirmation is the one that sends the exchange, after which
		// the success dialog shows.
		tap(AlertDialog.BUTTON_NEGATIVE);
		runUntil(() -> dialog() != null);
		assertEquals("兌換成功", alertText());
		assertEquals(1500 - 1200, member.points);
		Ticket t = member.tickets.get(0);
		// The server's ticket keeps the name, phone and address typed on the form.
		assertEquals(Arrays.asList("王小明", PHONE, "台北市大安區復興南路一段100號"), Arrays.asList(t.name, t.phone, t.address));

		Activity_MyCoupon mine = myCoupons(post);
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_lsitview);
		// A mailed ticket's row shows its shipping status, here not yet shipped.
		assertEquals(Arrays.asList("未出貨"), texts(list, R.id.item_mycoupon_textview_send));
		Activity_MyCoupon_Coupon ticket = open(mine, list, R.id.item_mycoupon_textview_preferentialname, "咖啡豆禮盒",
				Activity_MyCoupon_Coupon.class);
		runUntil(() -> text(ticket, R.id.mycoupon_coupon_textview_status).equals("處理狀態：未出貨"));
	}

	@Test
	public void applicableStoresListTheBranchesToCallOrFindOnTheMap() {
		Activity_Home home = loggedInToClub();
		at(25.047000, 121.516000);
		Activity_Exchange_Each_WantCoupon want = coupon(catalogue(home), "晨光咖啡", "美式咖啡一杯");
		assertEquals("適用店家：晨光咖啡站前店", text(want, R.id.exchange_each_wantcoupon_textview_address));
		want.findViewById(R.id.exchange_each_wantcoupon_textview_address).performClick();
		Activity_Exchange_RightStory stores = next(want, Activity_Exchange_RightStory.class);
		ListView list = (ListView) stores.findViewById(R.id.rightstory_listview);
		assertEquals(Arrays.asList("晨光咖啡站前店", "晨光咖啡信義店"), texts(list, R.id.item_rightstory_storytitle));
		// From 25.047, 121.516 the branches are listed nearest first, at 0.07 km and 5.24 km.
		assertEquals(Arrays.asList("0.07 km", "5.24 km"), texts(list, R.id.item_rightstory_distance));

		View near = list.getChildAt(0);
		near.findViewById(R.id.rightstory_button_phone_item).performClick();
		Intent dial = shadowOf(stores).getNextStartedActivity();
		// The phone button starts ACTION_DIAL with the branch's number, which only fills the
		// dialler and places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02-2311-0001", dial.getDataString());
		near.findViewById(R.id.rightstory_button_address_item).performClick();
		Activity_RightStory_Map map = next(stores, Activity_RightStory_Map.class);
		CameraPosition camera = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap().getCameraPosition();
		// The map centres on the nearest branch's coordinates at zoom 17.
		assertEquals(25.0466, camera.target.latitude, 1e-6);
		assertEquals(121.5155, camera.target.longitude, 1e-6);
		assertEquals(17, camera.zoom, 0);
	}

	@Test
	public void myCouponsShowEachTicketsCodeAsItsTypeAsks() throws Exception {
		member.earn("搭車回饋", 1500, LocalDate.now());
		Activity_Home home = loggedInToClub();
		// The three exchanges go straight to the server, and the list shows the tickets in that
		// order, so tickets 0, 1 and 2 are C4, C1 and C2.
		for (String coupon : new String[] { "C4", "C1", "C2" })
			server.clubExchange(PHONE, coupon, 1);
		home.findViewById(R.id.home_button_menu_coupon).performClick();
		Activity_MyCoupon mine = next(home, Activity_MyCoupon.class);
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_lsitview);
		assertEquals(Arrays.asList("QRcode", "Barcode", "優惠序號"), texts(list, R.id.item_mycoupon_textview_couponname));

		Activity_MyCoupon_Coupon pin = open(mine, list, R.id.item_mycoupon_textview_couponname, "優惠序號", Activity_MyCoupon_Coupon.class);
		// A pin-code ticket shows its code as text after the "PinCode：" label.
		runUntil(() -> text(pin, R.id.mycoupon_coupon_textview_pincode).equals("PinCode：" + member.tickets.get(2).codeSN));
		Activity_MyCoupon_Coupon bar = open(mine, list, R.id.item_mycoupon_textview_couponname, "Barcode", Activity_MyCoupon_Coupon.class);
		Bitmap b = code(bar);
		assertEquals(member.tickets.get(1).codeSN, decode(b));
		// The barcode image is more than twice as wide as it is tall, while the QR image below is
		// square.
		assertTrue(b.getWidth() > 2 * b.getHeight());
		Activity_MyCoupon_Coupon qr = open(mine, list, R.id.item_mycoupon_textview_couponname, "QRcode", Activity_MyCoupon_Coupon.class);
		b = code(qr);
		assertEquals(member.tickets.get(0).codeSN, decode(b));
		assertEquals(b.getWidth(), b.getHeight());
	}

	/** The ticket's code image, once the page has loaded. */
	private Bitmap code(Activity_MyCoupon_Coupon ticket) {
		ImageView v = (ImageView) ticket.findViewById(R.id.mycoupon_coupon_imageview_barcode);
		runUntil(() -> v.getDrawable() != null);
		assertEquals(View.VISIBLE, v.getVisibility());
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** What a scanner reads from the image. */
	private static String decode(Bitmap b) throws Exception {
		int[] px = new int[b.getWidth() * b.getHeight()];
		// getPixels fills ARGB ints row by row with a stride of the width, which is the layout
		// RGBLuminanceSource takes.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// MultiFormatReader tries every format it knows, so the same decoder reads both the
		// barcode and the QR code.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void pointsShowTheBalanceWhatExpiresAndTheMonthsHistory() {
		// Points earned a year ago, the ones that expire at this year's end.
		member.earn("搭車回饋", 500, LocalDate.now().minusYears(1));
		Activity_Home home = loggedInToClub();
		// This exchange costs 300 points, so the balance is 500 + 100 − 300 = 300.
		server.clubExchange(PHONE, "C1", 1);
		home.findViewById(R.id.home_button_menu_mcount).performClick();
		Activity_Mpoint_Search points = next(home, Activity_Mpoint_Search.class);
		runUntil(() -> text(points, R.id.mpointsearch_textview_nowcontext_number).equals("300"));
		// 500 points earned last year expire at this year's end; the 300 spent came out of them.
		assertEquals("200", text(points, R.id.mpointsearch_textview_beforecontext_number));
		assertEquals("至" + LocalDate.now().getYear() + "/12/31\n即將到期點數",
				text(points, R.id.mpointsearch_textview_beforecontext_before));

		points.findViewById(R.id.mpointsearch_button_history).performClick();
		points.findViewById(R.id.mpointsearch_textview_aboutcontext_data).performClick();
		ListView months = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The month key is the ISO date's first seven characters, "yyyy-MM", matching the popup's
		// rows.
		String month = LocalDate.now().toString().substring(0, 7);
		row(months, R.id.item_textview_pop, month).findViewById(R.id.item_textview_pop).performClick();
		ListView history = (ListView) points.findViewById(R.id.mpointsearch_listview);
		// The month's history is listed newest first: the exchange, then the points for joining.
		assertEquals(Arrays.asList("晨光咖啡", "加入會員"), texts(history, R.id.item_mpointsearch_textview_storyname));
		assertEquals(Arrays.asList("-300", "+100"), texts(history, R.id.item_mpointsearch_textview_number));
		assertEquals(Arrays.asList("已兌換", "已獲得"), texts(history, R.id.item_mpointsearch_textview_got));
	}
}
