package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtetec.GetTaxi.PaySetting.CaptureActivity;
import com.obtetec.GetTaxi.PaySetting.PayDB;

import standin.Model;

public class PaymentTest extends AppTest {
	private static final String VERIFY = "dispatch-api.example/verifycard";
	private static final String OPEN_COUPON = "pay-gw.example/open_coupon";
	private static final String CREDIT_LOG = "pay-gw.example/credit_log";
	/** Taipei Main Station, in the stand-in's place table: where the phone calls a taxi. */
	private static final double STATION_LAT = 25.047760, STATION_LNG = 121.517050;

	/** The phone's camera: Robolectric's, kept at hand when the app opens it. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		static Camera opened;

		@Implementation
		protected static Camera open() {
			return opened = ShadowCamera.open();
		}
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		runUntil(() -> true);
	}

	/** The list's rows as laid out on the screen. */
	private ListView list(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		shadowOf(l).populateItems();
		return l;
	}

	private String rowText(ListView l, int row, int id) {
		return ((TextView) l.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void tapRow(Activity a, int listId, int row) {
		shadowOf(list(a, listId)).performItemClick(row);
		runUntil(() -> true);
	}

	/** After login, the Setting tab's icon, then an entry of the page it opens. */
	private Main open(int icon, int entry) {
		Main main = loggedIn();
		click(main, R.id.tabSetting);
		click(main, icon);
		click(main, entry);
		return main;
	}

	/** Types the four groups of the card number. */
	private void typeCard(Activity a, String number) {
		int[] ids = { R.id.card_num1, R.id.card_num2, R.id.card_num3, R.id.card_num4 };
		for (int i = 0; i < 4; i++)
			((EditText) a.findViewById(ids[i])).setText(number.substring(Math.min(i * 4, number.length()),
					Math.min(i * 4 + 4, number.length())));
	}

	/** Picks the expiry in the screen's date picker: month (1-12) of the year from now. */
	private void pickExpiry(Activity a, int yearsOn, int month) {
		click(a, R.id.card_limit_date);
		((DatePickerDialog) alert()).getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + yearsOn,
				month - 1, 1);
		tap(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void addACardThatTheServiceVerifies() {
		Main main = open(R.id.btnCardImg, R.id.card_edit);
		assertEquals(1, list(main, R.id.card_list).getCount());
		tapRow(main, R.id.card_list, 0);
		// An empty field and a number failing the Luhn check get the screen's message; nothing is sent.
		typeCard(main, "411111111111"); // the last group left empty
		click(main, R.id.card_setting_ok);
		assertEquals("請輸入信用卡號碼!", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		typeCard(main, "4111111111111112");
		pickExpiry(main, 3, 11);
		assertEquals("11" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3).substring(2),
				text(main, R.id.card_limit_date));
		click(main, R.id.card_setting_ok);
		assertEquals("請確認所輸入的信用卡卡號是否正確!", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		// So does a number too short to hold a card's prefix.
		for (int id : new int[] { R.id.card_num1, R.id.card_num2, R.id.card_num3, R.id.card_num4 })
			((EditText) main.findViewById(id)).setText("0");
		click(main, R.id.card_setting_ok);
		assertEquals("請確認所輸入的信用卡卡號是否正確!", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, asked(VERIFY));

		// A card valid through this month.
		pickExpiry(main, 0, Calendar.getInstance().get(Calendar.MONTH) + 1);
		typeCard(main, "4111111111111111");
		click(main, R.id.card_setting_ok);
		runUntil(() -> main.findViewById(R.id.card_list) != null);
		assertEquals(1, asked(VERIFY));
		PayDB db = new PayDB(main);
		db.open();
		assertEquals("411111●●●●●●1111", db.getCreditCardList().get(0).getCardNum());
		db.close();
		ListView l = list(main, R.id.card_list);
		assertEquals(2, l.getCount());
		assertEquals("●●●●-●●●●-●●●●-1111", rowText(l, 0, R.id.card_num));
		assertTrue(((RadioButton) l.getChildAt(0).findViewById(R.id.radioBtn)).isChecked());
	}

	/** Adds a card on the card list's add row. */
	private void addCard(Main main, String number) {
		tapRow(main, R.id.card_list, list(main, R.id.card_list).getCount() - 1);
		typeCard(main, number);
		pickExpiry(main, 2, 6);
		click(main, R.id.card_setting_ok);
		runUntil(() -> main.findViewById(R.id.card_list) != null);
	}

	@Test
	public void editACardThenDeleteIt() {
		Main main = open(R.id.btnCardImg, R.id.card_edit);
		addCard(main, "4111111111111111");
		tapRow(main, R.id.card_list, 0);
		assertEquals("1111", text(main, R.id.card_num4));
		typeCard(main, "5555555555554444");
		click(main, R.id.card_setting_ok);
		runUntil(() -> main.findViewById(R.id.card_list) != null);
		ListView l = list(main, R.id.card_list);
		assertEquals(2, l.getCount());
		assertEquals("●●●●-●●●●-●●●●-4444", rowText(l, 0, R.id.card_num));

		tapRow(main, R.id.card_list, 0);
		click(main, R.id.btnDelete);
		assertEquals("是否要刪除此信用卡?", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list(main, R.id.card_list).getCount());
		assertEquals(2, asked(VERIFY));
	}

	/**
	 * Touches 叫車 on DispatchConfirm; once the call is confirmed the passenger gets in and the
	 * stand-in's clock takes the ride to its end, where it is paid.
	 */
	private Model.Ride paidRide(Main main) {
		click(main, R.id.btnCallTaxi);
		runUntil(() -> asked("www.taxi.example/cmd") == 1);
		Model.Ride ride = server.rides().get(0);
		server.board(ride.workId);
		server.advance(3600);
		return ride;
	}

	@Test
	public void cardReceiptsListTheMembersCardTrades() {
		locatedAt(STATION_LAT, STATION_LNG);
		Main main = open(R.id.btnCardImg, R.id.receipt_data);
		// No trade yet: the screen says so and goes back.
		runUntil(() -> asked(CREDIT_LOG) == 1 && alert() != null);
		assertEquals("查無資料!", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		click(main, R.id.card_edit);
		addCard(main, "4111111111111111");

		click(main, R.id.tabDispatch);
		toConfirm(main);
		tapTab(main, R.id.pay_scroll, "信用卡");
		Model.Ride ride = paidRide(main);
		// The Setting tab is back on the card list; one step back to the card menu.
		click(main, R.id.tabSetting);
		click(main, R.id.btnBack);
		click(main, R.id.receipt_data);
		runUntil(() -> asked(CREDIT_LOG) == 2 && main.findViewById(R.id.card_rec_list) != null);
		ListView l = list(main, R.id.card_rec_list);
		assertEquals(1, l.getCount());
		assertEquals(ride.car.no, rowText(l, 0, R.id.carNo));
		assertEquals(ride.car.plate, rowText(l, 0, R.id.carLicenseNum));
		assertEquals(String.valueOf(ride.fare), rowText(l, 0, R.id.amt));
	}

	private void activate(Main main, String code) {
		((EditText) main.findViewById(R.id.coupon_num)).setText(code);
		click(main, R.id.active_coupon);
		runUntil(() -> main.findViewById(R.id.coupon_num) == null);
	}

	@Test
	public void activateACouponByItsNumber() {
		String code = server.issueCoupon("100", "大都會");
		Main main = open(R.id.btnCouponImg, R.id.coupon_active);
		((EditText) main.findViewById(R.id.coupon_num)).setText("TC10");
		click(main, R.id.active_coupon);
		assertEquals("請輸入正確的酬賓券號！", alertText());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, asked(OPEN_COUPON));

		activate(main, code);
		// The service's text: the code, its amount and dates.
		String msg = text(main, R.id.coupon_msg);
		assertTrue(msg, msg.startsWith("酬賓券" + code + "開通成功") && msg.contains("100元")
				&& msg.contains(server.member(PHONE).coupons.get(2).edate));
		click(main, R.id.btnBack);
		activate(main, code);
		assertEquals("此酬賓券已開通，不能重複開通。", text(main, R.id.failed_reason));
		click(main, R.id.btnBack);
		activate(main, "TC999999");
		assertEquals("查無此酬賓券號碼，請確認後再輸入。", text(main, R.id.failed_reason));
	}

	/** A QR code as the camera sees it: an NV21 preview frame of the camera's preview size. */
	private static byte[] frame(String text) throws Exception {
		Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] f = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(f, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int qx = x - (size.width - 300) / 2, qy = y - (size.height - 300) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
				f[y * size.width + x] = (byte) (dark ? 16 : 235);
			}
		return f;
	}

	@Test
	@Config(shadows = PhoneCamera.class)
	public void scanACouponQrCodeIntoTheField() throws Exception {
		String code = server.issueCoupon("50", "優良");
		Main main = open(R.id.btnCouponImg, R.id.coupon_active);
		click(main, R.id.scan);
		CaptureActivity scan = next(main, CaptureActivity.class);
		shadowOf(PhoneCamera.opened).invokePreviewCallback(frame(code));
		assertTrue(scan.isFinishing());
		comeBack(main);
		assertEquals(code, text(main, R.id.coupon_num));
	}

	@Test
	public void couponListsShowUnusedAndUsedCoupons() {
		locatedAt(STATION_LAT, STATION_LNG);
		Main main = loggedIn();
		// A ride with the member's first coupon, chosen on DispatchConfirm (row 0 is no coupon).
		toConfirm(main);
		click(main, R.id.choose_coupon);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_list)).performItemClick(1);
		paidRide(main);

		click(main, R.id.tabSetting);
		click(main, R.id.btnCouponImg);
		click(main, R.id.coupon_rest);
		runUntil(() -> main.findViewById(R.id.coupon_res_list) != null);
		ListView l = list(main, R.id.coupon_res_list);
		assertEquals(1, l.getCount());
		assertEquals("CP567802", rowText(l, 0, R.id.coupon));
		assertEquals("100", rowText(l, 0, R.id.amt));
		// The app's own list keeps its first row, the prompt that the ride's coupon chooser shows.
		assertEquals("-1", app.mTmpPayBean.couponBeanList.get(0).getRetid());
		click(main, R.id.btnBack);
		click(main, R.id.coupon_used);
		runUntil(() -> main.findViewById(R.id.coupon_res_list) != null);
		l = list(main, R.id.coupon_res_list);
		assertEquals(1, l.getCount());
		assertEquals("CP567801", rowText(l, 0, R.id.coupon));
		assertEquals("已使用", rowText(l, 0, R.id.isUsed));
	}

	@Test
	public void signingBillsListAndDetail() {
		Main main = open(R.id.btnSigningImg, R.id.signing_rest);
		assertEquals(3, list(main, R.id.signing_list).getCount());
		tapRow(main, R.id.signing_list, 0);
		assertEquals("xxxx公司", text(main, R.id.companyName));
		assertEquals("SS-12345678", text(main, R.id.signNo));
		assertEquals("CC-123456", text(main, R.id.costid));
		click(main, R.id.btnBack);
		click(main, R.id.btnBack);
		click(main, R.id.signing_used);
		ListView rec = list(main, R.id.signing_rec_list);
		assertEquals(3, rec.getCount());
		assertEquals("200", rowText(rec, 0, R.id.fare));
	}

	@Test
	public void aCouponReceiptAfterACardWasOpenedShowsTheCoupon() {
		String code = server.issueCoupon("100", "大都會");
		Main main = open(R.id.btnCardImg, R.id.card_edit);
		addCard(main, "4111111111111111");
		tapRow(main, R.id.card_list, 0);
		for (int i = 0; i < 3; i++)
			click(main, R.id.btnBack);
		click(main, R.id.btnCouponImg);
		click(main, R.id.coupon_active);
		activate(main, code);
		assertEquals(View.VISIBLE, main.findViewById(R.id.coupon_msg_area).getVisibility());
		assertTrue(text(main, R.id.coupon_msg).contains(code));
	}
}
