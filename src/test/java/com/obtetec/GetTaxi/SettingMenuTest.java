/*
 * Robolectric tests of Main's Setting tab: the icon menu, the banner pager, the share-with-friends
 * popup, the settings menu's customer-service call and the ad list. Each test logs in, clicks
 * views and waits with runUntil for views that are built later, then finds icons, popups and list
 * rows by walking the view tree. Results are read from the shadow activity's next started intent,
 * the shadow WebView's last loaded URL and the count of server requests from asked. The popup
 * helpers read only the dialog shown last, so each step that opens a popup must come before the
 * step that reads it.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.obtetec.mbc.Activity_Home;

public class SettingMenuTest extends AppTest {
	/** The stand-in's share text with the member's recommend code in place of @@COUPON_NO@@. */
	private static final String TEXT = "推薦你用叫車APP，註冊後輸入推薦碼R345678可得50元酬賓券。";

	/**
	 * Clicks the view, then hands runUntil a condition that holds at once, so the test goes on
	 * without waiting for any particular view.
	 */
	private void click(View v) {
		v.performClick();
		runUntil(() -> true);
	}

	/** Opens the Setting tab; returns its icons, row by row, once they are built. */
	private List<ImageView> settingTab(Main main) {
		main.findViewById(R.id.tabSetting).performClick();
		return icons(main);
	}

	/**
	 * Collects every ImageView with a BitmapDrawable background from the visible rows of
	 * main_page, asking runUntil to retry until at least one is found; a missing page counts as
	 * zero icons.
	 */
	private List<ImageView> icons(Main main) {
		List<ImageView> icons = new ArrayList<ImageView>();
		runUntil(() -> {
			// Cleared on each retry so a later pass does not keep icons from an earlier, partly
			// built pass.
			icons.clear();
			ViewGroup page = (ViewGroup) main.findViewById(R.id.main_page);
			for (int i = 0; page != null && i < page.getChildCount(); i++) {
				// Every child of main_page is cast to ViewGroup, so the page must hold only row
				// containers.
				ViewGroup row = (ViewGroup) page.getChildAt(i);
				// The visibility check is in the loop condition, so a hidden row adds nothing at
				// all.
				for (int j = 0; row.getVisibility() == View.VISIBLE && j < row.getChildCount(); j++)
					if (row.getChildAt(j).getBackground() instanceof BitmapDrawable)
						icons.add((ImageView) row.getChildAt(j));
			}
			return !icons.isEmpty();
		});
		// Icons come row by row and left to right within a row, which is the order the tests index
		// into.
		return icons;
	}

	private String title(Main main) {
		return ((TextView) main.findViewById(R.id.mainTitle)).getText().toString();
	}

	/**
	 * Reads the last URL handed to the WebView inside KsWebView through its Robolectric shadow.
	 */
	private String loadedUrl(KsWebView web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The list of the popup shown last, once its rows are laid out. */
	private ListView popupList() {
		// Waits for a showing dialog that already holds share_list; later(1) comes before the list
		// is returned so its rows are in place when callers use getChildAt.
		runUntil(() -> popup() != null && popup().findViewById(R.id.share_list) != null);
		later(1);
		return (ListView) popup().findViewById(R.id.share_list);
	}

	private static Dialog popup() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed or cancelled latest dialog reads as null, which lets the Facebook step wait
		// for the popup to close.
		return d != null && d.isShowing() ? d : null;
	}

	private String popupTitle() {
		// Called only for its wait; the list it returns is not used.
		popupList();
		return ((TextView) popup().findViewById(R.id.share_popup_title_txt)).getText().toString();
	}

	/** Taps the row that shows text. */
	private void pick(ListView list, String text) {
		// Only rows attached as children are searched, so a row scrolled out of view is never
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				// Child index plus the first visible position gives the adapter position; with
				// first visible 2 and child 1, the click goes to position 3.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				runUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given text; any TextView ends
	 * its branch, whether or not it matches.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** The phone's contacts of one kind: rows of name and number (or address). */
	private void contacts(android.net.Uri uri, String column, Object[]... rows) {
		// Builds a cursor with two columns, the display name and the given column, and registers
		// it on the shadow content resolver, so queries for that uri return these rows.
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, column));
		c.setResults(rows);
		shadowOf(app.getContentResolver()).setCursor(uri, c);
	}

	@Test
	public void iconMenuShowsTheServiceIconsAndEachOpensItsPage() {
		Main main = loggedIn();
		List<ImageView> icons = settingTab(main);
		// The service's menu holds six icons, and each must have a decoded bitmap.
		assertEquals(6, icons.size());
		for (ImageView i : icons)
			assertNotNull(((BitmapDrawable) i.getBackground()).getBitmap());
		// Icons 1-3 and 5 open pages of the tab, 4 the member club, 6 a web page.
		String[] titles = { "信用卡管理", "酬賓券管理", "簽單管理", null, "好康專區" };
		for (int i = 0; i < titles.length; i++) {
			if (titles[i] == null) continue;
			// The icons are read again on each pass because the tab is left and entered again
			// between clicks.
			click(icons(main).get(i));
			assertEquals(titles[i], title(main));
			click(main.findViewById(R.id.btnBack));
		}
		click(icons(main).get(3));
		assertEquals(Activity_Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(icons(main).get(5));
		// The page URL carries the logged-in PHONE as its phoneNum parameter.
		assertEquals("http://banner.example/page/news.html?phoneNum=" + PHONE, loadedUrl(next(main, KsWebView.class)));
		// The menu came once; the later visits read it from PayDB.
		assertEquals(1, asked("ad.taxi.example/querydynamicicondata"));
	}

	@Test
	public void bannerTargetOpensThePageItNames() {
		Main main = loggedIn();
		// Icon 4 opens the 好康專區 page, which holds the home_pager.
		click(settingTab(main).get(4));
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.home_pager);
		// The pager lays out its pages at the next frame; the second one names a page of the app.
		later(1);
		View second = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) second = pager.getChildAt(i);
		click(second);
		// The Setting tab's base page opens the signing management, which opens its query.
		runUntil(() -> main.findViewById(R.id.signing_list) != null);
		assertEquals("簽單管理", title(main));
	}

	@Test
	public void shareWithFriendsSendsTheServiceTextsToPickedContacts() throws Exception {
		Main main = loggedIn();
		contacts(Phone.CONTENT_URI, Phone.NUMBER, new Object[] { "王小明", "0911111111" }, new Object[] { "李小華", "0922222222" });
		contacts(Email.CONTENT_URI, Email.DATA, new Object[] { "王小明", "ming@example.com" }, new Object[] { "李小華", "hua@example.com" });
		// An e-mail app on the phone.
		ComponentName mail = new ComponentName("com.google.android.email", "com.google.android.email.Compose");
		// Registers an activity with an ACTION_SEND filter for any type, so the e-mail step has an
		// app to send through; the test then expects the intent to name this component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);

		settingTab(main);
		// setting_fblike_img opens the 推薦好友 share popup.
		click(main.findViewById(R.id.setting_fblike_img));
		assertEquals("推薦好友", popupTitle());
		pick(popupList(), "簡訊");
		// Child 1 is the second contact, so only 李小華's number 0922222222 ends up in the smsto URI.
		click(popupList().getChildAt(1).findViewById(R.id.chk_email));
		click(popup().findViewById(R.id.email_confirm));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:0922222222", sms.getDataString());
		// The SMS body is TEXT, with the member's code R345678 in place of the placeholder.
		assertEquals(TEXT, sms.getStringExtra("sms_body"));

		click(main.findViewById(R.id.setting_fblike_img));
		pick(popupList(), "電子郵件");
		// Child 0 picks 王小明, whose address is sent with a trailing comma as the only array entry.
		click(popupList().getChildAt(0).findViewById(R.id.chk_email));
		click(popup().findViewById(R.id.email_confirm));
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(mail, email.getComponent());
		assertArrayEquals(new String[] { "ming@example.com," }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("推薦你用叫車APP", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// Unlike the SMS, the e-mail body keeps the placeholder and puts the code in brackets in
		// front.
		assertEquals("[R345678]推薦你用叫車APP，註冊後輸入推薦碼@@COUPON_NO@@可得50元酬賓券。",
				email.getStringExtra(Intent.EXTRA_TEXT));

		// Facebook: the share picture comes, then the share dialog cannot show.
		click(main.findViewById(R.id.setting_fblike_img));
		pick(popupList(), "Facebook");
		// Exactly one fbimg request, then the popup is gone.
		runUntil(() -> asked("ad.taxi.example/fbimg") == 1 && popup() == null);
		// No share activity is started in the Facebook step.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(1, asked("www.taxi.example/param"));
	}

	@Test
	public void settingsMenuDialsCustomerServiceSharesAndOpensMemberSettings() {
		Main main = loggedIn();
		// more opens the settings menu that holds the customer-service button.
		click(main.findViewById(R.id.more));
		click(main.findViewById(R.id.btnCustomerService));
		assertEquals("電信公司會依照您所適用的費率收取費用,如要撥通55688,9請按下撥號", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The comma in 55688,9 is kept as part of the tel URI.
		assertEquals("tel:55688,9", call.getDataString());

		click(main.findViewById(R.id.setting_fblike_img));
		assertEquals("推薦好友", popupTitle());
		// The share popup is cancelled so the member button behind it can be clicked.
		popup().cancel();
		click(main.findViewById(R.id.setting_member_img));
		assertNotNull(main.findViewById(R.id.btnMemberData));
	}

	@Test
	public void adPageListsTheServiceAdsAndOpensTheirLinkOrPage() {
		Main main = loggedIn();
		// Icon 4's page also holds commercial_list, the ad list.
		click(settingTab(main).get(4));
		ListView list = (ListView) main.findViewById(R.id.commercial_list);
		List<ImageView> ads = new ArrayList<ImageView>();
		// Waits until exactly two ad rows exist and both images have loaded; the first child of
		// each row is the ad's ImageView.
		runUntil(() -> {
			ads.clear();
			for (int i = 0; i < list.getChildCount(); i++)
				ads.add((ImageView) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
			return ads.size() == 2 && ads.get(0).getDrawable() != null && ads.get(1).getDrawable() != null;
		});
		// The first ad has a link that opens in KsWebView; the second opens the share popup.
		click(ads.get(0));
		assertEquals("http://banner.example/page/ad1.html", loadedUrl(next(main, KsWebView.class)));
		click(ads.get(1));
		assertEquals("推薦好友", popupTitle());
	}
}
