/*
 * Covers the ways the system, not a tap, brings the app up: a push broadcast, an NFC tag intent, a
 * browsable link and a bound AIDL service. Each test builds the intent the platform would deliver.
 * It first checks through the package manager that the intent resolves to the expected component,
 * then starts or binds that component. It then follows the activity it starts, on to Main or
 * PickTeam. The shared state the tests wait on is the server's request counters (asked) and the
 * shadow application's queue of started activities. An unexpected start would therefore surface in
 * a later getNextStartedActivity check.
 */
package com.obtetec.GetTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMConstants;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PayCardBean;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Model.Stand;

/** The parts the system starts: push messages, NFC stand tags, links, the partner-app service. */
public class EntryPointTest extends AppTest {
	/**
	 * Request path of the tag check; the tests count requests to it to know a check was made.
	 */
	private static final String NFC_CHECK = "www.taxi.example/nfc_check";
	/** The chip id of the tags the tests read. */
	private static final byte[] UID = { 0x04, 0x1f, 0x52, (byte) 0xa2, 0x3c, 0x51, (byte) 0x80 };

	/**
	 * Runs before each test so every sound the app plays has media info: 200 ms long with no
	 * preparation delay.
	 */
	@Before
	public void mediaFramework() {
		// The host's media framework: the assets are short sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The messaging service delivers a push message to the app's receiver. */
	private void push(String type, String title, String msg) {
		// The type extra doubles as the notification id. push waits for a notification posted
		// under Integer.parseInt(type), so type must be numeric.
		app.sendBroadcast(new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE).addCategory(app.getPackageName())
				.putExtra("title", title).putExtra("msg", msg).putExtra("type", type)
				.putExtra("workid", "20240101B0020001").putExtra("carno", "1201"));
		runUntil(() -> shadowOf(notifications()).getNotification(Integer.parseInt(type)) != null);
	}

