/*
 * Robolectric tests that drive the club member screens against the test server: home banners,
 * joining, login, password recovery, changing details, and the settings' info pages. Each test
 * opens the home activity through club(), clicks views by id and follows each newly started screen
 * with next(). It waits on background replies with runUntil, then checks both what the screens
 * show and what server holds. Tests that need an existing member seed it on server before home
 * opens. pickBirthday and pickGender turn calendar values and gender choices into wheel indexes
 * for the shared pick helper.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Calendar;

import com.obtetec.mbc.Activity_Choose_Register;
import com.obtetec.mbc.Activity_Home;
import com.obtetec.mbc.Activity_MemberRight;
import com.obtetec.mbc.Activity_Member_ForgotPassword;
import com.obtetec.mbc.Activity_Member_InfoChagne;
import com.obtetec.mbc.Activity_Member_Login;
import com.obtetec.mbc.Activity_Member_Register;
import com.obtetec.mbc.Activity_Setting;
import com.obtetec.mbc.Activity_WebView;

import standin.Club.ClubMember;

public class ClubTest extends ClubAppTest {
	/** Picks a birthday on the three-wheel dialog (years from 100 years ago to this one). */
	private void pickBirthday(int year, int month, int day) {
		// The year wheel starts 100 years back, so a year maps to its distance from that start: a
		// year 34 years ago lands on index 66. Month and day wheels are zero-based, so May 20
		// becomes indexes 4 and 19.
		pick(R.id.dialog_three_wheelview_button_next, new int[] { R.id.dialog_three_wheelview_one,
				R.id.dialog_three_wheelview_two, R.id.dialog_three_wheelview_three },
				year - (Calendar.getInstance().get(Calendar.YEAR) - 100), month - 1, day - 1);
	}

	/** Picks 男 (0) or 女 (1) on the one-wheel dialog. */
	private void pickGender(int item) {
		// The single wheel's index is the item itself, with no offset.
		pick(R.id.dialog_one_wheelview_button_next, new int[] { R.id.dialog_one_wheelviewone }, item);
	}

	@Test
	public void homeShowsTheBannersAndAsksToLogInForPointsAndCoupons() {
		Activity_Home home = club();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		// The adapter is set only once the banners have come back from the service, so counting
		// pages before this would fail.
		runUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// Each page shows its banner's image from the service.
		runUntil(() -> {
			// Every attached page must have its image. The final count check stops the loop from
			// passing with no children laid out at all.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) return false;
			return pager.getChildCount() > 1;
		});
		// The banners turn every 5 s.
		runUntil(() -> pager.getCurrentItem() == 1);

		// Logged out, the points panel is hidden and the login panel is shown in its place.
		assertEquals(View.GONE, home.findViewById(R.id.home_layout_context_number).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_layout_login).getVisibility());
		// The points and coupon menus both stop at the login prompt. The null check below confirms
		// that neither opened a screen.
		home.findViewById(R.id.home_button_menu_mcount).performClick();
		assertEquals(app.getString(R.string.userlogin2), alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		home.findViewById(R.id.home_button_menu_coupon).performClick();
		assertEquals(app.getString(R.string.userlogin2), alertText());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void joiningStoresTheMemberOnceAndMismatchedPasswordsAreRefused() {
		Activity_Home home = club();
		home.findViewById(R.id.home_button_join).performClick();
		Activity_Choose_Register choose = next(home, Activity_Choose_Register.class);
		choose.findViewById(R.id.register_button_new).performClick();
		Activity_Member_Register form = next(choose, Activity_Member_Register.class);
		// The account field is filled in advance with the phone number; it is not typed.
		assertEquals(PHONE, text(form, R.id.memberinfo_textview_inputaccount));
		type(form, R.id.memberinfo_edittext_inputpassword, CLUB_PASSWORD);
		// The repeated password differs on purpose, so the first register attempt is refused.
		type(form, R.id.memberinfo_edittext_inputrepassword, "135791");
		type(form, R.id.memberinfo_edittext_inputname, "王小明");
		type(form, R.id.memberinfo_edittext_inputemail, "ming@mail.example");
		form.findViewById(R.id.memberinfo_textview_inputbirthday).performClick();
		pickBirthday(1990, 5, 20);
		assertEquals("1990-05-20", text(form, R.id.memberinfo_textview_inputbirthday));
		form.findViewById(R.id.memberinfo_textview_inputsexy).performClick();
		pickGender(1);
		assertEquals("女", text(form, R.id.memberinfo_textview_inputsexy));
		form.findViewById(R.id.memberinfo_button_register).performClick();
		// The refusal is a toast and no screen starts, so the check runs before the terms screen.
		assertEquals("密碼輸入不一樣", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// Only the repeated password is corrected; the other fields keep what was typed above.
		type(form, R.id.memberinfo_edittext_inputrepassword, CLUB_PASSWORD);
		form.findViewById(R.id.memberinfo_button_register).performClick();
		Activity_MemberRight terms = next(form, Activity_MemberRight.class);
		assertEquals("http://terms.example:8086/app/service-terms.html",
				shadowOf((WebView) terms.findViewById(R.id.right_webView)).getLastLoadedUrl());
		terms.findViewById(R.id.right_button_consent).performClick();
		// The account is created only on consent, and the success dialog appears after the service
		// replies.
		runUntil(() -> dialog() != null);
		assertEquals("您已經註冊成功 ", shadowOf(dialog()).getTitle().toString());
		ClubMember m = server.clubMember(PHONE);
		assertEquals(CLUB_PASSWORD, m.password);
		assertEquals("王小明", m.name);
		assertEquals("ming@mail.example", m.email);
		assertEquals(LocalDate.of(1990, 5, 20), m.birthday);
		assertEquals("0", m.gender);
		// Done, Home opens again and goes on to the login screen.
		tap(AlertDialog.BUTTON_POSITIVE);
		// Home starts again from the terms screen and then goes on to the login screen by itself.
		Activity_Home home2 = next(terms, Activity_Home.class);
		next(home2, Activity_Member_Login.class);

		// Back on the form, the same account joins again: the service refuses it.
		form.findViewById(R.id.memberinfo_button_register).performClick();
		Activity_MemberRight again = next(form, Activity_MemberRight.class);
		again.findViewById(R.id.right_button_consent).performClick();
		runUntil(() -> dialog() != null);
		assertEquals("此帳號已經是紅利會員，請直接登入", alertText());
		// The stored name is unchanged, which shows the refused join did not overwrite the first
		// member.
		assertEquals("王小明", server.clubMember(PHONE).name);
	}

	@Test
	public void memberLogsInAndHomeGreetsHimWithHisPoints() {
		// The member is seeded with 2500 points so the greeting below can be checked against a
		// known number.
		server.addClubMember(PHONE, CLUB_PASSWORD, "王小明").points = 2500;
		Activity_Home home = club();
		// A wrong password brings an alert, and the login screen stays open afterwards.
		Activity_Member_Login login = logIn(home, "000000");
		assertEquals("密碼錯誤，請重新輸入", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertFalse(login.isFinishing());

		type(login, R.id.memberlogin_edittext_inputpassword, CLUB_PASSWORD);
		login.findViewById(R.id.memberlogin_button_login).performClick();
		runUntil(() -> login.isFinishing());
		// The password goes in the form's body, not in the address.
		assertTrue(server.uris().stream().noneMatch(u -> u.contains("password=")));
		comeBack(home);
		// Home refreshes on return, and the points arrive asynchronously, so the test waits for
		// them before checking the greeting and panels.
		runUntil(() -> text(home, R.id.home_textview_number).equals("2500"));
		assertEquals("王小明，您好！", text(home, R.id.home_textview_titlename));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_layout_context_number).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_layout_login).getVisibility());
	}

	@Test
	public void forgottenPasswordIsSentAndTheScreenSaysSo() {
		server.addClubMember(PHONE, CLUB_PASSWORD, "王小明");
		Activity_Home home = club();
		home.findViewById(R.id.home_button_logint).performClick();
		Activity_Member_Login login = next(home, Activity_Member_Login.class);
		login.findViewById(R.id.memberlogin_button_forgetpassword).performClick();
		Activity_Member_ForgotPassword forgot = next(login, Activity_Member_ForgotPassword.class);
		// The inquiry runs on whatever the screen already holds. Dismissing its result dialog
		// finishes the screen.
		forgot.findViewById(R.id.forgetaccount_button_inquiry).performClick();
		runUntil(() -> dialog() != null);
		assertEquals(app.getString(R.string.forgotpassword), shadowOf(dialog()).getTitle().toString());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void changedDetailsAreStoredAndShownAgain() {
		server.addClubMember(PHONE, CLUB_PASSWORD, "王小明");
		Activity_Home home = club();
		logIn(home, CLUB_PASSWORD);
		comeBack(home);
		home.findViewById(R.id.home_button_menu_set).performClick();
		Activity_Setting setting = next(home, Activity_Setting.class);
		loaded();
		setting.findViewById(R.id.description_button_revise).performClick();
		Activity_Member_InfoChagne info = next(setting, Activity_Member_InfoChagne.class);
		// These are the values the seeded member starts with on the server.
		assertDetails(info, "王小明", "member@mail.example", "1980-01-01", "男");

		type(info, R.id.memberinfo_change_edittext_inputpassword, "975310");
		type(info, R.id.memberinfo_change_edittext_inputrepassword, "975310");
		type(info, R.id.memberinfo_change_edittext_inputname, "王大明");
		type(info, R.id.memberinfo_change_edittext_inputemail, "daming@mail.example");
		info.findViewById(R.id.memberinfo_change_textview_inputbirthday).performClick();
		pickBirthday(1985, 12, 3);
		info.findViewById(R.id.memberinfo_change_textview_inputsexy).performClick();
		pickGender(1);
		info.findViewById(R.id.memberinfo_change_button_register).performClick();
		runUntil(() -> dialog() != null);
		assertEquals("修改會員資料完成", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(info.isFinishing());
		ClubMember m = server.clubMember(PHONE);
		// The server now holds the new password and birthday. Reopening the form below shows that
		// the name, email and gender came back from the service as well.
		assertEquals("975310", m.password);
		assertEquals(LocalDate.of(1985, 12, 3), m.birthday);

		comeBack(setting);
		setting.findViewById(R.id.description_button_revise).performClick();
		Activity_Member_InfoChagne again = next(setting, Activity_Member_InfoChagne.class);
		assertDetails(again, "王大明", "daming@mail.example", "1985-12-03", "女");
	}

	/** The change-details form, once the service's values have filled it. */
	private void assertDetails(Activity_Member_InfoChagne info, String name, String email, String birthday, String gender) {
		// The fields fill from the service reply, so the test waits until the name is non-empty
		// before comparing.
		runUntil(() -> text(info, R.id.memberinfo_change_edittext_inputname).length() > 0);
		assertEquals(name, text(info, R.id.memberinfo_change_edittext_inputname));
		assertEquals(email, text(info, R.id.memberinfo_change_edittext_inputemail));
		assertEquals(birthday, text(info, R.id.memberinfo_change_textview_inputbirthday));
		assertEquals(gender, text(info, R.id.memberinfo_change_textview_inputsexy));
	}

	@Test
	public void eachSettingsButtonOpensItsInfoPageAndBackStepsThroughTheHistory() throws Exception {
		Activity_Home home = club();
		home.findViewById(R.id.home_button_menu_set).performClick();
		Activity_Setting setting = next(home, Activity_Setting.class);
		// buttons[i] and ids[i] are paired by position. Each button must open the info page at the
		// anchor of the same name.
		int[] buttons = { R.id.description_button_bonus, R.id.description_button_customer,
				R.id.description_button_terms, R.id.description_button_summary, R.id.description_button_qa,
				R.id.description_button_info, R.id.description_button_howuse };
		String[] ids = { "bonus", "customer", "terms", "summary", "qa", "info", "howuse" };
		for (int i = 0; i < buttons.length; i++) {
			setting.findViewById(buttons[i]).performClick();
			Activity_WebView page = next(setting, Activity_WebView.class);
			WebView web = (WebView) page.findViewById(R.id.webView);
			// The page loads on the main thread, a moment after the screen opens.
			later(1);
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals("http://service.example:7900/info/index_info_new.html#" + ids[i], url);
			// Fetching the real page shows the anchor matches an element id on it.
			assertTrue(fetch(url).contains("id=\"" + ids[i] + "\""));
			// All buttons except the last close the page with back. The last one goes on to test
			// back stepping through the page history.
			if (i < buttons.length - 1) {
				page.findViewById(R.id.webview_button_back).performClick();
				assertTrue(page.isFinishing());
				continue;
			}
			// The browser engine's part: the page, then a link followed from it.
			shadowOf(web).pushEntryToHistory(url);
			shadowOf(web).pushEntryToHistory("http://terms.example:8086/app/service-terms.html");
			page.findViewById(R.id.webview_button_back).performClick();
			assertFalse(page.isFinishing());
			assertEquals(url, web.getUrl());
			page.findViewById(R.id.webview_button_back).performClick();
			assertTrue(page.isFinishing());
		}
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
