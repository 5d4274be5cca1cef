/*
 * Keeps the app's payment and ride-tracking records in one local SQLite file, with a single class
 * wrapping eight tables: saved cards, basic fare records, coupon records, a work-ID-to-pay-method
 * map, ride work states, main-page entries, page routing and card trade records. A caller
 * constructs it, calls open() to fill the shared db handle, runs the insert, query, update and
 * delete methods, and then calls close(). Every data method wraps its work in a catch of Exception
 * and, on any failure, returns the default it started with: false, an empty list, a fresh bean or
 * null. The fare, coupon and card-trade records are tied together only by equal HistoryWorkID
 * text, which the join queries match on.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.GetTaxi.bean.MainPageBean;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.bean.PayBasicBean;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.bean.PayCardRecBean;
import com.obtetec.GetTaxi.bean.PayCouponBean;
import com.obtetec.GetTaxi.bean.RidecepBean;
import com.obtetec.GetTaxi.bean.WorkIdBean;

import java.util.ArrayList;

public class PayDB {

	/**
	 * Created anew by every open() call; it stays null until then, so close() needs a prior
	 * open().
	 */
	private DatabaseHelper dbHelper; 
	/**
	 * Writable handle shared by every data method. While it is null or closed, each method throws
	 * inside its try block, catches the error and returns its default.
	 */
	private SQLiteDatabase db;
	private Context mCtx = null;

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
	 * next open() run onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "Pay.db";

	private static final String DATABASE_CREDITCARD_TABLE = "CreditCard";
	private static final String DATABASE_BASICREC_TABLE = "BasicRec";
	private static final String DATABASE_COUPONREC_TABLE = "CouponRec";	
	/**
	 * Table holding HistoryRowID, HistoryWorkID and PayMethod rows, read back by
	 * getWorkIdBeanByWorkId and getWorkIdBeanByRowId.
	 */
	private static final String DATABASE_WORKIDLIST_TABLE = "Payway";
	private static final String DATABASE_WORKSTATE_TABLE = "WorkState";	
	private static final String DATABASE_MAINPAGE_TABLE = "MainPage";	
	private static final String DATABASE_PAGEMGR_TABLE = "PageMgr";	
	private static final String DATABASE_CREDITCARD_RECORD_TABLE = "CreditCardRec";	
	
	
	/**
	 * Each CREATE uses "if not exists", so running it against a file that already has the table
	 * does nothing. onUpgrade relies on this for CreditCard and CreditCardRec, the two tables it
	 * does not drop, which keeps their rows.
	 */
	private static final String DATABASE_CREDITCARD_CREATE =
		"create table if not exists " + DATABASE_CREDITCARD_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,CardType TEXT  " +		
		" ,CardNum TEXT "+
		" ,CardLimitDate TEXT  " +
		" ,CardAuthNum TEXT" +
		",EncodeNum TEXT" +
		" );";
	
	/**
	 * One fare record per ride. HistoryWorkID is the text the join queries match against CouponRec
	 * and CreditCardRec. PayMethodUI and CouponAllow are the only INTEGER columns and are read
	 * back with getInt.
	 */
	private static final String DATABASE_BASICREC_CREATE =
		"create table if not exists " + DATABASE_BASICREC_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,CarLicenseNum TEXT  " +		
		" ,TakeTaxiDate TEXT  " +
		" ,CarGroup TEXT  " +
		" ,CarNo TEXT " +
		" ,Fare TEXT " +
		" ,Memo TEXT " +
		" ,FailedReason TEXT " +
		" ,HistoryRowID TEXT" +
		",HistoryWorkID TEXT" +
		",Business TEXT" +
		",PayMethod TEXT" +
		",PayMethodUI INTEGER" +
		",CouponAllow INTEGER" +
		" );";
	
	/**
	 * Coupon records linked to a ride through HistoryWorkID; amount, dates and IsUsed are all
	 * stored as text.
	 */
	private static final String DATABASE_COUPONREC_CREATE =
		"create table if not exists " + DATABASE_COUPONREC_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,Coupon TEXT  " +		
		" ,Amt TEXT  " +
		" ,Edate TEXT  " +
		" ,IsUsed TEXT  " +
		" ,UsedDate TEXT  " +
		" ,MobilePhone TEXT" +
		",HistoryRowID TEXT" +
		",HistoryWorkID TEXT" +
		" );";	
	
	private static final String DATABASE_WORKIDLIST_CREATE =
		"create table if not exists " + DATABASE_WORKIDLIST_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,HistoryRowID TEXT" +
		",HistoryWorkID TEXT" +
		",PayMethod TEXT" +
		" );";
	
	/**
	 * Ride state rows keyed by WorkID, not by _id. _When and _Reservewhen are declared LONG, which
	 * SQLite gives numeric affinity, and are read with getLong. CommentState and IsReserve hold
	 * "Y" or "N" as written by insertWorkState.
	 */
	private static final String DATABASE_WORKSTATE_CREATE =
		"create table if not exists " + DATABASE_WORKSTATE_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,WorkID TEXT" +
		",DispatchState TEXT" +
		",HurryState TEXT" +
		",PayState TEXT" +
		",_When LONG " +
		",CommentState TEXT " +
		",IsReserve TEXT " +
		",_Reservewhen LONG " +
		" );";	
	
	/**
	 * Has no _id or primary key, so nothing stops two rows with the same Id. insertMainPage only
	 * adds rows, and deleteMainPage is the only way to clear them.
	 */
	private static final String DATABASE_MAINPAGE_CREATE =
		"create table if not exists " + DATABASE_MAINPAGE_TABLE +
		" (  Id TEXT " +
		",Type TEXT" +
		",Img TEXT" +
		",link TEXT" +
		",Alink TEXT" +
		",Astore TEXT" +
		",OpenWindows TEXT" +		
		",Phone TEXT " +
		",Gps TEXT " +		
		" );";	
	
	/**
	 * Routing rows looked up by Target. Target has no uniqueness constraint, so repeated inserts
	 * stack rows for the same target.
	 */
	private static final String DATABASE_PAGEMGR_CREATE =
		"create table if not exists " + DATABASE_PAGEMGR_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,Target TEXT " +		
		" ,Page1 TEXT " +
		" ,Page2 TEXT " +
		" ,Page3 TEXT " +
		" ,Page4 TEXT " +
		" ,Desc TEXT   " +
		" );";
	
	
	/**
	 * Card trade rows. insertCardRec creates them with blank TradeDate, CarLicenseNum, TradeState
	 * and Amt, and updateCardRecWhere fills those in by HistoryWorkID.
	 */
	private static final String DATABASE_CREDITCARD_REC_CREATE =
		"create table if not exists " + DATABASE_CREDITCARD_RECORD_TABLE +
		" (  _id integer primary key autoincrement" +
		" ,HistoryRowID TEXT " +		
		" ,HistoryWorkID TEXT " +
		" ,TradeDate TEXT " +
		" ,CarNo TEXT " +
		" ,CarLicenseNum TEXT " +
		" ,TradeState TEXT " +		
		" ,Amt TEXT " +
		" ,CardNum TEXT  " +		
		" );";	
	

	//建構子
	public PayDB(Context ctx) {
		// Only keeps the context. No file is touched until open().
		this.mCtx = ctx;
	}

	//自訂dbHelper類別，繼承SQLiteOpenHelper。	
	private class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Passes the fixed file name and version with a null cursor factory, so the default cursor
		 * is used. SQLiteOpenHelper decides on the first getWritableDatabase whether to call
		 * onCreate or onUpgrade.
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when Pay.db does not yet exist and creates all eight tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREDITCARD_CREATE);	
			db.execSQL(DATABASE_BASICREC_CREATE);	
			db.execSQL(DATABASE_COUPONREC_CREATE);	
			db.execSQL(DATABASE_WORKIDLIST_CREATE);	
			db.execSQL(DATABASE_WORKSTATE_CREATE);	
			db.execSQL(DATABASE_MAINPAGE_CREATE);	
			db.execSQL(DATABASE_PAGEMGR_CREATE);	
			db.execSQL(DATABASE_CREDITCARD_REC_CREATE);	
		}

		/**
		 * Ignores oldVersion and newVersion, so every upgrade does the same thing. It drops six
		 * tables, losing their rows, then reruns all eight CREATE statements. For example, an
		 * upgrade from 2 to 3 empties BasicRec and WorkState but keeps the saved cards and card
		 * trade rows.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL(" drop table if exists "+ DATABASE_BASICREC_TABLE);
			db.execSQL(" drop table if exists "+ DATABASE_COUPONREC_TABLE);
			db.execSQL(" drop table if exists "+ DATABASE_WORKIDLIST_TABLE);
			db.execSQL(" drop table if exists "+ DATABASE_WORKSTATE_TABLE);
			db.execSQL(" drop table if exists "+ DATABASE_MAINPAGE_TABLE);
			db.execSQL(" drop table if exists "+ DATABASE_PAGEMGR_TABLE);		
			
			
			db.execSQL(DATABASE_CREDITCARD_CREATE);
			db.execSQL(DATABASE_BASICREC_CREATE);	
			db.execSQL(DATABASE_COUPONREC_CREATE);	
			db.execSQL(DATABASE_WORKIDLIST_CREATE);	
			db.execSQL(DATABASE_WORKSTATE_CREATE);	
			db.execSQL(DATABASE_MAINPAGE_CREATE);	
			db.execSQL(DATABASE_PAGEMGR_CREATE);	
			db.execSQL(DATABASE_CREDITCARD_REC_CREATE);				

		}
	}    
	//打開資料庫。
	public synchronized PayDB open() throws SQLException {
		// Each call builds a fresh helper and replaces the previous reference. getWritableDatabase
		// may create or upgrade the file here, and throws SQLException if it cannot open it.
		// Returning this lets callers chain new PayDB(ctx).open().
		dbHelper = new DatabaseHelper(mCtx);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	//關閉資料庫。
	public void close() {
		// Closing the helper closes the handle it gave out. The db field still points to it, so
		// later data calls fail inside their try blocks and return defaults.
		dbHelper.close();
	}    

	// ADO:信用卡
	public ArrayList<PayCardBean> getCreditCardList() {
		// Reads every saved card into a new bean per row. The indexes 0 to 5 below follow the
		// order of the projection array, so both must change together. An empty table or a failed
		// query gives an empty list.
		ArrayList<PayCardBean> creditCards = new ArrayList<PayCardBean>();	

		
		try {	
			Cursor cur = db.query(DATABASE_CREDITCARD_TABLE,
					new String[] { 						
							"_id",
							"CardType",
							"CardNum",
							"CardLimitDate",
							"CardAuthNum",	
							"EncodeNum",
					}, null, null, null, null,
					null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					PayCardBean temp = new PayCardBean();
					
					temp.setId(cur.getString(0));
					temp.setCardType(cur.getString(1));	
					temp.setCardNum(cur.getString(2));	
					temp.setCardLimitDate(cur.getString(3));
					temp.setCardAuthNum(cur.getString(4));
					temp.setEncodeNum(cur.getString(5));
					creditCards.add(temp);
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return creditCards;
	}
	
	public PayCardBean getCreditCard(String _id) {
		// Always returns a non-null bean. When no row has this _id, the bean's fields are simply
		// never set. _id is the primary key, so at most one row matches and the loop runs at most
		// once.
		PayCardBean card = new PayCardBean();
		try {	
			// No ORDER BY, so rows come back in whatever order SQLite scans them.
			Cursor cur = db.query(DATABASE_CREDITCARD_TABLE,
					new String[] { 						
							"_id",
							"CardType",
							"CardNum",
							"CardLimitDate",
							"CardAuthNum",
							"EncodeNum",
					}, " _id = ?", new String[] { _id }, null, null,
					null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					card.setId(cur.getString(0));
					card.setCardType(cur.getString(1));	
					card.setCardNum(cur.getString(2));	
					card.setCardLimitDate(cur.getString(3));
					card.setCardAuthNum(cur.getString(4));
					card.setEncodeNum(cur.getString(5));				
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return card;
	}	
	
	/**
	 * Returns true once db.insert returns, and false if anything in the block throws, such as a
	 * null bean reference. Each call adds a new row with a new _id, even for a card number already
	 * stored.
	 */
	public boolean insertCreditCard(PayCardBean payCreditCardBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("CardType", payCreditCardBean.getCardType());
			initValues.put("CardNum",  payCreditCardBean.getCardNum());
			initValues.put("CardLimitDate", payCreditCardBean.getCardLimitDate());
			initValues.put("CardAuthNum", payCreditCardBean.getCardAuthNum());
			initValues.put("EncodeNum", payCreditCardBean.getEncodeNum());
			db.insert(DATABASE_CREDITCARD_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}	
	
	public void deleteCreditCardWhere(String id) {
		try {
			// The id is bound as an argument; an id that matches no row deletes nothing.
			db.delete(DATABASE_CREDITCARD_TABLE, " _id=?  ",  new String[] { id });
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	public void deleteCreditCard() {
		try {
			// A null where clause deletes every saved card.
			db.delete(DATABASE_CREDITCARD_TABLE, null, null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	/**
	 * Overwrites all five card columns of the row with this _id. A getter returning null stores
	 * NULL in that column.
	 */
	public void updateCreditCardWhere(String id,PayCardBean payCreditCardBean) {
		try {
			ContentValues args = new ContentValues();
			args.put("CardType", payCreditCardBean.getCardType());
			args.put("CardNum", payCreditCardBean.getCardNum());
			args.put("CardLimitDate", payCreditCardBean.getCardLimitDate());
			args.put("CardAuthNum", payCreditCardBean.getCardAuthNum());
			args.put("EncodeNum", payCreditCardBean.getEncodeNum());
			db.update(DATABASE_CREDITCARD_TABLE, args, " _id=?",
					new String[] { id });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}		
	
	public WorkIdBean getWorkIdBeanByWorkId(String historyWorkID) {
		// Always returns a bean. insertWorkIdList never checks for duplicates, so several rows can
		// share a HistoryWorkID; the loop overwrites the bean each time and the last row read
		// wins.
		WorkIdBean result = new WorkIdBean();	

		try {	
			
			Cursor cur = db.query(DATABASE_WORKIDLIST_TABLE,
					new String[] { 						
							"_id",
							"HistoryRowID",
							"HistoryWorkID",
							"PayMethod",
					}, " HistoryWorkID = ?", new String[] { historyWorkID }, null, null,null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					result.setId(cur.getString(0));
					result.setHistoryRowId(cur.getString(1));
					result.setHistoryWorkID(cur.getString(2));
					result.setPayMethod(cur.getString(3));					
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}	
		
		return result;
		
	}
	
	public WorkIdBean getWorkIdBeanByRowId(String historyRowID) {
		// Same lookup as getWorkIdBeanByWorkId, but matched on HistoryRowID. An unmatched id
		// yields a bean with unset fields.
		WorkIdBean result = new WorkIdBean();	

		try {	
			
			Cursor cur = db.query(DATABASE_WORKIDLIST_TABLE,
					new String[] { 						
							"_id",
							"HistoryRowID",
							"HistoryWorkID",
							"PayMethod",
					}, " HistoryRowID = ?", new String[] { historyRowID }, null, null,null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					result.setId(cur.getString(0));
					result.setHistoryRowId(cur.getString(1));
					result.setHistoryWorkID(cur.getString(2));
					result.setPayMethod(cur.getString(3));					
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}	
		
		return result;
		
	}
	
	/**
	 * Adds a row on every call. The table has no uniqueness on HistoryRowID or HistoryWorkID.
	 */
	public boolean insertWorkIdList(WorkIdBean workIdBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("HistoryRowID", workIdBean.getHistoryRowId());
			initValues.put("HistoryWorkID",  workIdBean.getHistoryWorkID());
			initValues.put("PayMethod", workIdBean.getPayMethod());
			db.insert(DATABASE_WORKIDLIST_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}		
	
	
	/**
	 * Copies the bean's thirteen fields into one BasicRec row. Calling it twice for one
	 * HistoryWorkID leaves two rows, and each of them then takes part in the joins below.
	 */
	public boolean insertBasicRec(PayBasicBean payBasicBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("CarLicenseNum", payBasicBean.getCarLicenseNum());
			initValues.put("TakeTaxiDate",  payBasicBean.getTakeTaxiDate());
			initValues.put("CarGroup",      payBasicBean.getCarGroup());
			initValues.put("CarNo",         payBasicBean.getCarNo());
			initValues.put("Fare",          payBasicBean.getFare());
			initValues.put("Memo",          payBasicBean.getMemo());
			initValues.put("FailedReason",  payBasicBean.getFailedReason());
			initValues.put("HistoryRowID",  payBasicBean.getHistoryRowID());
			initValues.put("HistoryWorkID", payBasicBean.getHistoryWorkID());	
			initValues.put("Business",      payBasicBean.getBusiness());	
			initValues.put("PayMethod",      payBasicBean.getPayMethod());	
			initValues.put("PayMethodUI",      payBasicBean.getPayMethodUI());	
			initValues.put("CouponAllow",      payBasicBean.getCouponAllow());	
			db.insert(DATABASE_BASICREC_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}	
	
	
	/**
	 * Adds one coupon row tied to HistoryRowID and HistoryWorkID. Duplicates for the same ride are
	 * kept.
	 */
	public boolean insertCouponRec(PayCouponBean payCouponBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("Coupon", payCouponBean.getCoupon());
			initValues.put("Amt",    payCouponBean.getAmt());
			initValues.put("Edate",      payCouponBean.getEdate());
			initValues.put("IsUsed",      payCouponBean.getIsUsed());
			initValues.put("UsedDate",          payCouponBean.getUsedDate());
			initValues.put("MobilePhone",          payCouponBean.getMobilePhone());
			initValues.put("HistoryRowID",  payCouponBean.getHistoryRowID());
			initValues.put("HistoryWorkID", payCouponBean.getHistoryWorkID());			
			db.insert(DATABASE_COUPONREC_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}		
	
	/**
	 * Accepts several HistoryWorkIDs in one comma-separated string and returns one bean per
	 * matching BasicRec row. An input that splits to nothing, such as ",", gives an empty IN
	 * clause, which SQLite rejects; the error is caught and the list comes back empty.
	 */
	public ArrayList<PayBasicBean> getPayResultByBasicList(String HistoryWorkIDs) {
		
		ArrayList<PayBasicBean> PayBasicBeanList = new ArrayList<PayBasicBean>();		
		
		try {	

			// A null string makes split throw a NullPointerException, which the catch turns into
			// an empty list.
			String[] idArgs = splitIdList(HistoryWorkIDs);
			// Builds one placeholder per id so the IN clause and the bound arguments line up. For
			// example, "'A1', 'B2'" becomes args {"A1","B2"} and the selection "HistoryWorkID in
			// (?,?)".
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < idArgs.length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}

			Cursor cur = db.query(DATABASE_BASICREC_TABLE,
					new String[] { 						
							"_id",
							"CarLicenseNum",
							"TakeTaxiDate",
							"CarGroup",
							"CarNo",
							"Fare",	
							"Memo",
							"FailedReason",
							"HistoryRowID",
							"HistoryWorkID",
							"Business",
							"PayMethod",
							"PayMethodUI",
							"CouponAllow",
					}, " HistoryWorkID in (" + placeholders + ")  ", idArgs, null,
					null, null);
			
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					PayBasicBean payBasicBean = new PayBasicBean();
					
					payBasicBean.setId(cur.getString(0));
					payBasicBean.setCarLicenseNum(cur.getString(1));	
					payBasicBean.setTakeTaxiDate(cur.getString(2));	
					payBasicBean.setCarGroup(cur.getString(3));
					payBasicBean.setCarNo(cur.getString(4));
					payBasicBean.setFare(cur.getString(5));
					payBasicBean.setMemo(cur.getString(6));
					payBasicBean.setFailedReason(cur.getString(7));
					payBasicBean.setHistoryRowID(cur.getString(8));
					payBasicBean.setHistoryWorkID(cur.getString(9));
					payBasicBean.setBusiness(cur.getString(10));
					payBasicBean.setPayMethod(cur.getString(11));		
					// Columns 12 and 13 are the INTEGER columns, so they are read with getInt
					// instead of getString.
					payBasicBean.setPayMethodUI(cur.getInt(12));
					payBasicBean.setCouponAllow(cur.getInt(13));
					
					PayBasicBeanList.add(payBasicBean);
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return PayBasicBeanList;
	}
	
	/**
	 * Splits on commas, trims each piece, and strips one pair of surrounding single quotes when
	 * the piece is at least two characters long. For example, " 'X9' ,Y7" gives {"X9","Y7"}, while
	 * a lone "'" is kept as is. String.split drops trailing empty pieces, so "A,B," gives
	 * {"A","B"}, but the empty string gives {""}.
	 */
	private static String[] splitIdList(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1);
			}
			parts[i] = p;
		}
		return parts;
	}
	
	/**
	 * Unlike the list version, this returns null when no row matches or the query fails. If
	 * several rows match, a new bean is built for each one and the last is returned.
	 */
	public PayBasicBean  getPayResultByBasic(String HistoryWorkID) {

		PayBasicBean payBasicBean = null;
		try {	

			Cursor cur = db.query(DATABASE_BASICREC_TABLE,
					new String[] { 						
							"_id",
							"CarLicenseNum",
							"TakeTaxiDate",
							"CarGroup",
							"CarNo",
							"Fare",	
							"Memo",
							"FailedReason",
							"HistoryRowID",
							"HistoryWorkID",
							"Business",
							"PayMethod",
							"PayMethodUI",
							"CouponAllow",
					}, " HistoryWorkID =?", new String[] { HistoryWorkID }, null,
					null, null);
			
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					payBasicBean = new PayBasicBean();
					
					payBasicBean.setId(cur.getString(0));
					payBasicBean.setCarLicenseNum(cur.getString(1));	
					payBasicBean.setTakeTaxiDate(cur.getString(2));	
					payBasicBean.setCarGroup(cur.getString(3));
					payBasicBean.setCarNo(cur.getString(4));
					payBasicBean.setFare(cur.getString(5));
					payBasicBean.setMemo(cur.getString(6));
					payBasicBean.setFailedReason(cur.getString(7));
					payBasicBean.setHistoryRowID(cur.getString(8));
					payBasicBean.setHistoryWorkID(cur.getString(9));
					payBasicBean.setBusiness(cur.getString(10));
					payBasicBean.setPayMethod(cur.getString(11));		
					payBasicBean.setPayMethodUI(cur.getInt(12));
					payBasicBean.setCouponAllow(cur.getInt(13));
					
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return payBasicBean;
	}	
	
	
	
	
	public PayCouponBean getPayRecByCoupon(String workId) {
		// Inner join of BasicRec and CouponRec on HistoryWorkID, filtered to one id. The join
		// yields one row per pair, so 2 basic rows and 3 coupon rows for the same id give 6 rows,
		// and the bean from the last row is returned. With no pair, the bean from this first line
		// comes back with unset fields.
		PayCouponBean result = new PayCouponBean();	

		try {	

			Cursor cur = db.rawQuery("SELECT"
					+" a._id,a.CarLicenseNum,a.TakeTaxiDate,a.CarGroup,a.CarNo,a.Fare,a.Memo,a.FailedReason,a.HistoryRowID,a.HistoryWorkID,"
					+"b.Coupon,b.Amt,b.Edate,b.IsUsed,b.UsedDate,b.MobilePhone,b.HistoryRowID,b.HistoryWorkID,a.Business,a.PayMethod ,a.PayMethodUI ,a.CouponAllow"
					+" FROM  BasicRec a , CouponRec b"
					+" WHERE  a.HistoryWorkID = b.HistoryWorkID"
					+" and a.HistoryWorkID = ?" , new String[] { workId });

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					result = new PayCouponBean();	
					result.setId(cur.getString(0));
					result.setCarLicenseNum(cur.getString(1));	
					result.setTakeTaxiDate(cur.getString(2));			
					result.setCarGroup(cur.getString(3));
					result.setCarNo(cur.getString(4));
					result.setFare(cur.getString(5));
					result.setMemo(cur.getString(6));
					result.setFailedReason(cur.getString(7));
					result.setHistoryRowID(cur.getString(8));
					result.setHistoryWorkID(cur.getString(9));
					result.setCoupon(cur.getString(10));			
					result.setAmt(cur.getString(11));			
					result.setEdate(cur.getString(12));	
					result.setIsUsed(cur.getString(13));	
					result.setUsedDate(cur.getString(14));	
					result.setMobilePhone(cur.getString(15));	
					// Columns 16 and 17 come from CouponRec and overwrite the BasicRec values set
					// from 8 and 9. The WorkIDs are equal by the join, but a differing
					// HistoryRowID ends up as the coupon's.
					result.setHistoryRowID(cur.getString(16));	
					result.setHistoryWorkID(cur.getString(17));					
					// Indexes 18 to 21 are BasicRec columns that the SELECT lists after the coupon
					// columns.
					result.setBusiness(cur.getString(18));
					result.setPayMethod(cur.getString(19));
					result.setPayMethodUI(cur.getInt(20));
					result.setCouponAllow(cur.getInt(21));
				}
		
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return result;
	}
	
	/**
	 * CommentState always starts as "N", and the boolean reserve flag is stored as "Y" or "N".
	 * These are the literals that getRidecepAndNotWrite and the getWorkIdList readers compare
	 * against.
	 */
	public boolean insertWorkState(RidecepBean bean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("WorkID", bean.getWorkId());
			initValues.put("DispatchState",  bean.getDispatchState());
			initValues.put("HurryState", bean.getHurryState());
			initValues.put("PayState", bean.getPayState());
			initValues.put("_When", bean.getWhen());
			initValues.put("CommentState", "N");
			initValues.put("IsReserve", bean.isReserve() ? "Y" : "N");
			initValues.put("_Reservewhen", bean.getReserveWhen());			
			db.insert(DATABASE_WORKSTATE_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}	
	
	/**
	 * Despite its name, rowid is matched against the WorkID column, not _id. Every row with that
	 * WorkID gets the new DispatchState.
	 */
	public void updateWorkStateWhere(String rowid, String State) {
		try {
			ContentValues args = new ContentValues();
			args.put("DispatchState", State);
			db.update(DATABASE_WORKSTATE_TABLE, args, " WorkID=?",
					new String[] { rowid });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}
	
	/**
	 * Changes only PayState, on every row whose WorkID equals rowid.
	 */
	public void updatePayStateWhere(String rowid, String payState) {
		try {
			ContentValues args = new ContentValues();
			args.put("PayState", payState);
			db.update(DATABASE_WORKSTATE_TABLE, args, " WorkID=?",
					new String[] { rowid });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	/**
	 * Sets DispatchState and CommentState together in one update for every row with this WorkID.
	 */
	public void updateWorkStateAndCommentStateWhere(String rowid, String State,String CommentState) {
		try {
			ContentValues args = new ContentValues();
			args.put("DispatchState", State);
			args.put("CommentState", CommentState);
			db.update(DATABASE_WORKSTATE_TABLE, args, " WorkID=?",
					new String[] { rowid });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}
	
	/**
	 * Changes only CommentState, on every row with this WorkID.
	 */
	public void updateCommentStateWhere(String rowid,String CommentState) {
		try {
			ContentValues args = new ContentValues();
			args.put("CommentState", CommentState);
			db.update(DATABASE_WORKSTATE_TABLE, args, " WorkID=?",
					new String[] { rowid });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}
	
	
	/**
	 * With no where clause, this marks every WorkState row as commented. getRidecepAndNotWrite
	 * then finds nothing until a row is inserted, which starts at "N", or is reset through
	 * updateCommentStateWhere.
	 */
	public void updateCommentState() {
		try {
			ContentValues args = new ContentValues();
			args.put("CommentState", "Y");
			db.update(DATABASE_WORKSTATE_TABLE, args, null,
					null);

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	/**
	 * Sets every row to DispatchState "6" and CommentState "Y". After this, getWorkIdList()
	 * returns nothing, because it filters out state "6".
	 */
	public void updateWorkStateAndCommentState() {
		try {
			ContentValues args = new ContentValues();
			args.put("CommentState", "Y");
			args.put("DispatchState", "6");
			db.update(DATABASE_WORKSTATE_TABLE, args, null,
					null);

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	public void deleteWorkIdWhere(String workId) {
		try {
			// Deletes from WorkState by WorkID; the Payway table is left untouched.
			db.delete(DATABASE_WORKSTATE_TABLE, " WorkID=?  ", new String[] { workId });
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	/**
	 * Returns rows whose DispatchState, compared as text, is none of '6', '7', '10' or '100'. A
	 * NULL DispatchState is also left out, because <> against NULL is never true.
	 */
	public ArrayList<RidecepBean> getWorkIdList() {
		ArrayList<RidecepBean> result = new ArrayList<RidecepBean>();	

		try {	

			Cursor cur = db.query(DATABASE_WORKSTATE_TABLE,
					new String[] { 						
							"WorkID",
							"DispatchState",
							"HurryState",							
							"PayState",
							"_When",
							"IsReserve",
							"_Reservewhen",
					}, " DispatchState <> '6' and DispatchState <> '7' and DispatchState <> '10' and DispatchState <> '100' ", null, null, null,null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					RidecepBean temp = new RidecepBean();
					temp.setWorkId(cur.getString(0));	
					temp.setDispatchState(cur.getString(1));	
					temp.setHurryState(cur.getString(2));
					temp.setPayState(cur.getString(3));
					temp.setWhen(cur.getLong(4));
					// getString returns null for a NULL IsReserve, and the equals call then
					// throws. The catch stops the loop, so only the rows read before that point
					// are returned.
					temp.setReserve(cur.getString(5).equals("Y"));
					temp.setReserveWhen(cur.getLong(6));
					
					result.add(temp);
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return result;
	}
	
	/**
	 * Exact text match on one DispatchState. It does not read _When or _Reservewhen, so those
	 * fields stay unset on the returned beans.
	 */
	public ArrayList<RidecepBean> getWorkIdList(String DispatchState) {
		ArrayList<RidecepBean> result = new ArrayList<RidecepBean>();	

		try {	

			Cursor cur = db.query(DATABASE_WORKSTATE_TABLE,
					new String[] { 						
							"WorkID",
							"DispatchState",
							"HurryState",							
							"PayState",
							"IsReserve",
					}, " DispatchState = ?", new String[] { DispatchState }, null, null,null);

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					RidecepBean temp = new RidecepBean();
					temp.setWorkId(cur.getString(0));	
					temp.setDispatchState(cur.getString(1));	
					temp.setHurryState(cur.getString(2));
					temp.setPayState(cur.getString(3));
					temp.setReserve(cur.getString(4).equals("Y"));
					result.add(temp);
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Although it returns a list, it reads only the first matching row, so the list holds 0 or 1
	 * entry. With no ORDER BY, which matching row comes first is up to SQLite.
	 */
	public ArrayList<RidecepBean>  getRidecepAndNotWriteList() {
		ArrayList<RidecepBean> result = new ArrayList<RidecepBean>();	
		
		try {	

			Cursor cur = db.query(DATABASE_WORKSTATE_TABLE,
					new String[] { 						
							"WorkID",
							"DispatchState",
							"HurryState",							
							"PayState",
							"CommentState",
							"_When",
					}, "DispatchState = '6' and CommentState = 'N' ", null, null, null,null);

			if ((cur.getCount() > 0) && cur.moveToNext()) {
				
					RidecepBean temp = new RidecepBean();
					temp.setWorkId(cur.getString(0));	
					temp.setDispatchState(cur.getString(1));	
					temp.setHurryState(cur.getString(2));
					temp.setPayState(cur.getString(3));
					temp.setCommentState(cur.getString(4));
					temp.setWhen(cur.getLong(5));
					result.add(temp);
			
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}			
		return result;
	}
	
	/**
	 * Same filter, but ordered by _When descending, so it returns the most recent finished ride
	 * that has no comment yet, or null. For example, rows with _When 100 and 250 return the 250
	 * row.
	 */
	public RidecepBean  getRidecepAndNotWrite() {
		RidecepBean result = null;	
		
		try {	

			Cursor cur = db.query(DATABASE_WORKSTATE_TABLE,
					new String[] { 						
							"WorkID",
							"DispatchState",
							"HurryState",							
							"PayState",
							"CommentState",							
							"_When",
					}, "DispatchState = '6' and CommentState = 'N' ", null, null, null,"_When DESC");

			if ((cur.getCount() > 0) && cur.moveToNext()) {
					
					result = new RidecepBean();
					result.setWorkId(cur.getString(0));	
					result.setDispatchState(cur.getString(1));	
					result.setHurryState(cur.getString(2));
					result.setPayState(cur.getString(3));
					result.setCommentState(cur.getString(4));
					result.setWhen(cur.getLong(5));
					
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}			
		return result;
	}
	
	/**
	 * Returns null when no row has this WorkID. Otherwise one bean is overwritten by each matching
	 * row, so the last row wins. _When and IsReserve are not read.
	 */
	public RidecepBean  getRidecepBeanByWorkId(String workId) {
		
		RidecepBean result = null;	
		
		try {	

			Cursor cur = db.query(DATABASE_WORKSTATE_TABLE,
					new String[] { 						
							"WorkID",
							"DispatchState",
							"HurryState",							
							"PayState",
							"CommentState",
					}, " WorkID = ?", new String[] { workId }, null, null,null);

			if (cur.getCount() > 0) {		
				result = new RidecepBean();
				
				while (cur.moveToNext()) {
										
					result.setWorkId(cur.getString(0));	
					result.setDispatchState(cur.getString(1));	
					result.setHurryState(cur.getString(2));
					result.setPayState(cur.getString(3));
					result.setCommentState(cur.getString(4));
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}			
		return result;
	}
	
	public void deleteMainPage() {
		try {
			// A null where clause empties the whole MainPage table.
			db.delete(DATABASE_MAINPAGE_TABLE, null, null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}	
	
	/**
	 * The key "ID" reaches the declared Id column because SQLite column names are
	 * case-insensitive. The same holds for the "ID" used in the projections and the where clause
	 * below.
	 */
	public boolean insertMainPage(MainPageBean mainPageBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("ID", mainPageBean.getId());
			initValues.put("Type",  mainPageBean.getType());
			initValues.put("Img",      mainPageBean.getImg());
			initValues.put("link",      mainPageBean.getLink());
			initValues.put("Alink",         mainPageBean.getAlink());
			initValues.put("Astore",          mainPageBean.getAstore());
			initValues.put("OpenWindows",          mainPageBean.getOpenWindows());
			initValues.put("Phone",          mainPageBean.getPhone());
			initValues.put("Gps",          mainPageBean.getGps());
				
			db.insert(DATABASE_MAINPAGE_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}		
	
	/**
	 * Returns one bean per stored row in table order; an empty table gives an empty list.
	 */
	public ArrayList<MainPageBean> getMainPageList() {
		ArrayList<MainPageBean> mainPageBeanList = new ArrayList<MainPageBean>();		
		
		try {	

			Cursor cur = db.query(DATABASE_MAINPAGE_TABLE,
					new String[] { 						
							"ID",
							"Type",
							"Img",
							"link",
							"Alink",
							"Astore",
							"OpenWindows",
							"Phone",
							"Gps",
					}, null, null, null, null,null);
			
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					MainPageBean temp = new MainPageBean();
					
					temp.setId(cur.getString(0));
					temp.setType(cur.getString(1));	
					temp.setImg(cur.getString(2));	
					temp.setLink(cur.getString(3));
					temp.setAlink(cur.getString(4));
					temp.setAstore(cur.getString(5));
					temp.setOpenWindows(cur.getString(6));
					temp.setPhone(cur.getString(7));
					temp.setGps(cur.getString(8));		
					
					mainPageBeanList.add(temp);
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return mainPageBeanList;
	}
	
    /**
     * Always returns a non-null bean. With no match its fields are never set, and with duplicate
     * Ids the last row read wins.
     */
    public MainPageBean getMainPageBeanById(String ID) {
    	
    	MainPageBean mainPageBean = new MainPageBean();
		try {	
			
			Cursor cur = db.query(DATABASE_MAINPAGE_TABLE,
					new String[] { 						
							"ID",
							"Type",
							"Img",
							"link",
							"Alink",
							"Astore",
							"OpenWindows",
							"Phone",
							"Gps",
					}, " ID = ?", new String[] { ID }, null, null,null);

			
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					mainPageBean.setId(cur.getString(0));
					mainPageBean.setType(cur.getString(1));	
					mainPageBean.setImg(cur.getString(2));	
					mainPageBean.setLink(cur.getString(3));
					mainPageBean.setAlink(cur.getString(4));
					mainPageBean.setAstore(cur.getString(5));		
					mainPageBean.setOpenWindows(cur.getString(6));
					mainPageBean.setPhone(cur.getString(7));	
					mainPageBean.setGps(cur.getString(8));	
				}
		
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}		
		return mainPageBean;
	}
	
	/**
	 * Adds a row on every call. With repeated targets, getPage returns the values from the last
	 * row the cursor yields.
	 */
	public boolean insertPageMgr(PageMgrBean pageMgrBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("Target", pageMgrBean.getTarget());
			initValues.put("Page1",  pageMgrBean.getPage1());
			initValues.put("Page2",  pageMgrBean.getPage2());
			initValues.put("Page3",  pageMgrBean.getPage3());
			initValues.put("Page4",         pageMgrBean.getPage4());
			initValues.put("Desc",          pageMgrBean.getDesc());
				
			db.insert(DATABASE_PAGEMGR_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}		
	
	/**
	 * Returns null when no row has this Target, which lets callers tell "no routing" apart from
	 * empty page values.
	 */
	public PageMgrBean getPage(String target) {
		PageMgrBean result = null;	

		try {	
			
			Cursor cur = db.query(DATABASE_PAGEMGR_TABLE,
					new String[] { 						
							"Target",
							"Page1",
							"Page2",
							"Page3",
							"Page4",
							"Desc",
					}, " Target = ?", new String[] { target }, null, null,null);

			if (cur.getCount() > 0) {		
				result = new PageMgrBean();
				
				while (cur.moveToNext()) {
										
					result.setTarget(cur.getString(0));	
					result.setPage1(cur.getString(1));	
					result.setPage2(cur.getString(2));
					result.setPage3(cur.getString(3));
					result.setPage4(cur.getString(4));
					result.setDesc(cur.getString(5));
				
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}			
		return result;
	}
	
	/**
	 * Only HistoryRowID, HistoryWorkID, CarNo and CardNum come from the bean. The other four
	 * columns start as empty strings until updateCardRecWhere overwrites them for the same
	 * HistoryWorkID.
	 */
	public boolean insertCardRec(PayCardRecBean cardRecBean) {	

		boolean isInsert = false;

		try {

			ContentValues initValues = new ContentValues();
			initValues.put("HistoryRowID", cardRecBean.getHistoryRowID());
			initValues.put("HistoryWorkID",  cardRecBean.getHistoryWorkID());
			initValues.put("TradeDate",  "");
			initValues.put("CarNo",  cardRecBean.getCarNo());
			initValues.put("CarLicenseNum",   "");
			initValues.put("TradeState",  "");
			initValues.put("Amt",     "");
			initValues.put("CardNum",   cardRecBean.getCardNum());
				
			db.insert(DATABASE_CREDITCARD_RECORD_TABLE, null, initValues);
			isInsert = true;

		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return isInsert;
	}		
	
	/**
	 * Updates every CreditCardRec row with this HistoryWorkID. CarNo, CardNum and HistoryRowID
	 * keep the values set at insert.
	 */
	public void updateCardRecWhere(String HistoryWorkID, String TradeDate, String CarLicenseNum, String TradeState, String Amt) {
		try {
			ContentValues args = new ContentValues();
			args.put("TradeDate", TradeDate);
			args.put("CarLicenseNum", CarLicenseNum);
			args.put("TradeState", TradeState);
			args.put("Amt", Amt);
			db.update(DATABASE_CREDITCARD_RECORD_TABLE, args, " HistoryWorkID=?",
					new String[] { HistoryWorkID });

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}		
	
	public PayCardRecBean getPayRecByCard(String workId) {
		// Inner join of BasicRec and CreditCardRec on HistoryWorkID. It returns the bean from the
		// last joined row, or an unset bean when nothing pairs up.
		PayCardRecBean result = new PayCardRecBean();	

		try {	
			Cursor cur = db.rawQuery("SELECT"
					+" a._id,a.CarLicenseNum,a.TakeTaxiDate,a.CarGroup,a.CarNo,a.Fare,a.Memo,a.FailedReason,a.HistoryRowID,a.HistoryWorkID,"
					+"b.HistoryRowID,b.HistoryWorkID,b.TradeDate,b.CarNo,b.CarLicenseNum,b.TradeState,b.Amt,b.CardNum ,a.Business,a.PayMethod ,a.PayMethodUI,a.CouponAllow "
					+" FROM  BasicRec a , CreditCardRec b"
					+" WHERE  a.HistoryWorkID = b.HistoryWorkID"
					+" and a.HistoryWorkID = ?", new String[] { workId });

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					result = new PayCardRecBean();	
					result.setId(cur.getString(0));
					result.setCarLicenseNum(cur.getString(1));	
					result.setTakeTaxiDate(cur.getString(2));			
					result.setCarGroup(cur.getString(3));
					result.setCarNo(cur.getString(4));
					result.setFare(cur.getString(5));
					result.setMemo(cur.getString(6));
					result.setFailedReason(cur.getString(7));
					result.setHistoryRowID(cur.getString(8));
					result.setHistoryWorkID(cur.getString(9));
					
					// Card-record columns 10 to 14 overwrite the HistoryRowID, HistoryWorkID,
					// CarNo and CarLicenseNum just read from BasicRec. Because insertCardRec
					// writes CarLicenseNum as "", the result shows "" until updateCardRecWhere
					// sets it.
					result.setHistoryRowID(cur.getString(10));	
					result.setHistoryWorkID(cur.getString(11));		
					result.setTradeDate(cur.getString(12));					
					result.setCarNo(cur.getString(13));		
					result.setCarLicenseNum(cur.getString(14));		
					result.setTradeState(cur.getString(15));					
					result.setAmt(cur.getString(16));
					result.setCardNum(cur.getString(17));	
					result.setBusiness(cur.getString(18));	
					result.setPayMethod(cur.getString(19));	
					result.setPayMethodUI(cur.getInt(20));	
					result.setCouponAllow(cur.getInt(21));	

				}
		
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return result;
	}
	
	public PayCardRecBean getPayRecByCardCoupon(String workId) {
		// Three-way join on HistoryWorkID. The row count is the product of the matches in
		// BasicRec, CreditCardRec and CouponRec, so any table without a match gives no rows and an
		// unset bean.
		PayCardRecBean result = new PayCardRecBean();	

		try {	
			Cursor cur = db.rawQuery("SELECT"
					+" a._id,a.CarLicenseNum,a.TakeTaxiDate,a.CarGroup,a.CarNo,a.Fare,a.Memo,a.FailedReason,a.HistoryRowID,a.HistoryWorkID,"
					+"b.HistoryRowID,b.HistoryWorkID,b.TradeDate,b.CarNo,b.CarLicenseNum,b.TradeState,b.Amt,b.CardNum ,a.Business,a.PayMethod ,a.PayMethodUI,a.CouponAllow,"
					+" c.Coupon,c.Amt,c.Edate,c.IsUsed,c.UsedDate,c.MobilePhone,c.HistoryRowID,c.HistoryWorkID"					
					+" FROM  BasicRec a , CreditCardRec b ,CouponRec c"
					+" WHERE  a.HistoryWorkID = b.HistoryWorkID "
					+" and b.HistoryWorkID = c.HistoryWorkID "
					+" and a.HistoryWorkID = ?", new String[] { workId });

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					
					result = new PayCardRecBean();	
					result.setId(cur.getString(0));
					result.setCarLicenseNum(cur.getString(1));	
					result.setTakeTaxiDate(cur.getString(2));			
					result.setCarGroup(cur.getString(3));
					result.setCarNo(cur.getString(4));
					result.setFare(cur.getString(5));
					result.setMemo(cur.getString(6));
					result.setFailedReason(cur.getString(7));
					result.setHistoryRowID(cur.getString(8));
					result.setHistoryWorkID(cur.getString(9));
					
					result.setHistoryRowID(cur.getString(10));	
					result.setHistoryWorkID(cur.getString(11));		
					result.setTradeDate(cur.getString(12));					
					result.setCarNo(cur.getString(13));		
					result.setCarLicenseNum(cur.getString(14));		
					result.setTradeState(cur.getString(15));					
					result.setAmt(cur.getString(16));
					result.setCardNum(cur.getString(17));	
					result.setBusiness(cur.getString(18));	
					result.setPayMethod(cur.getString(19));	
					result.setPayMethodUI(cur.getInt(20));	
					result.setCouponAllow(cur.getInt(21));	
					
					result.setCoupon(cur.getString(22));	
					// setAmt is called again with the coupon's Amt, replacing the card trade Amt
					// set from column 16, so the returned Amt is the coupon amount.
					result.setAmt(cur.getString(23));		
					result.setEdate(cur.getString(24));					
					result.setIsUsed(cur.getString(25));		
					result.setUsedDate(cur.getString(26));		
					result.setMobilePhone(cur.getString(27));					
					// Columns 28 and 29 come from CouponRec and replace the HistoryRowID and
					// HistoryWorkID taken from the card record.
					result.setHistoryRowID(cur.getString(28));
					result.setHistoryWorkID(cur.getString(29));

				}
		
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return result;
	}
	
	
}
