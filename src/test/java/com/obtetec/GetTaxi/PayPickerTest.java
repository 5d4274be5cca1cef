/*
 * Drives the pay method picker (PaySelectActivity) and the coupon picker (PaySelectCoupon) under
 * Robolectric. Each picker is started with the extras that picker() or coupons() build, and the
 * tests then read the rows on screen and the result code and intent the picker leaves. The pay
 * picker's rows live in a LinearLayout inside the ScrollView of its CreditCardFragment. The coupon
 * rows are the laid-out children of a RecyclerView, so only rows on screen are seen. In the coupon
 * test, the member's coupon flags are set on `server` before logging in, and asked() counts how
 * often the list was requested.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PaySelectCoupon;
import com.obtetec.gettaxi.pay.select.CreditCardFragment;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model;

/** The later version's pay method and coupon pickers, started by their intents as the booking form starts them. */
public class PayPickerTest extends AppTest {
	/**
	 * Request key given to asked() to count coupon-list queries; the coupon test expects one query
	 * across three pickers opened in a row.
	 */
	private static final String QRY_COUPON = "pay-gw.example/qry_coupon";

	/**
	 * Five methods with codes 0, 1, 4, 5 and 8, and cash preselected on tab 0; lockOthers goes to
	 * isLockUnSelectedTab, and mode is "normal" or "signing" in these tests.
	 */
	private Intent picker(String mode, boolean lockOthers) {
		ArrayList<PayMethod> methods = new ArrayList<>(Arrays.asList(new PayMethod(0, "現金"), new PayMethod(1, "信用卡"),
				new PayMethod(4, "簽單"), new PayMethod(5, "M點"), new PayMethod(8, "公司帳戶")));
		return new Intent(app, PaySelectActivity.class).putExtra("paymethod", methods).putExtra("selected_paymethod", 0)
				.putExtra("selectedPayTabPosition", 0).putExtra("isLockUnSelectedTab", lockOthers).putExtra("mode", mode);
	}

	private PaySelectActivity open(Intent picker) {
		// Draining the looper once after start lets the fragments attach, so rowsOf can find the
		// CreditCardFragment.
		PaySelectActivity p = start(PaySelectActivity.class, picker);
		runUntil(() -> true);
		return p;
	}

	/** The rows of the page's list: each row's title. */
	private static List<String> rows(PaySelectActivity p) {
		// Titles come back in layout order, one per child of the fragment's row layout; each child
		// must hold an R.id.text_title TextView or the cast fails.
		LinearLayout l = rowsOf(p);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++)
			titles.add(((TextView) l.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
		return titles;
	}

	private static LinearLayout rowsOf(PaySelectActivity p) {
		// Yields null when no CreditCardFragment is attached, and rows() then throws; assumes the
		// fragment's root view is a ScrollView whose first child is the row layout.
		for (Fragment f : p.getSupportFragmentManager().getFragments())
			if (f instanceof CreditCardFragment)
				return (LinearLayout) ((ScrollView) f.getView()).getChildAt(0);
		return null;
	}

	@Test
	public void sixTabsLockedOnesDimmedAndAPageChoiceIsTheResult() {
		loggedIn();
		PaySelectActivity p = open(picker("normal", true));
		TabLayout tabs = (TabLayout) p.findViewById(R.id.tabLayout);
		// Five methods were passed in, but six tabs are shown; with locking on, only tab 0 stays
		// fully opaque and the rest are drawn at alpha 0.5.
		assertEquals(6, tabs.getTabCount());
		assertEquals(1f, tabs.getTabAt(0).getCustomView().getAlpha(), 0);
		for (int i = 1; i < 6; i++)
			assertEquals(0.5f, tabs.getTabAt(i).getCustomView().getAlpha(), 0);
		// A finger on a locked tab does nothing.
		View locked = ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
		// A down and an up 50 ms apart, both at (1,1), form a tap on child 2 of the tab strip; the
		// selected tab must stay at 0.
		long t = SystemClock.uptimeMillis();
		locked.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		locked.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals(0, tabs.getSelectedTabPosition());

		// The own page: cash, card and m-points; a card pay chosen.
		assertEquals(Arrays.asList("現金", "信用卡", "M點"), rows(p));
		// Row 1 is 信用卡; a tap finishes at once with RESULT_OK and the code that picker() gave that
		// method, 1.
		rowsOf(p).getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(1, shadowOf(p).getResultIntent().getIntExtra("paymethod", -1));
	}

	@Test
	public void backInSigningModeReturnsTheCardChosenElseCancels() {
		loggedIn();
		// One card is saved in PayDB before the picker opens; in signing mode it is listed after
		// the three method rows, at index 3.
		PayCardBean card = new PayCardBean();
		card.setCardType("VISA");
		card.setCardNum("4111********1111");
		card.setCardLimitDate("1229");
		PayDB db = new PayDB(app);
		db.open();
		db.insertCreditCard(card);
		db.close();
		PaySelectActivity nothing = open(picker("signing", false));
		// With no card chosen, back cancels.
		nothing.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).getResultCode());