	@Test
	public void pushMessageShowsItsNotificationAndArrivalBringsMainUp() {
		Main main = loggedIn();
		// Main registers; the messaging service hands the id back to GCMIntentService.
		SharedPreferences prefs = app.getSharedPreferences("PickTeam", 0);
		// Registration finishes later, so the wait is for a non-empty stored id. The stored value
		// is the registrar's id with a gcm- prefix.
		runUntil(() -> prefs.getString("mRegistrationId", "").length() > 0);
		assertEquals("gcm-" + GCMRegistrar.getRegistrationId(app), prefs.getString("mRegistrationId", null));

		push("1", "車輛已到達", "1201號車已到達上車地點");
		Notification n = shadowOf(notifications()).getNotification(1);
		assertEquals("車輛已到達", shadowOf(n).getContentTitle().toString());
		assertEquals("1201號車已到達上車地點", shadowOf(n).getContentText().toString());
		// Type 1 also starts Main with the car number. Handing that intent to the running Main
		// clears every notification.
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), up.getComponent().getClassName());
		assertEquals("1201", up.getStringExtra("carno"));
		deliver(main, up);
		assertEquals(0, shadowOf(notifications()).size());

		// Type 4 brings Main up as well, while type 2 only posts its notification and starts
		// nothing.
		push("4", "派車更新", "請查看派車狀態");
		assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		push("2", "優惠通知", "本週搭車享優惠");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The host starts TagViewer for a tag it read: the chip id and the stand's URL written on it. */
	private TagViewer scan(String standId, String vc) {
		// The URL carries the stand id and the check code. It is both the intent's data and the
		// tag's single NDEF record. The mock tag reports UID as its chip id and has no tech lists.
		Uri uri = Uri.parse("http://tsm.emome.net/nfc?id=" + standId + "&vc=" + vc);
		Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, uri)
				.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(UID, new int[0], new Bundle[0], 0))
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createUri(uri)) });
		// The NDEF intent must resolve to TagViewer through the manifest before it is started.
		assertEquals(TagViewer.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		return start(TagViewer.class, i);
	}

	/** The check code a stand's tag carries: bytes 16-19 of SHA-1(chip id in hex, stand id, "TSM_NFC"). */
	private static String vc(String standId) throws Exception {
		// Writes the chip id as two lowercase hex digits per byte, in UID order, then hashes that
		// text followed by the stand id and the fixed suffix.
		StringBuilder s = new StringBuilder();
		for (byte b : UID)
			s.append(String.format("%02x", b));
		byte[] d = MessageDigest.getInstance("SHA-1").digest((s + standId + "TSM_NFC").getBytes("US-ASCII"));
		// SHA-1 gives 20 bytes, so 16 to 19 are its last four. Negative bytes print as their
		// unsigned value, so the code is always 8 hex characters.
		return String.format("%02x%02x%02x%02x", d[16], d[17], d[18], d[19]);
	}

	@Test
	public void standTagOpensMainWithTheStandsAddress() throws Exception {
		// The phone is on another app, with the member logged in, when the tag is read.
		Main main = loggedIn();
		// Lets pending work run once before Main is stopped, so the tag is read while the app is
		// in the background.
		runUntil(() -> true);
		stop(main);
		TagViewer tag = scan("TPE0001", vc("TPE0001"));
		// The tag screen first asks the service to check the code. later(1) then lets a second
		// pass before the started activity is read.
		runUntil(() -> asked(NFC_CHECK) == 1);
		later(1);
		Stand stand = server.stand("TPE0001");
		// With a member logged in, the tag starts Main directly with the stand's address and memo,
		// and the tag screen finishes.
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(Main.class.getName(), up.getComponent().getClassName());
		assertEquals(stand.place.address(), up.getStringExtra("address"));
		assertEquals(stand.memo, up.getStringExtra("memo"));
		assertTrue(tag.isFinishing());

		// Main comes up with the stand as the pickup to confirm, its memo as the note; a call goes there.
		deliver(main, up);
		// The pickup must be the stand's confirm text, and the ride the server records must carry
		// the same address and memo.
		assertEquals(standPickup(stand), pickup(main));
		callTaxi(main);
		runUntil(() -> asked(CMD) == 1);
		assertEquals(Arrays.asList(stand.place.address(), stand.memo),
				Arrays.asList(server.rides().get(0).addr, server.rides().get(0).memo));
	}

	/** The pickup that DispatchConfirm shows for a stand: its address, then its memo as the note. */
	private static String standPickup(Stand stand) {
		return stand.place.address() + "\n說明： " + stand.memo;
	}

	private String pickup(Main main) {
		// edAddr is read only once the gallery view and its adapter exist, which shows the confirm
		// screen has been built.
		runUntil(() -> main.findViewById(R.id.gallery) != null
				&& ((Gallery) main.findViewById(R.id.gallery)).getAdapter() != null);
		return text(main, R.id.edAddr);
	}

	@Test
	public void standTagWithTheAppClosedIsThePickupAfterTheLogin() throws Exception {
		// The member's login is saved but no Main is running. The tag therefore starts PickTeam,
		// and logging in there carries the stand on to Main's pickup.
		savedMember();
		scan("TPE0002", vc("TPE0002"));
		runUntil(() -> asked(NFC_CHECK) == 1);
		later(1);
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(PickTeam.class.getName(), up.getComponent().getClassName());
		Main main = logIn(start(PickTeam.class, up));
		assertEquals(standPickup(server.stand("TPE0002")), pickup(main));
	}

	@Test
	public void tagsWhenLoggedOutCopiedOrOfNoStand() throws Exception {
		// Not logged in: the stand's tag opens PickTeam.
		TagViewer tag = scan("TPE0002", vc("TPE0002"));
		runUntil(() -> asked(NFC_CHECK) == 1);
		later(1);
		Intent up = shadowOf(app).getNextStartedActivity();
		assertEquals(PickTeam.class.getName(), up.getComponent().getClassName());
		assertEquals(server.stand("TPE0002").memo, up.getStringExtra("memo"));

		// A copied tag (its code is not its chip's): the error sound, and the screen closes.
		tag = scan("TPE0001", "00000000");
		// Each scan makes one more check, so the counter reaches 2 and then 3. The copied tag
		// starts nothing and finishes its screen.
		runUntil(() -> asked(NFC_CHECK) == 2);
		later(1);
		assertTrue(tag.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A good tag of no stand: the service's text shows, and stays.
		tag = scan("TPE9999", vc("TPE9999"));
		runUntil(() -> asked(NFC_CHECK) == 3);
		later(1);
		// The leading and trailing newlines are part of the text shown.
		assertEquals("\n此標籤不是本車隊的招呼站，請改用地圖叫車。\n", alertText());
		assertFalse(tag.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A link into the app (a page or another app opens it): a VIEW intent to PickTeam. */
	private Intent link(String query) {
		// The query is the payload. CATEGORY_BROWSABLE is what lets a web page's link resolve to
		// PickTeam.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.taxi.example/app?" + query))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(PickTeam.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		// After resolution is checked, the intent is aimed at PickTeam explicitly for start().
		return i.setClass(app, PickTeam.class);
	}

	@Test
	public void linkWithAPointPicksUpThereAndCouponLinkOpensCouponActivation() {
		savedMember();
		// The link's lat, lng and address set both the map camera and the shown position text.
		Main main = logIn(start(PickTeam.class, link("lat=25.04776&lng=121.51705&address=台北車站")));
		LatLng at = ((KsSupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.gmapMainView))
				.getMap().getCameraPosition().target;
		assertEquals(25.04776, at.latitude, 1e-6);
		assertEquals(121.51705, at.longitude, 1e-6);
		TextView position = (TextView) main.findViewById(R.id.tvPosition);
		runUntil(() -> position.getText().toString().contains("台北車站"));
		// The first Main is stopped before the coupon link starts a second one.
		stop(main);

		// A coupon link opens Main on the Setting tab, whose icon menu leads on to coupon activation.
		Main main2 = logIn(start(PickTeam.class, link("v=CP")));
		// This Main has no main map view. The coupon count view appears once its Setting tab is
		// built.
		assertNull(main2.findViewById(R.id.gmapMainView));
		runUntil(() -> main2.findViewById(R.id.coupon_num) != null);
	}

	@Test
	public void partnerAppReadsPhoneLocationAndCards() throws Exception {
		// The member's phone, the last GPS fix and one stored card are what the service's answers
		// are checked against.
		loggedIn();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0478);
		here.setLongitude(121.5171);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PayCardBean card = new PayCardBean();
		card.setCardType("VISA");
		card.setCardNum("4111********1111");
		card.setCardLimitDate("1229");
		card.setCardAuthNum("123");
		card.setEncodeNum("enc");
		// The card is written through PayDB, and the database is closed before the service is
		// bound.
		PayDB db = new PayDB(app);
		db.open();
		db.insertCreditCard(card);
		db.close();

		// A partner app binds the service by its action; the host creates it and hands over its binder.
		Intent bind = new Intent("com.obtetec.GetTaxi.IinfoService").setPackage(app.getPackageName());
		assertEquals(InfoService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		// buildService creates InfoService in the test process, and onBind returns its local
		// binder.
		IBinder local = Robolectric.buildService(InfoService.class, bind).create().get().onBind(bind);
		// Across processes the partner holds a proxy that sends each call as a transaction.
		IinfoService info = IinfoService.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		});
		assertEquals(PHONE, info.getPhoneNum());
		// Latitude and longitude come back as text of the last known fix.
		assertEquals("25.0478", info.getLat());
		assertEquals("121.5171", info.getLng());
		assertEquals("android", info.getDrive());
		JSONArray cards = new JSONArray(info.getCreditcardinfo());
		assertEquals("4111********1111", cards.getJSONObject(0).getString("creditcard"));
		// The card limit is stored month first with a two-digit year (1229) and returned as
		// four-digit year then month (202912).
		assertEquals("202912", cards.getJSONObject(0).getString("dueDate"));
	}

	@Test
	public void replyInTheBackgroundBringsMainBack() {
		Main main = loggedIn();
		runUntil(() -> true);
		// Replies that come while Main is up are Main's.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The member opens the InDispatch tab and leaves the app before its replies come.
		main.findViewById(R.id.tabInDispatch).performClick();
		stop(main);
		runUntil(() -> true);
		List<String> replies = new ArrayList<String>();
		Intent again;
		// Each started intent must resolve to Main. Its _cmd is recorded, and it is handed to the
		// running Main, which fills the InDispatch list.
		while ((again = shadowOf(app).getNextStartedActivity()) != null) {
			assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(again, 0).activityInfo.name);
			replies.add(again.getStringExtra("_cmd"));
			deliver(main, again);
		}
		assertTrue(replies.contains("query"));
		assertNotNull(((ListView) main.findViewById(R.id.listView)).getAdapter());

		// MessageDialog shows a message and clears the notifications.
		push("2", "優惠通知", "本週搭車享優惠");
		// MessageDialog is started directly after a push has posted a notification, so its opening
		// is what clears that notification.
		MessageDialog dialog = start(MessageDialog.class, new Intent(app, MessageDialog.class).putExtra("msg", "本週搭車享優惠"));
		assertEquals("本週搭車享優惠", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(0, shadowOf(notifications()).size());
	}
}
