/*
 * SQLite store of pending ads in one table. Each public method opens the database, does its work
 * and closes the helper again, so no connection stays open between calls.
 */
package com.bravebex.boothcore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The ads waiting to be shown, as served by the stats server (see AdState.update).
 * Columns, in this order: 0 id, 1 title, 2 image_url, 3 link_url, 4 width, 5 height,
 * 6 position (the ads are shown by ascending position), 7 type ("admob-interstitial" or
 * "fullscreen-ban").
 */
public class AdDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ads.db";
	private static final int DATABASE_VERSION = 1;

	static final String TABLE = "ads";
	static final String[] COLUMNS = {
			"id", "title", "image_url", "link_url", "width", "height", "position", "type" };

	public AdDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, image_url TEXT,"
				+ " link_url TEXT, width INTEGER, height INTEGER, position INTEGER, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change discards all stored ads; the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Returns a cursor on the next ad (already moved to it), or an empty cursor when there is
	 * none. The row is copied out, so the database is closed again when this returns.
	 */
	public Cursor getCursor() {
		MatrixCursor next = new MatrixCursor(COLUMNS);
		SQLiteDatabase db = getReadableDatabase();
		// Sorted by position with ties broken by rowid, which is insertion order, and limited to
		// one row.
		Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "position, rowid", "1");
		if (cursor.moveToFirst()) {
			Object[] row = new Object[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				// Every column is copied as a string, including width, height and position.
				row[i] = cursor.getString(i);
			}
			next.addRow(row);
		}
		cursor.close();
		// This close is why the row is copied: the SQLite cursor can't be read once the database
		// is closed.
		close();
		// With an empty table, moveToFirst returns false and the count is 0, so callers must check
		// the count before reading.
		next.moveToFirst();
		return next;
	}

	/** Forgets the ad of that id (it has been shown). */
	public void removeAd(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// The id is bound as a parameter; an unknown id deletes nothing.
		db.delete(TABLE, "id = ?", new String[] { id });
		close();
	}

	/** Replaces all the ads by the given rows (keys: the column names), in one transaction. */
	public void replaceAds(List<ContentValues> ads) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// If any step throws, endTransaction runs without setTransactionSuccessful and rolls
			// back, keeping the old ads.
			db.delete(TABLE, null, null);
			for (ContentValues ad : ads) {
				// insert reports a failure such as a duplicate id by returning -1 rather than
				// throwing, so that row is skipped and the rest are still saved.
				db.insert(TABLE, null, ad);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}
}
