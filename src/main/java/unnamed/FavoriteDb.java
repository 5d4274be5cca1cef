/*
 * Stores favourites in a local SQLite table, one row per place, with the Address serialised to
 * JSON by Gson. open must run before insert or getAll, since both use the database it opens; close
 * releases it through the helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;

import java.util.ArrayList;

/** The favourite places kept on the phone: a name and an address each, in the order added. */
public class FavoriteDb {
	private static final Gson GSON = new Gson();
	private final Helper helper;
	private SQLiteDatabase db;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Database version 1; onCreate makes the table the first time the file is opened.
			super(context, "favorite.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public FavoriteDb(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public void insert(String name, Address address) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		// The Address becomes a JSON string, and getAll turns it back into an Address with Gson.
		v.put("address", GSON.toJson(address));
		db.insert("favorite", null, v);
	}

	public ArrayList<FavoriteBean> getAll() {
		ArrayList<FavoriteBean> l = new ArrayList<FavoriteBean>();
		// Rows are ordered by the auto-increment id, so they come back in insertion order.
		Cursor c = db.query("favorite", new String[] { "_id", "name", "address" }, null, null, null, null, "_id");
		try {
			while (c.moveToNext())
				l.add(new FavoriteBean(c.getString(0), c.getString(1), GSON.fromJson(c.getString(2), Address.class)));
		} finally {
			// Closing in finally frees the cursor even when a row fails to parse.
			c.close();
		}
		return l;
	}
}
