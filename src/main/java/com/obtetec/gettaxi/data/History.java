/*
 * Stores called trips in a local SQLite table and reads back recent distinct places. add turns the
 * origin and destination into JSON with Gson and writes one row per trip with the current time.
 * places reads one column newest first, skips null and repeated places, and rebuilds each as an
 * Address paired with its display name and formatted time. The helper is static and shared; open
 * is synchronized and builds a new helper only when a different application context arrives.
 */
package com.obtetec.gettaxi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obtetec.gettaxi.TaxiApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import unnamed.FareCacheEntry;

/**
 * The trips the member called a car for, kept on the phone: each trip's origin and destination
 * and when it was called. The lists give each place once, the latest trip first, as (place, its
 * name, the trip's time).
 */
public final class History {
	private static final Gson GSON = new Gson();
	/**
	 * Caps each list at 20 distinct places; the table itself is not trimmed here.
	 */
	private static final int MAX = 20;
	private static Db sDb;
	private static Context sDbContext;

	private History() {
	}

	private static final class Db extends SQLiteOpenHelper {
		Db(Context context) {
			super(context, "history.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE trips (_id INTEGER PRIMARY KEY AUTOINCREMENT, origin TEXT, destination TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** The trips' database of this application. */
	public static synchronized SQLiteDatabase open(Context context) {
		// Application contexts are compared by identity, so repeated calls from one application
		// reuse the same helper.
		if (sDbContext != context.getApplicationContext()) {
			sDbContext = context.getApplicationContext();
			sDb = new Db(sDbContext);
		}
		return sDb.getWritableDatabase();
	}

	/** Keeps a called trip: its origin and destination. */
	public static void add(Context context, DispatchInfo trip) {
		ContentValues v = new ContentValues();
		v.put("origin", trip.getOrigin() == null ? null : GSON.toJson(trip.getOrigin()));
		v.put("destination", trip.getDestination() == null ? null : GSON.toJson(trip.getDestination()));
		// Stored in epoch milliseconds and formatted only when the lists are read.
		v.put("time", System.currentTimeMillis());
		open(context).insert("trips", null, v);
	}

	public static FareCacheEntry<Address, String, String> getLastOrigin(Context context, SQLiteDatabase db) {
		ArrayList<FareCacheEntry<Address, String, String>> l = places(db, "origin");
		return l.isEmpty() ? null : l.get(0);
	}

	public static ArrayList<FareCacheEntry<Address, String, String>> getOriginHistory(Context context, TaxiApp app) {
		return places(open(context), "origin");
	}

	public static ArrayList<FareCacheEntry<Address, String, String>> getDestinationHistory(Context context, SQLiteDatabase db) {
		return places(db, "destination");
	}

	private static ArrayList<FareCacheEntry<Address, String, String>> places(SQLiteDatabase db, String column) {
		ArrayList<FareCacheEntry<Address, String, String>> l = new ArrayList<FareCacheEntry<Address, String, String>>();
		Set<String> seen = new HashSet<String>();
		// A new formatter is made on every call, using the default locale and time zone, so no
		// instance is shared between threads.
		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// _id only grows under AUTOINCREMENT, so descending _id gives the newest trip first; the
		// IS NOT NULL filter drops trips stored without this place.
		Cursor c = db.query("trips", new String[] { column, "time" }, column + " IS NOT NULL", null, null, null, "_id DESC");
		try {
			// Stops once 20 places are kept; skipped duplicates do not count towards the limit.
			while (c.moveToNext() && l.size() < MAX) {
				Address a = GSON.fromJson(c.getString(0), Address.class);
				// Duplicates are judged by address text only and the newest row wins: two trips
				// from the same address give one entry with the later time.
				if (seen.add(a.getAddressText()))
					l.add(new FareCacheEntry<Address, String, String>(a, a.getDisplayName(),
							time.format(new Date(c.getLong(1)))));
			}
		} finally {
			// Closing in finally frees the cursor even if Gson throws on a malformed row.
			c.close();
		}
		return l;
	}
}
