/*
 * Static helpers for the taxi app's screens: keyboard hiding, tab icons, input filters that
 * restrict EditText input, contact and location lookups, a share chooser, a web settings preset,
 * and date and card-data formatting. Most methods take the calling Activity or Context and work
 * alone. shouldLoadProfile changes the group and discount flag held on TaxiApp and may fill its
 * per-group login and profile responses from the other group. getShareList builds the entries that
 * showShareList shows in a dialog, and that dialog is kept in the static mDialog so getShareDialog
 * can hand it back later.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.ShareAdapter;
import com.obtetec.GetTaxi.Data.ContactInfo;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.ws.EditResp;
import com.obtetec.GetTaxi.ws.LoginResp;
import com.obtetec.net.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from mDialog; every member is static, so callers use the class directly without
 * an instance.
 */
public class UiHelper {
	/**
	 * Holds the dialog most recently created by showShareList and stays null until the first call;
	 * a later call replaces it.
	 */
	public static Dialog	mDialog;
	/**
	 * Column set passed to both contact-list queries; each loop reads only the name column plus
	 * its own phone or email column.
	 */
	private static final String						PROJECTION[] = new String[] {
			ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA,
			ContactsContract.CommonDataKinds.Phone.NUMBER, };

	/**
	 * Does nothing when no view in the activity has focus, because the window token for the hide
	 * request comes from the focused view.
	 */
	public static void hideKeyboard(Activity ctx) {
		View v = ctx.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Switches the app's group and discount flag to match newGroup and returns whether the caller
	 * should load the profile. The result starts as true only when the stored login response's
	 * mIsMember is "1". It is forced to false when nothing changes or when the target group's
	 * login response already exists. Trace: group "B006", newGroup "B003", mLoginResp002 null,
	 * mIsMember "1" → group becomes "B002", discount becomes true, the B006 responses are copied
	 * into the B002 slots, and the result is true. An unmatched newGroup changes nothing and
	 * returns the member flag.
	 */
	public static boolean shouldLoadProfile(TaxiApp ctx, String newGroup) {
		boolean isMember = false;

		if (ctx.webService.mLoginResp.mIsMember.equals("1"))
			isMember = true;
		L.msg("shouldLoadProfile " + isMember + ", group " + ctx.group + ", isDiscount " + ctx.isDiscount + "\n");

		// "B002" and "B003" both end with group "B002" and differ only in isDiscount, so this pair
		// (group, flag) is what decides whether anything changed.
		if (newGroup.compareTo("B002") == 0) {
			if (ctx.group.compareTo("B002") == 0 && ctx.isDiscount == false) {
				// B002 to B002
				isMember = false;
			} else {
				// The flag is reset before group is read again, so a later check in this call sees
				// the new state.
				ctx.isDiscount = false;
				ctx.group = "B002";

				if (ctx.webService.mLoginResp002 != null)
					isMember = false;
				else {
					// The B002 slots are built from the B006 responses only when B002 has none
					// yet; mLoginResp006 and mEditResp006 must then be non-null.
					ctx.webService.mLoginResp002 = new LoginResp(ctx.webService.mLoginResp006);
					ctx.webService.mEditResp002 = new EditResp(ctx.webService.mEditResp006.mProfile, ctx.webService.mEditResp006.mAddrs);
				}
			}
		} else if (newGroup.compareTo("B003") == 0) {
			// Staying in the discounted B002 state counts as no change and suppresses the reload.
			if (ctx.group.compareTo("B002") == 0 && ctx.isDiscount == true) {
				// B003 to B003
				isMember = false;
			} else {
				ctx.group = "B002";
				ctx.isDiscount = true;

				if (ctx.webService.mLoginResp002 != null)
					isMember = false;
				else {
					ctx.webService.mLoginResp002 = new LoginResp(ctx.webService.mLoginResp006);
					ctx.webService.mEditResp002 = new EditResp(ctx.webService.mEditResp006.mProfile, ctx.webService.mEditResp006.mAddrs);
				}
			}
		} else if (newGroup.compareTo("B006") == 0) {
			// Mirror of the B002 branch in the other direction: the B006 slots are filled from the
			// B002 responses when they are missing.
			if (ctx.group.compareTo("B006") == 0 && ctx.isDiscount == false) {
				// B006 to B006
				isMember = false;
			} else {
				ctx.group = "B006";
				ctx.isDiscount = false;

				if (ctx.webService.mLoginResp006 != null)
					isMember = false;
				else {
					ctx.webService.mLoginResp006 = new LoginResp(ctx.webService.mLoginResp002);
					ctx.webService.mEditResp006 = new EditResp(ctx.webService.mEditResp002.mProfile, ctx.webService.mEditResp002.mAddrs);
				}
			}
		}

		// isMember stays at its initial member value only when a group change happened and the
		// target responses had to be copied.
		return isMember;
	}

	/**
	 * Downloads url into an app-private file named filename. It returns "" on success, or a
	 * message describing the failure: a non-200 status gives "Server returned HTTP " plus the
	 * code, and any exception gives its toString. Callers tell success from failure by checking
	 * for the empty string.
	 */
	public static String downloadPNG(Activity activity, String url, String filename) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try {
			URL u = new URL(url);
			connection = (HttpURLConnection)u.openConnection();
			connection.connect();
			// getResponseCode is called again in the message; each non-200 code, redirects
			// included, is reported as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode();
			}

			input = connection.getInputStream();
			// MODE_PRIVATE replaces any existing file of the same name, so the file ends up
			// holding only this download's bytes.
			output = activity.openFileOutput(filename, Context.MODE_PRIVATE);

			// 8192-byte buffer; read returns -1 at end of stream, and each chunk writes only count
			// bytes so a short last read adds no stale data.
			byte data[] = new byte[4096 * 2];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// Every checked and unchecked exception becomes a message string, so the method itself
			// never throws to the caller.
			return e.toString();
		} finally {
			// The finally block runs on the early returns too, so the streams are closed and the
			// connection is released on every path.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}

		return "";
	}

