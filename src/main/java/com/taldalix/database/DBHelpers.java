/*
 * Keeps a local SQLite table of product rows keyed by id, each holding quantity, price,
 * descriptive fields and a stored total equal to price times quantity. Access goes through static
 * methods. The constructor registers itself as the single static helper they all use, so a
 * DBHelpers must be constructed before any of them is called; a later construction replaces it.
 * Most methods open a database from that helper, run a statement and close it again. getdata maps
 * rows back into Product objects by column position, and getTotal sums the stored totals.
 */
package com.taldalix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taldalix.model.Product;

import java.util.ArrayList;

public class DBHelpers extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "product.db";
	private static final String COLUMN_MAP_ID = "id";
	private static final String COLUMN_QTY = "qty";
	private static final String COLUMN_PRICE = "price";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_VENDOR_ID = "vendorid";
	private static final String COLUMN_VENDOR_NAME = "vendorname";
	private static final String COLUMN_SIZE = "size";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_BRAND_ID = "brandid";
	private static final String COLUMN_CAT_ID = "catid";
	private static final String COLUMN_DISCOUNT = "discount";
	private static final String COLUMN_PRO_ID = "proid";
	private static final String COLUMN_TOTAL_AMOUNT = "total";
	private static final String TABLE_PRODUCT = "producted";
	/**
	 * Column order here fixes the positions 0 to 12 that getdata reads through SELECT *, so adding
	 * or reordering columns must be matched there. Because id is the integer primary key, each id
	 * can appear only once.
	 */
	private static final String CREATE_TABLE_PRODUCT = "create table "
			+ TABLE_PRODUCT + "(" + COLUMN_MAP_ID + " integer primary key, "
			+ COLUMN_QTY + " integer , " + COLUMN_PRICE + " integer, "
			+ COLUMN_NAME + " text, " + COLUMN_VENDOR_ID + " integer, "
			+ COLUMN_VENDOR_NAME + " text, " + COLUMN_SIZE + " text, "
			+ COLUMN_IMAGE + " text, " + COLUMN_BRAND_ID + " integer, "
			+ COLUMN_CAT_ID + " integer, " + COLUMN_DISCOUNT + " text, "
			+ COLUMN_PRO_ID + " integer, " + COLUMN_TOTAL_AMOUNT + " integer "
			+ ");";
	/**
	 * Raising this number makes onUpgrade drop the table and all of its rows the next time the
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DBHelpers mDBHelper;

	public DBHelpers(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mDBHelper = this;
		// The framework already calls onCreate when the file is new. This extra call checks
		// sqlite_master first, so the table is still created at most once, and it is also created
		// if it is missing from an existing file.
		onCreate(getReadableDatabase());
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		if (!isTableExists(database)) {
			createTableProduct(database);
		}
	}
	
	public static int getAllRecord(){
		int count = 0 ;
		SQLiteDatabase mDatabase = mDBHelper.getReadableDatabase() ;
		// COUNT(*) comes back as a long and is narrowed to int.
		count = (int) DatabaseUtils.longForQuery(mDatabase, "SELECT COUNT(*) FROM "+TABLE_PRODUCT,null);
		mDatabase.close();
		return count ;
	}
	
	private boolean isTableExists(SQLiteDatabase database) {
		boolean exists = false;
		Cursor cursor;
		// Any row in sqlite_master with this table name means the table exists.
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
				+ TABLE_PRODUCT + "'";
		cursor = database.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exists = true;
			}
			cursor.close();
		}
		return exists;
	}

	public static void deleteTable() {
		SQLiteDatabase database = mDBHelper.getReadableDatabase();
		// Removes every row but keeps the table itself.
		database.execSQL("delete from " + TABLE_PRODUCT);
		database.close();
	}

	public static int getTotal() {
		int total = 0;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String query = "select sum(" + DBHelpers.COLUMN_TOTAL_AMOUNT + ")"
				+ " from " + DBHelpers.TABLE_PRODUCT;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			// An aggregate query without GROUP BY always yields exactly one row, so moveToFirst
			// lands on it even when the table is empty.
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		}
		return total;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelpers.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// After the drop, isTableExists finds nothing, so onCreate recreates the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
		onCreate(db);
	}

	public static SQLiteDatabase getInstance() {
		return mDBHelper.getReadableDatabase();
	}

	public static boolean insert(final int mapid, final int qty, final int price, final String name,
			final int vendorid, final String vendorname, final String size, final String image,
			final int brandid, final int catid, final int discount, final int proid) {
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_MAP_ID, mapid);
		values.put(COLUMN_QTY, qty);
		values.put(COLUMN_PRICE, price);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_VENDOR_ID, vendorid);
		values.put(COLUMN_VENDOR_NAME, vendorname);
		values.put(COLUMN_SIZE, size);
		values.put(COLUMN_IMAGE, image);
		values.put(COLUMN_BRAND_ID, brandid);
		values.put(COLUMN_CAT_ID, catid);
		values.put(COLUMN_DISCOUNT,discount);
		values.put(COLUMN_PRO_ID, proid);
		// The total is computed in int arithmetic, e.g. price 250 and qty 3 store 750. update
		// recomputes it the same way, keeping the column in step with qty.
		values.put(COLUMN_TOTAL_AMOUNT, (price * qty));
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// insert returns the new row id, or -1 on failure such as a duplicate mapid. Since id is
		// the integer primary key, the row id equals mapid, so only a positive mapid can report
		// true.
		boolean createSuccessful = db.insert(TABLE_PRODUCT, null, values) > 0;
		db.close();
		return createSuccessful;
	}

	public static void delete(int id) {
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		final String deleteQuery = "DELETE FROM " + TABLE_PRODUCT
				+ " where id='" + id + "'";
		// Execute the query.
		database.execSQL(deleteQuery);
		database.close();
	}

	public static void deleteAll(int[] id) {
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		// Each id gets its own DELETE statement. Ids not in the table match nothing, and an empty
		// array runs no statements.
		for (int i = 0; i < id.length; i++) {
			String deleteQuery = "DELETE FROM " + TABLE_PRODUCT
					+ " where id='" + id[i] + "'";
			// Execute the query.
			database.execSQL(deleteQuery);
			System.out.println("delete " + i);
		}
		database.close();
	}

	/**
	 * Rewrites qty and total only; price serves just to compute the total and is not saved. For
	 * example, qty 4 with price 250 sets total to 1000.
	 */
	public static void update(int id, int qty, int price) {
		String strSQL;
		strSQL = "UPDATE " + TABLE_PRODUCT + " SET " + COLUMN_QTY + "=" + qty
				+ " , " + COLUMN_TOTAL_AMOUNT + "=" + (qty * price)
				+ " WHERE id='" + id + "'";
		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		database.execSQL(strSQL);
		database.close();
	}

	public static ArrayList<Product> getdata() {
		ArrayList<Product> mListProduct;
		mListProduct = new ArrayList<Product>();
		final String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT;
		final SQLiteDatabase db = mDBHelper.getReadableDatabase();
		try {
			final Cursor cursor = db.rawQuery(selectQuery, null);
			try {
				// moveToFirst returns false on an empty table, so the method returns an empty
				// list.
				if (cursor.moveToFirst()) {
					do {
						Product mProduct = new Product();
						mProduct.setProductMapId(cursor.getInt(0));
						mProduct.setProductQty(cursor.getInt(1));
						mProduct.setProductPrice(cursor.getInt(2));
						mProduct.setProductName(cursor.getString(3));
						mProduct.setProductVendorID(cursor.getInt(4));
						mProduct.setProductVendorName(cursor.getString(5));
						mProduct.setProductSize(cursor.getString(6));
						mProduct.setProductImage(cursor.getString(7));
						mProduct.setProductBrandID(cursor.getInt(8));
						mProduct.setProductCatID(cursor.getInt(9));
						mProduct.setProductDiscount(cursor.getInt(10));
						mProduct.setProductID(cursor.getInt(11));
						mProduct.setProductTotalAmount(cursor.getInt(12));
						mListProduct.add(mProduct);
					} while (cursor.moveToNext());
				}
			} finally {
				// Close errors are swallowed so they cannot mask the result or an earlier
				// exception. The outer finally closes the database whether or not the query
				// succeeds.
				try {
					cursor.close();
				} catch (Exception ignore) {
				}
			}
		} finally {
			try {
				db.close();
			} catch (Exception ignore) {
			}
		}
		return mListProduct;
	}

	/**
	 * The statement has no IF NOT EXISTS clause, so onCreate guards it with isTableExists.
	 */
	private static void createTableProduct(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_PRODUCT);
	}
}
