/*
 * Stores one row per dispatched car in a SQLite table through SQLiteOpenHelper. open creates the
 * helper once and caches the writable database in mDb, which every instance method then uses. Rows
 * go in through ContentValues keyed by the KEY_ constants and come out through cursors, which the
 * static getHistoryItem turns into HistoryItem objects. A row is written in two steps: insertItem
 * fills the dispatch fields with placeholders for the trip fields, and updateItem or cancelItem
 * change it later.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.GetTaxi.Data.HistoryItem;

import java.util.Date;

/**
 * Local dispatch history (one row per dispatched car), database "history.db".
 * Columns follow Data/HistoryItem. open() must be called before use; Main reopens it through
 * evtTmcViewReopenHistoryDb.
 */
public class HistoryDBAdapter {
	private static final String DATABASE_NAME = "history.db";
	private static final String DATABASE_TABLE = "history";
	/**
	 * Raising this runs onUpgrade, which drops the table, so all stored history is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String KEY_ID = "_id";
	public static final String KEY_WORK_ID = "work_id";
	public static final String KEY_GROUP = "grp";
	public static final String KEY_MEM_ID = "mem_id";
	public static final String KEY_ADDR = "addr";
	public static final String KEY_ADDR_DESC = "addr_desc";
	public static final String KEY_CAR_GROUP = "car_group";
	public static final String KEY_CAR_NO = "car_no";
	public static final String KEY_CAR_DELAY = "car_delay";
	public static final String KEY_FLAG = "flag";
	public static final String KEY_CREATED = "created";
	public static final String KEY_ARRIVAL_ADDR = "arrival_addr";
	public static final String KEY_COST = "cost";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_CONDITION = "condition";

	/**
	 * getHistoryItem(Cursor) looks columns up by name, so this order only fixes the cursor layout.
	 */
	private static final String[] ALL_COLUMNS = { KEY_ID, KEY_WORK_ID, KEY_GROUP, KEY_MEM_ID,
			KEY_ADDR, KEY_ADDR_DESC, KEY_CAR_GROUP, KEY_CAR_NO, KEY_CAR_DELAY, KEY_FLAG,
			KEY_CREATED, KEY_ARRIVAL_ADDR, KEY_COST, KEY_MEMO, KEY_CONDITION };

	/**
	 * _id uses AUTOINCREMENT, so ids of deleted rows are never handed out again. created holds
	 * epoch milliseconds.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
			+ KEY_ID + " integer primary key autoincrement, "
			+ KEY_WORK_ID + " text, "
			+ KEY_GROUP + " text, "
			+ KEY_MEM_ID + " text, "
			+ KEY_ADDR + " text, "
			+ KEY_ADDR_DESC + " text, "
			+ KEY_CAR_GROUP + " text, "
			+ KEY_CAR_NO + " text, "
			+ KEY_CAR_DELAY + " integer, "
			+ KEY_FLAG + " integer, "
			+ KEY_CREATED + " integer, "
			+ KEY_ARRIVAL_ADDR + " text, "
			+ KEY_COST + " integer, "
			+ KEY_MEMO + " text, "
			+ KEY_CONDITION + " text);";

	private final Context mCtx;
	private DbHelper mDbHelper;
	/**
	 * Null until open; every query and write goes through it.
	 */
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