	/**
	 * Treats the telephony hardware feature as the sign that an SMS entry can be offered.
	 */
	public static boolean isSMSAvailable(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Looks for an installed activity that handles text/plain ACTION_SEND and whose package or
	 * class name contains type. It returns a send intent bound to the first such package, with
	 * title and text attached, or null when none matches.
	 */
	public static Intent getShareIntent(Activity activity, String type, String title, String text) {
		Intent ret = null;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);

		// An empty result means nothing can receive a text share, so null is returned.
		if (!resInfo.isEmpty()) {
			boolean found = false;
			for (ResolveInfo info : resInfo) {
				// The names are lowercased but type is not, so a type containing uppercase letters
				// can never match.
				if (info.activityInfo.packageName.toLowerCase().contains(type)
						|| info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
					share.putExtra(android.content.Intent.EXTRA_TEXT, text);
					// Setting the package makes the intent go straight to that app instead of
					// opening the system chooser.
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (found)
				ret = share;
		}

		// Callers use a non-null result both as a check that the app is installed and as the
		// intent to start.
		return ret;
	}

	/**
	 * Returns one map per phone row, with keys "name" and "phone"; a contact with several numbers
	 * yields several entries.
	 */
	public static ArrayList<HashMap<String, String>> getAllContactsPhone(Activity activity) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		Cursor phones = activity.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
				null, null, null);
		while (phones.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			map.put("name", name);
			map.put("phone", phone);
			items.add(map);
		}
		phones.close();

		return items;
	}