		PaySelectActivity signing = open(picker("signing", false));
		assertEquals("VISA", rows(signing).get(3));
		// In signing mode, choosing a card does not finish the picker; the card is handed back
		// only on back, as the "selectedCreditCard" extra.
		rowsOf(signing).getChildAt(3).performClick();
		assertFalse(signing.isFinishing());
		signing.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
		assertEquals("4111********1111",
				((PayCardBean) shadowOf(signing).getResultIntent().getSerializableExtra("selectedCreditCard")).getCardNum());
	}

	@Test
	public void theDiscountTabLoadsTheSigningBillsAndOffersTheApplicationPage() {
		loggedIn();
		PaySelectActivity p = open(picker("normal", false));
		((TabLayout) p.findViewById(R.id.tabLayout)).getTabAt(3).select();
		// Selecting tab 3 asks for the signing URL; the loop waits past the ProgressDialog until
		// the real alert is up, and by then the bills have been asked for once.
		runUntil(() -> asked("www.taxi.example/signing_url") == 1 && alert() != null && !(alert() instanceof android.app.ProgressDialog));
		assertEquals(1, asked("www.taxi.example/signing_bills"));
		assertEquals(app.getString(R.string.reimburse_signing_bill_none_info), alertText());
		// With no bills, the positive button opens MWebView and passes the application page in the
		// "url" extra.
		tap(AlertDialog.BUTTON_POSITIVE);
		Intent page = shadowOf(p).getNextStartedActivity();
		assertEquals(MWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://banner.example/page/signing-apply.html", page.getStringExtra("url"));
	}

	private Intent coupons(List<String> flags, List<String> regionFlags, List<String> busy) {
		// Extras: couponFlagList holds the flags the trip accepts, regionEnableFlagList the flags
		// allowed in the region, and busyBusiness the busy-hour list; VVIP is always enabled here,
		// which puts a VVIP row first.
		return new Intent(app, PaySelectCoupon.class).putExtra("couponFlagList", new ArrayList<>(flags))
				.putExtra("isEnableVVIP", true).putExtra("regionEnableFlagList", new ArrayList<>(regionFlags))
				.putExtra("busyBusiness", new ArrayList<>(busy));
	}

	private PaySelectCoupon pick(Intent coupons) {
		PaySelectCoupon c = start(PaySelectCoupon.class, coupons);
		// Waits until the loading dialog is gone or hidden; aMoment then gives the RecyclerView
		// time to lay out its rows.
		runUntil(() -> !(alert() instanceof android.app.ProgressDialog) || !alert().isShowing());
		aMoment();
		return c;
	}

	private static List<String> titles(PaySelectCoupon c) {
		RecyclerView l = (RecyclerView) c.findViewById(R.id.recyclerView_coupon);
		List<String> t = new ArrayList<>();
		// Only attached children are read, so a row scrolled off screen would be missing from the
		// list.
		for (int i = 0; i < l.getChildCount(); i++)
			t.add(((TextView) l.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
		return t;
	}

	private void tapCoupon(PaySelectCoupon c, int i) {
		((RecyclerView) c.findViewById(R.id.recyclerView_coupon)).getChildAt(i).performClick();
		// Idling after the click makes an alert or a finish visible to the assertions that follow.
		idle();
	}

	@Test
	public void couponsComeOrderedAndAnUnusableOneSaysWhy() {
		savedMember();
		List<Model.Coupon> mine = server.member(PHONE).coupons;
		// The member's first coupon gets flag F and the second gets A; row 2 of the list returns
		// the second coupon, and row 3 is the F one.
		mine.get(0).flag = "F";
		mine.get(1).flag = "A";
		logIn(launch());
		// Busy hours block F; A is usable; VVIP and no coupon come first.
		PaySelectCoupon c = pick(coupons(Arrays.asList("A", "F"), Arrays.asList("A", "F"), Arrays.asList("super")));
		assertEquals(Arrays.asList("VVIP 專屬優惠", "不使用優惠券", "優良", "大都會"), titles(c));
		// With busyBusiness set, the F coupon shows the busy-hours message and the picker stays
		// open.
		tapCoupon(c, 3);
		assertEquals(app.getString(R.string.coupon_check_busy_msg), alertText());
		assertFalse(c.isFinishing());
		tapCoupon(c, 2);
		// The returned coupon's id equals the `no` of the member's second coupon (flag A).
		assertEquals(mine.get(1).no, ((PayCouponBean) shadowOf(c).getResultIntent().getSerializableExtra("coupon")).getId());

		// F not among the trip's coupon flags: dimmed, and it can't be chosen.
		PaySelectCoupon flagged = pick(coupons(Arrays.asList("A"), Arrays.asList("A", "F"), new ArrayList<>()));
		// Dropping F from the trip's flags keeps the same rows and order; only tapping it has no
		// effect.
		assertEquals(Arrays.asList("VVIP 專屬優惠", "不使用優惠券", "優良", "大都會"), titles(flagged));
		tapCoupon(flagged, 3);
		assertFalse(flagged.isFinishing());

		// F outside its region: the service's reason. The list fetched a moment ago is used again.
		PaySelectCoupon region = pick(coupons(Arrays.asList("A", "F"), Arrays.asList("A"), new ArrayList<>()));
		// Still one coupon query after three pickers: later pickers reuse the list fetched by the
		// first.
		assertEquals(1, asked(QRY_COUPON));
		tapCoupon(region, 3);
		assertEquals("此優惠券限台北市以外使用。", alertText());

		// A welfare ride: only the coupons that go with it.
		PaySelectCoupon welfare = pick(coupons(Arrays.asList("A", "F"), Arrays.asList("A", "F"), new ArrayList<>())
				.putExtra("welfareDflag", new ArrayList<>(Arrays.asList("P8"))).putExtra("welfare", "敬老卡"));
		// With a welfare extra the two coupons swap places; row 2 gives the message that names the
		// 敬老卡 value passed in "welfare".
		assertEquals(Arrays.asList("VVIP 專屬優惠", "不使用優惠券", "大都會", "優良"), titles(welfare));
		tapCoupon(welfare, 2);
		assertEquals("此優惠券無法與「敬老卡」同時使用。", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// Closing after dismissing the alert leaves RESULT_CANCELED.
		welfare.findViewById(R.id.btn_close).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(welfare).getResultCode());
	}
}