	public HistoryDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	public HistoryDBAdapter open() throws SQLException {
		// The helper is kept across close and open, so reopening reuses it.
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
	 * A new row: flag 0, cost -1 (unset), empty arrival address and memo, created now.
	 */
	public long insertItem(String workId, String group, String memId, String addr,
			String addrDesc, String carGroup, String carNo, int carDelay, String condition) {
		ContentValues v = new ContentValues();
		v.put(KEY_WORK_ID, workId);
		v.put(KEY_GROUP, group);
		v.put(KEY_MEM_ID, memId);
		v.put(KEY_ADDR, addr);
		v.put(KEY_ADDR_DESC, addrDesc);
		v.put(KEY_CAR_GROUP, carGroup);
		v.put(KEY_CAR_NO, carNo);
		v.put(KEY_CAR_DELAY, carDelay);
		v.put(KEY_FLAG, 0);
		v.put(KEY_CREATED, System.currentTimeMillis());
		v.put(KEY_ARRIVAL_ADDR, "");
		v.put(KEY_COST, -1);
		v.put(KEY_MEMO, "");
		v.put(KEY_CONDITION, condition);
		// Returns the new _id, or -1 when SQLiteDatabase.insert fails.
		return mDb.insert(DATABASE_TABLE, null, v);
	}

	/**
	 * Marks the rows of a work id as cancelled (HistoryItem.JOB_CANCELLED).
	 */
	public boolean cancelItem(String workId) {
		if (workId == null)
			return false;
		ContentValues v = new ContentValues();
		v.put(KEY_FLAG, HistoryItem.JOB_CANCELLED);
		// Every row with that work id is changed. An unknown work id updates nothing and returns
		// false.
		return mDb.update(DATABASE_TABLE, v, KEY_WORK_ID + "=?", new String[] { workId }) > 0;
	}

	public boolean removeItem(long rowId) {
		// Returns false when no row has that id.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Writes only the trip fields filled in after the ride; the dispatch fields and the flag stay
	 * as inserted.
	 */
	public boolean updateItem(long rowId, String arrivalAddr, int cost, String memo) {
		ContentValues v = new ContentValues();
		v.put(KEY_ARRIVAL_ADDR, arrivalAddr);
		v.put(KEY_COST, cost);
		v.put(KEY_MEMO, memo);
		return mDb.update(DATABASE_TABLE, v, KEY_ID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	/** All rows in insertion order. */
	public Cursor getAllHistoryItemsCursor() {
		// The caller owns the cursor and must close it.
		return mDb.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null, KEY_ID);
	}

	/** All rows, oldest first by creation time. */
	public Cursor getAllHistoryItemsCursorOrderByWhen() {
		// Rows with the same creation millisecond fall back to _id order, which is insertion
		// order.
		return mDb.query(DATABASE_TABLE, ALL_COLUMNS, null, null, null, null,
				KEY_CREATED + ", " + KEY_ID);
	}

	/**
	 * The newest row of a work id, or null when there is none.
	 */
	public HistoryItem getHistoryItem(String workId) {
		if (workId == null)
			return null;
		HistoryItem item = null;
		// Sorted newest first because a work id can have several rows, so moveToFirst picks the
		// highest _id.
		Cursor c = mDb.query(DATABASE_TABLE, ALL_COLUMNS, KEY_WORK_ID + "=?",
				new String[] { workId }, null, null, KEY_ID + " desc");
		if (c.moveToFirst())
			item = getHistoryItem(c);
		// The cursor is closed here because only the built item leaves the method.
		c.close();
		return item;
	}

	/**
	 * The row under the cursor; the cursor must hold the columns of the queries above.
	 */
	public static HistoryItem getHistoryItem(Cursor c) {
		// Reads the cursor's current row without moving it. getColumnIndexOrThrow throws
		// IllegalArgumentException when a column is missing from the cursor.
		HistoryItem item = new HistoryItem(
				c.getString(c.getColumnIndexOrThrow(KEY_WORK_ID)),
				c.getString(c.getColumnIndexOrThrow(KEY_GROUP)),
				c.getString(c.getColumnIndexOrThrow(KEY_MEM_ID)),
				c.getString(c.getColumnIndexOrThrow(KEY_ADDR)),
				c.getString(c.getColumnIndexOrThrow(KEY_ADDR_DESC)),
				c.getString(c.getColumnIndexOrThrow(KEY_CAR_GROUP)),
				c.getString(c.getColumnIndexOrThrow(KEY_CAR_NO)),
				c.getInt(c.getColumnIndexOrThrow(KEY_CAR_DELAY)),
				c.getInt(c.getColumnIndexOrThrow(KEY_FLAG)),
				c.getString(c.getColumnIndexOrThrow(KEY_CONDITION)));
		item._id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
		// created is stored as epoch milliseconds and turned back into a Date.
		item.mCreated = new Date(c.getLong(c.getColumnIndexOrThrow(KEY_CREATED)));
		item.mArrivalAddr = c.getString(c.getColumnIndexOrThrow(KEY_ARRIVAL_ADDR));
		item.mCost = c.getInt(c.getColumnIndexOrThrow(KEY_COST));
		item.mMemo = c.getString(c.getColumnIndexOrThrow(KEY_MEMO));
		return item;
	}
}