	/**
	 * Same walk as getAllContactsPhone over the email rows, storing the address under the key
	 * "mail" instead of "phone".
	 */
	public static ArrayList<HashMap<String, String>> getAllContactsEmail(Activity activity) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		Cursor emails = activity.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
				null, null, null);
		while (emails.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			String name = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String Email1 = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			map.put("name", name);
			map.put("mail", Email1);
			items.add(map);
		}
		emails.close();

		return items;
	}

	/**
	 * Sets the icon of a tab whose layout is a RelativeLayout → first child LinearLayout → first
	 * child ImageView. It returns false when resId is missing from the activity or any cast or
	 * child lookup fails, because every exception is swallowed.
	 */
	private static boolean updateOneTab(Activity activity, int resId, int cid) {
		boolean ret = false;
		try {
			RelativeLayout layout = (RelativeLayout)activity.findViewById(resId);
			if (layout == null)
				return ret;

			// The icon is located by position, not by id, so reordering a tab's children breaks
			// the lookup.
			LinearLayout v1 = (LinearLayout)layout.getChildAt(0);
			ImageView iv = (ImageView)v1.getChildAt(0);
			iv.setImageResource(cid);
			ret = true;
		} catch (Exception x) {
		}

		return ret;
	}

	/**
	 * Highlights the tab for id and resets the others. viewId, tabs, rid and ridf are parallel
	 * arrays: index i in each refers to the same tab, so adding a tab means adding it to all four
	 * in the same position.
	 */
	public static void showCurrentTab(Activity activity, ITmcView itv, ITmcView.TmcViewId id) {
		// Five tabs; an id not in this list leaves every tab unhighlighted and clickable.
		ITmcView.TmcViewId[] viewId = { ITmcView.TmcViewId.DISPATCH, ITmcView.TmcViewId.IN_DISPATCH, ITmcView.TmcViewId.ON_CAR, ITmcView.TmcViewId.HISTORY, ITmcView.TmcViewId.SETTING, };
		int[] tabs = { R.id.tabDispatch, R.id.tabInDispatch, R.id.tabOnCar, R.id.tabHistory, R.id.tabSetting, };

		int[] rid = { R.drawable.tabicon_taxi, R.drawable.tabicon_indispatch, R.drawable.tabicon_oncar, R.drawable.tabicon_record, R.drawable.tabicon_other, };
		int[] ridf = { R.drawable.tabicon_taxi_f, R.drawable.tabicon_indispatch_f, R.drawable.tabicon_oncar_f, R.drawable.tabicon_record_f, R.drawable.tabicon_other_f, };

		L.msg("id %s\n", id);

		// The "_f" icon marks the active tab. Only the inactive tabs get their click listener
		// enabled, so the active tab's clickable state is left as it was.
		for (int i = 0; i < viewId.length; i++) {
			if (id == viewId[i]) {
				// active
				updateOneTab(activity, tabs[i], ridf[i]);
			} else {
				updateOneTab(activity, tabs[i], rid[i]);
				// The interface callback does the listener wiring; this class only passes the
				// tab's view id and the flag.
				itv.evtTmcViewSetClickListener(tabs[i], true);
			}
		}
	}

	/**
	 * Builds a filter that rejects an entire insertion when any of its characters is a space
	 * character or one of the listed symbols. Following the InputFilter contract, returning ""
	 * drops the inserted text and returning null keeps it unchanged.
	 */
	private static InputFilter validTextFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Checks only the inserted range [start, end); for a paste, one bad character
				// discards the whole pasted block, not just that character.
				for (int i = start; i < end; i++) {
					char v = source.charAt(i);
					if (Character.isSpaceChar(v) || v == '|' || v == '/' || v == '{' || v == '}' || v == '<' || v == '>' || v == '(' || v == ')' || v == '\'' || v == '"' || v == '^' || v == '*'
							|| v == '=' || v == '／' || v == ' ') {
						// input char: block input
						return "";
					}
				}

				// all char: allow input
				return null;
			}
		};
	}

	/**
	 * A new filter instance is made on each call, so arrays from separate calls share no objects.
	 */
	public static InputFilter[] getTextFilters() {
		InputFilter[] textFilters = new InputFilter[] { validTextFilter(), };
		return textFilters;
	}

	/**
	 * Pairs the symbol filter with one that locks the first roadLen characters. For example, with
	 * roadLen 5, an edit starting at index 3 returns the text it would replace, so nothing
	 * changes; an edit starting at index 5 or later is allowed. The filters run in array order, so
	 * the symbol check applies first.
	 */
	public static InputFilter[] getAddrFilters(final int roadLen) {
		InputFilter[] InputFilters = new InputFilter[] { validTextFilter(), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning dest.subSequence(dstart, dend) puts the replaced text back, which
				// cancels insertions and deletions alike inside the locked prefix.
				if (dstart < roadLen)
					return dest.subSequence(dstart, dend);
				else
					return null;
			}
		} };
		return InputFilters;
	}

	/**
	 * Makes a field reject every user edit: a deletion (empty source) gets the removed text back,
	 * and any insertion becomes "".
	 */
	public static InputFilter[] getReadonlyFilters() {
		InputFilter[] readonlyFilters = new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.length() < 1)
					return dest.subSequence(dstart, dend);
				else
					return "";
			}
		}, };
		return readonlyFilters;
	}

	/**
	 * Checks only the app's internal files directory; filename is joined with "/", so it may
	 * contain a relative subpath.
	 */
	public static boolean isFileExist(Activity activity, String filename) {
		boolean ret = false;
		File file;
		try {
			// Building the path fails only if getFilesDir itself throws; that case reports false.
			file = new File(activity.getFilesDir() + "/" + filename);
		} catch (Exception x) {
			return ret;
		}
		if (file.exists())
			ret = true;

		return ret;
	}
	
	// 從聯絡人取得資料
	public static ContactInfo getContact(Activity activity, Intent data) {
		// Reads the contact picked in the Intent result, then its first postal address by contact
		// id. It returns null when the contact row is missing, the address has no postal code, or
		// a required column is absent, which raises IllegalArgumentException.
		ContactInfo mInfo = null;
		try {
			Uri contactData = data.getData();

			Cursor c = activity.getContentResolver().query(contactData, null, null, null, null);
			// Only the first row of the picked URI is used; an empty cursor leaves mInfo null.
			if (c.moveToFirst()) {
				String name = c.getString(c
						.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

				String contactId = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));

				/**
				 * Get address and details
				 */
				String strAddress, strZip, strCity;

				// Postal rows are matched by CONTACT_ID. DATA4, DATA7 and DATA8 are the street,
				// city and postcode columns of StructuredPostal.
				Cursor addresses_SearchBy_id = activity.getContentResolver().query(
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				strAddress = null;
				strCity = null;
				strZip = null;

				// Only the first postal row is read, so a contact with several addresses always
				// yields its first one.
				if (addresses_SearchBy_id.moveToFirst()) {
					strAddress = addresses_SearchBy_id.getString(addresses_SearchBy_id
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
					strCity = addresses_SearchBy_id.getString(addresses_SearchBy_id
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7));
					strZip = addresses_SearchBy_id.getString(addresses_SearchBy_id
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA8));
				}
				addresses_SearchBy_id.close();

				c.close();
				
				// The postal code is the gate: a street and city without a postcode still give
				// null.
				if (strZip == null) {
					mInfo = null;
				} else {
					String address = "";
					if (strZip != null)
						address = address + strZip;
					if (strCity != null)
						address = address + strCity;
					if (strAddress != null)
						address = address + strAddress;
					// Parts are joined with no separator in postcode, city, street order, for
					// example postcode Z, city C, street S → "ZCS"; the last argument is always
					// empty here.
					mInfo = new ContactInfo(contactId, name, address, "");
				}
			}

		} catch (IllegalArgumentException x) {
			// Only IllegalArgumentException is caught; other failures, such as a null data Intent,
			// propagate to the caller.
			Log.i("UIHelper err", x.getMessage());
		}

		return mInfo;
	}

	/**
	 * Binds la to the ListView with id listView, looked up in layout when one is given and in the
	 * activity otherwise, then returns that list.
	 */
	public static ListView initListView(Activity activity, View layout, Drawable div, ListAdapter la) {
		ListView lv;
		if (layout != null)
			lv = (ListView)layout.findViewById(R.id.listView);
		else
			lv = (ListView)activity.findViewById(R.id.listView);
		// A cache colour hint of 0 (transparent) stops the list painting a solid background while
		// scrolling over a non-plain backdrop.
		lv.setCacheColorHint(0);
		if (div != null) {
			int divHeight = div.getIntrinsicHeight();
			lv.setDivider(div);
			// Drawables with no intrinsic size report -1, which would give an invisible divider,
			// so a 2 px height is set instead.
			if (divHeight == -1) {
				lv.setDividerHeight(2);
			}
		}
		lv.setAdapter(la);
		return lv;
	}

	/**
	 * Sets up a WebView for script-driven pages: JavaScript and pop-up windows on, form and
	 * password saving off, DOM storage, geolocation, Web SQL and app cache on.
	 */
	public static void cordovaWebViewSetting(Context ctx, WebSettings ws) {
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);

		// One private "database" directory is shared by the Web SQL store, the geolocation
		// permission store and the app cache.
		String databasePath = ctx.getDir("database", Context.MODE_PRIVATE).getPath();

		ws.setDatabaseEnabled(true);
		ws.setDatabasePath(databasePath);
		ws.setGeolocationDatabasePath(databasePath);

		ws.setDomStorageEnabled(true);

		ws.setGeolocationEnabled(true);

		// 5 × 1048576 = 5 MiB cap for the app cache.
		ws.setAppCacheMaxSize(5 * 1048576);
		ws.setAppCachePath(databasePath);
		ws.setAppCacheEnabled(true);
	}

	/**
	 * View.setBackground exists only from API 16 (JELLY_BEAN); older devices take the earlier
	 * setBackgroundDrawable call.
	 */
	public static void setBackground(FragmentActivity activity, View img, Drawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			img.setBackground(d);
		} else {
			img.setBackgroundDrawable(d);
		}
	}

	/**
	 * Same version split as the View overload, chosen when the arguments are an ImageView and a
	 * BitmapDrawable.
	 */
	public static void setBackground(FragmentActivity activity, ImageView img, BitmapDrawable d) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			img.setBackground(d);
		} else {
			img.setBackgroundDrawable(d);
		}
	}

	/**
	 * Writes nine page-route rows, one per menu target, to the payment database. Each row names a
	 * target and the chain of pages (page1…page4) that leads to it, plus a display label. The
	 * database is opened once, all rows are inserted, then it is closed.
	 */
	public static void insertPageMgr(Activity activity) {
		PayDB db = new PayDB(activity);
		db.open();
		// Routes differ in length: those with no page3 or page4 setter leave those fields at
		// whatever PageMgrBean starts with.
		PageMgrBean pageMgr = new PageMgrBean();
		pageMgr.setTarget("PayCardMgrDetail");
		pageMgr.setPage1("OthersMenu");
		pageMgr.setPage2("PayCardMgr");
		pageMgr.setPage3("PayCardMgrQuery");
		pageMgr.setPage4("PayCardMgrDetail");
		pageMgr.setDesc("新增信用卡");
		db.insertPageMgr(pageMgr);

		PageMgrBean pageMgr1 = new PageMgrBean();
		pageMgr1.setTarget("PayCouponMgrEnable");
		pageMgr1.setPage1("OthersMenu");
		pageMgr1.setPage2("PayCouponMgr");
		pageMgr1.setPage3("PayCouponMgrEnable");
		pageMgr1.setDesc("啟用酬賓券");
		db.insertPageMgr(pageMgr1);

		PageMgrBean pageMgr2 = new PageMgrBean();
		pageMgr2.setTarget("Activity_Home");
		pageMgr2.setPage1("OthersMenu");
		pageMgr2.setPage2("Activity_Home");
		pageMgr2.setDesc("里程紅利");
		db.insertPageMgr(pageMgr2);

		PageMgrBean pageMgr3 = new PageMgrBean();
		pageMgr3.setTarget("CommercialMainPage");
		pageMgr3.setPage1("OthersMenu");
		pageMgr3.setPage2("CommercialMainPage");
		pageMgr3.setDesc("好康專區");
		db.insertPageMgr(pageMgr3);

		PageMgrBean pageMgr4 = new PageMgrBean();
		pageMgr4.setTarget("PaySigningMgrQuery");
		pageMgr4.setPage1("OthersMenu");
		pageMgr4.setPage2("PaySigningMgr");
		pageMgr4.setPage3("PaySigningMgrQuery");
		pageMgr4.setDesc("查詢可用簽單");
		db.insertPageMgr(pageMgr4);

		PageMgrBean pageMgr5 = new PageMgrBean();
		pageMgr5.setTarget("HomeDelivery");
		pageMgr5.setPage1("OthersMenu");
		pageMgr5.setPage2("HomeDelivery");
		pageMgr5.setDesc("我餓了外送");
		db.insertPageMgr(pageMgr5);

		PageMgrBean pageMgr6 = new PageMgrBean();
		pageMgr6.setTarget("EditProfile");
		pageMgr6.setPage2("OthersMenu");
		pageMgr6.setPage1("MemberSetting");
		pageMgr6.setPage2("SettingMenu");
		pageMgr6.setPage3("EditProfile");
		pageMgr6.setDesc("修改會員資料");
		db.insertPageMgr(pageMgr6);

		PageMgrBean pageMgr7 = new PageMgrBean();
		pageMgr7.setTarget("ShareWithFriend");
		pageMgr7.setPage1("OthersMenu");
		pageMgr7.setPage2("ShareWithFriend");
		pageMgr7.setDesc("分享");
		db.insertPageMgr(pageMgr7);
		
		PageMgrBean pageMgr8 = new PageMgrBean();
		pageMgr8.setTarget("DispatchConfirm");
		pageMgr8.setPage1("GmapMain");
		pageMgr8.setPage2("DispatchConfirm");
		pageMgr8.setDesc("叫車");
		db.insertPageMgr(pageMgr8);
		// Closed only after the last insert; an exception in any insert skips this close.
		db.close();
	}

	/*
	 * 将字符串转换为半角*
	 */
	public static String ToDBC(String input) {
		// Converts full-width forms to half-width. U+3000 (12288), the full-width space, becomes
		// an ASCII space. Characters 65281–65374 are shifted down by 65248 onto ASCII 33–126; for
		// example 'Ａ' (65313) becomes 'A' (65). All other characters pass through unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char)32;
				continue;
			}
			// The bounds are exclusive, so exactly 65281 through 65374 are shifted.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char)(c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Returns the best last-known fix from the enabled GPS and network providers without
	 * requesting fresh updates, or null when neither has one or any exception occurs.
	 */
	public static Location getLocation(Context ctx) {
		Location mLoc = null;
		LocationManager mLocManager = (LocationManager)ctx
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			Criteria mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);

			mCriteria.setAccuracy(Criteria.NO_REQUIREMENT);
			mCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

			Location gpsLocation = null;
			Location networkLocation = null;
			// Disabled providers are skipped; an enabled provider with no cached fix also leaves
			// its variable null.
			if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				gpsLocation = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				networkLocation = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// With a GPS fix, getBetterLocation weighs it against the network fix, and a null
			// network fix simply returns the GPS one; the network fix is used alone only when GPS
			// has none.
			if (gpsLocation != null)
				mLoc = getBetterLocation(gpsLocation, networkLocation);
			else if (networkLocation != null)
				mLoc = networkLocation;
		} catch (Exception x) {
		}

		return mLoc;
	}

	/**
	 * Serialises the cards stored in PayDB into a JSON array string, one object per card; with no
	 * cards the result is "[]".
	 */
	public static String getCardInfo(Context ctx) {
		PayDB db = new PayDB(ctx);
		db.open();
		ArrayList<PayCardBean> cardList = db.getCreditCardList();
		// The database is closed before the list is read, so the loop only touches the in-memory
		// beans.
		db.close();
		// 拼接出json格式
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < cardList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("creditcard", cardList.get(i).getCardNum());
				// Rearranges the stored four-character limit date by swapping its two halves and
				// prefixing "20", for example "0825" → "2025" + "08" = "202508". A value shorter
				// than four characters throws StringIndexOutOfBoundsException, which is not caught
				// here.
				jsonObject.put("dueDate",
						"20" + cardList.get(i).getCardLimitDate().substring(2, 4) + cardList.get(i).getCardLimitDate().substring(0, 2));
				jsonObject.put("eci", cardList.get(i).getCardType().toLowerCase());
				jsonObject.put("authCode", cardList.get(i).getCardAuthNum());
				jsonObject.put("creditcardEncode", cardList.get(i).getEncodeNum());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop, but the cards already added remain in the returned
			// array.
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * True only when an active network exists, reports connected, and reports available; every
	 * other case is false.
	 */
	public static boolean haveInternet(Context ctx) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager)ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;// 网络不可用
		} else {
			if (!info.isAvailable()) {
				result = false;// 网络不可用
			} else {
				result = true;// 网络可用
			}
		}
		return result;
	}

	public static boolean isAirplaneModeOn(Context context) {

		// Reads the system setting with a default of 0, so a missing value counts as airplane mode
		// off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param newLocation The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	public static Location getBetterLocation(Location newLocation, Location currentBestLocation) {
		// Decides between two fixes by age, then accuracy, then provider. Trace: the new fix is 60
		// s newer (not past the 120 s limit) and 50 m less accurate, from the same provider →
		// neither of the first two accuracy rules applies, but isNewer, same provider and 50 ≤ 200
		// select the new fix.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return newLocation;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		// 2 × 60 × 1000 = 120000 ms; beyond this age gap, time alone decides and accuracy is not
		// compared.
		boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
		boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
		boolean isNewer = timeDelta > 0;
		// If it's been more than two minutes since the current location, use
		// the new location because the user has likely moved
		if (isSignificantlyNewer) {
			Log.i("isSignificantlyNewer", "isSignificantlyNewer");

			return newLocation;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			Log.i("isSignificantlyOlder", "isSignificantlyOlder");
			return currentBestLocation;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int)(newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Allows the new fix to be up to 200 m worse and still win, but only when it is newer and
		// from the same provider.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			// Once time is within the 2-minute window, any accuracy gain wins regardless of
			// whether the fix is older or newer.
			return newLocation;
		}

		// A newer fix with equal accuracy also wins.
		if (!isMoreAccurate && isNewer && !isLessAccurate) {
			return newLocation;
		} else if (!isMoreAccurate && isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return newLocation;
		}

		// Reached when the new fix is older (or the same age) without being more accurate, or
		// newer but too inaccurate or from another provider.
		return currentBestLocation;

	}

	/** Checks whether two providers are the same */
	public static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same; a null against a non-null name does not.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Returns the dialog from the most recent showShareList call, or null if none has been shown.
	 */
	public static Dialog getShareDialog() {
		return mDialog;
	}

	/**
	 * Builds the share menu entries in display order. Each map holds "icon" (a drawable resource
	 * id as a String) and "title", plus an "intent" for the app-specific targets. Targets found
	 * through getShareIntent appear only when a matching app is installed. SMS depends on
	 * telephony, and the Facebook entry is always added.
	 */
	public static ArrayList<HashMap<String, Object>> getShareList(TaxiApp app, FragmentActivity activity) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		String mRecommTitle = app.webService.mParamResp.mRecommTitle;
		String mimeType = app.webService.mParamResp.mMailMimeType;
		String body = app.webService.mParamResp.mMailBody;
		String subject = app.webService.mParamResp.mMailSubject;
		String title = app.webService.mParamResp.mMailTitle;
		String mSmsBody = app.webService.mParamResp.mSmsBody;

		String recomm_code = app.webService.mParamResp.mRecommCode;

		String mFBSubject = app.webService.mParamResp.mFBSubject;
		String mFBBody = app.webService.mParamResp.mFBBody;
		String mFBLink = app.webService.mParamResp.mFBLink;

		// Server-supplied share texts fall back to local string resources when missing; the SMS
		// body and the Facebook fields are read but not filled this way.
		if (mimeType == null)
			mimeType = "text/plain";

		if (body == null)
			body = app.getString(R.string.share_this_app_text);

		if (subject == null)
			subject = app.getString(R.string.share_this_app_subject);
		if (title == null)
			title = app.getString(R.string.share_this_app_title);

		L.msg("body <" + body + ">\n");
		L.msg("mimeType <" + mimeType + ">\n");

		// The SMS and email entries carry no "intent"; the code that handles a click on them must
		// build the message itself.
		if (isSMSAvailable(activity)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", String.valueOf(R.drawable.share_sms_icon));
			map.put("title", "簡訊");
			list.add(map);
		}

		// Presence checks pass empty subject and text; a second call with the real content builds
		// the stored intent.
		if (getShareIntent(activity, "com.google.android.email", "", "") != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", String.valueOf(R.drawable.share_mail_icon));
			map.put("title", "電子郵件");
			list.add(map);
		}

		if (getShareIntent(activity, "com.google.android.gm", "", "") != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", String.valueOf(R.drawable.share_gmail_icon));
			map.put("title", "Gmail");
			// "@@COUPON_NO@@" in the body is replaced with the recommendation code. The mail
			// target gets subject and body as separate extras, while the other apps get subject
			// and body joined by a newline as the text.
			map.put("intent", getShareIntent(activity, "com.google.android.gm", subject, body.replace("@@COUPON_NO@@", recomm_code)));
			list.add(map);
		}

		if (getShareIntent(activity, "jp.naver.line.android", "", "") != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", String.valueOf(R.drawable.share_line_icon));
			map.put("title", "Line");
			map.put("intent", getShareIntent(activity, "jp.naver.line.android", "", subject + "\n" + body.replace("@@COUPON_NO@@", recomm_code)));
			list.add(map);
		}

		if (getShareIntent(activity, "com.twitter.android", "", "") != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", String.valueOf(R.drawable.share_twitter_icon));
			map.put("title", "Twitter");
			map.put("intent", getShareIntent(activity, "com.twitter.android", "", subject + "\n" + body.replace("@@COUPON_NO@@", recomm_code)));
			list.add(map);
		}

		// Added without an "intent" and without any installed-app check, so the click handler must
		// treat this entry separately.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", String.valueOf(R.drawable.share_fb_icon));
		map.put("title", "Facebook");
		list.add(map);

		if (getShareIntent(activity, "com.google.android.apps.plus", "", "") != null) {
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("icon", String.valueOf(R.drawable.share_google_plus_icon));
			map1.put("title", "Google");
			map1.put("intent", getShareIntent(activity, "com.google.android.apps.plus", "", subject + "\n" + body.replace("@@COUPON_NO@@", recomm_code)));
			list.add(map1);
		}

		// The list is never empty, because the Facebook entry is always present.
		return list;
	}

	/**
	 * Shows the entries from getShareList in a borderless, transparent dialog and returns its
	 * ListView so the caller can attach an item-click handler.
	 */
	public static ListView showShareList(TaxiApp app, FragmentActivity activity, ArrayList<HashMap<String, Object>> list, String mRecommTitle) {
		ListView share_list;
		ShareAdapter adapter = new ShareAdapter(activity, list);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(true);
		// show() is called before setContentView, and the views are looked up afterwards, so the
		// id lookups run against the inflated share_popup layout.
		dialog.show();
		dialog.setContentView(R.layout.share_popup);
		// Stored statically so other code can reach the open dialog through getShareDialog, for
		// example to dismiss it after a choice.
		mDialog = dialog;
		TextView share_popup_title_txt = (TextView)dialog.findViewById(R.id.share_popup_title_txt);
		share_popup_title_txt.setText(mRecommTitle);
		// The adapter is set here, but no click listener is; the caller owns item handling.
		share_list = (ListView)dialog.findViewById(R.id.share_list);
		share_list.setAdapter(adapter);
		return share_list;
	}

	/**
	 * Reformats a "yyyyMMddHHmm" string into weekday, month, day, hour and minute using the
	 * device's default locale; on any parse failure it returns "".
	 */
	public static String trDateFormat(String inputDate) {
		DateFormat dfInput = new SimpleDateFormat("yyyyMMddHHmm");
		// The Chinese characters are literal separators. Minutes use a single "m", so they are not
		// zero-padded.
		DateFormat dfOutput = new SimpleDateFormat("EEEMMMd日HH點m分");
		String outStr = "";
		Date date;
		try {
			date = dfInput.parse(inputDate);
			outStr = dfOutput.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty, rather than null, signals that the input could not be parsed.
		return outStr;
	}
	
	/**
	 * Same output as trDateFormat, but it parses the "yyyy-MM-dd HH:mm:ss" form; seconds are read
	 * and then dropped from the output.
	 */
	public static String trDateFormat2(String inputDate) {
		DateFormat dfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat dfOutput = new SimpleDateFormat("EEEMMMd日HH點m分");
		String outStr = "";
		Date date;
		try {
			date = dfInput.parse(inputDate);
			outStr = dfOutput.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outStr;
	}

	/**
	 * Parses "yyyyMMddHHmm" in the device's default time zone and returns epoch milliseconds.
	 */
	public static Long StrToDate(String inputDate) {
		DateFormat dfInput = new SimpleDateFormat("yyyyMMddHHmm");
		Date date;
		Long milliseconds = null;
		try {
			date = dfInput.parse(inputDate);
			milliseconds = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A boxed Long that is null when parsing fails, so unboxing it without a check throws
		// NullPointerException.
		return milliseconds;
	}
}
