/*
 * Stores named places in a single SQLite table through SQLiteOpenHelper. open creates the helper
 * once and caches the writable database in mDb for the other methods. Rows are written with
 * ContentValues keyed by the KEY_ constants and read back through cursors, which getUserLocItem
 * turns into UserLocItem objects.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.GetTaxi.Data.UserLocItem;

import java.util.Date;

/**
 * The user's own named pick-up places, database "userloc.db". Columns follow Data/UserLocItem.
 * open() must be called before use; Main reopens it through evtTmcViewReopenUserLocDb.
 */
public class UserLocDBAdapter {
	private static final String DATABASE_NAME = "userloc.db";
	private static final String DATABASE_TABLE = "userloc";
	/**
	 * Raising this runs onUpgrade, which drops the table and every saved place.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String KEY_ID = "_id";
	public static final String KEY_GROUP = "grp";
	public static final String KEY_ADDR = "addr";
	public static final String KEY_ADDR_DESC = "addr_desc";
	public static final String KEY_NAME = "name";
	public static final String KEY_CREATED = "created";

	private static final String[] ALL_COLUMNS = { KEY_ID, KEY_GROUP, KEY_ADDR, KEY_ADDR_DESC,
			KEY_NAME, KEY_CREATED };

	/**
	 * _id uses AUTOINCREMENT, so a deleted row's id is never reused. created holds epoch
	 * milliseconds.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
			+ KEY_ID + " integer primary key autoincrement, "
			+ KEY_GROUP + " text, "
			+ KEY_ADDR + " text, "
			+ KEY_ADDR_DESC + " text, "
			+ KEY_NAME + " text, "
			+ KEY_CREATED + " integer);";

	private final Context mCtx;
	private DbHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public UserLocDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	public UserLocDBAdapter open() throws SQLException {
		// The helper survives close, so a later open reuses it.
		if (mDbHelper == null)
			mDbHelper = new DbHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// mDb still refers to the closed database afterwards, so open must run again before any
		// other call.
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert failed.
	 */
	public long insertItem(String addr, String addrDesc, String name, String group) {
		ContentValues v = new ContentValues();
		v.put(KEY_GROUP, group);
		v.put(KEY_ADDR, addr);
		v.put(KEY_ADDR_DESC, addrDesc);
		v.put(KEY_NAME, name);
		// The creation time is set here, not by the caller.
		v.put(KEY_CREATED, System.currentTimeMillis());
		return mDb.insert(DATABASE_TABLE, null, v);
	}

	public boolean removeItem(long rowId) {
		// Returns false when no row has that id.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/** All rows in insertion order. */
	public Cursor getAllUserLocItemsCursor() {
		// The caller owns the cursor and must close it.
		return mDb.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null, KEY_ID);
	}

	/**
	 * The row under the cursor, with its _id and creation time.
	 */
	public static UserLocItem getUserLocItem(Cursor c) {
		// Reads the current row without moving the cursor. A missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException.
		UserLocItem item = new UserLocItem(
				c.getString(c.getColumnIndexOrThrow(KEY_ADDR)),
				c.getString(c.getColumnIndexOrThrow(KEY_ADDR_DESC)),
				c.getString(c.getColumnIndexOrThrow(KEY_NAME)),
				c.getString(c.getColumnIndexOrThrow(KEY_GROUP)));
		item._id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
		item.mCreated = new Date(c.getLong(c.getColumnIndexOrThrow(KEY_CREATED)));
		return item;
	}
}
