/*
 * Stores power modes in a three-table SQLite database and serves them through ContentProvider
 * calls. Each call first turns the uri's last path segment into a table name with table().
 * onCreate only builds the open helper, and the database file is opened on the first query or
 * write. Inserts replace any row with the same primary key, which is how callers overwrite modes,
 * options and named state values.
 */
package com.teldaria.saverdoctor.mode;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * SQLite store of the power modes (table modes), their options (options) and named values such as
 * the current mode (state). The last path segment of a uri names the table.
 */
public class ModeProvider extends ContentProvider {
	public static final String AUTHORITY = "com.teldaria.saverdoctor.mode";
	public static final Uri MODES_URI = Uri.parse("content://" + AUTHORITY + "/modes");
	public static final Uri OPTIONS_URI = Uri.parse("content://" + AUTHORITY + "/options");
	public static final Uri STATE_URI = Uri.parse("content://" + AUTHORITY + "/state");

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		// onUpgrade does nothing, so a higher version number keeps the existing tables and rows as
		// they are.
		dbHelper = new SQLiteOpenHelper(getContext(), "modes.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE modes (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, icon INTEGER)");
				// The composite key allows one row per option in each mode, so inserting the same
				// pair again replaces the earlier row.
				db.execSQL("CREATE TABLE options (mode_id INTEGER, option_id INTEGER, value INTEGER, "
						+ "defined INTEGER, visible INTEGER, PRIMARY KEY (mode_id, option_id))");
				db.execSQL("CREATE TABLE state (name TEXT PRIMARY KEY, value INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		// Any other segment throws, so the table name passed into SQL is always one of the three
		// created in onCreate.
		if ("modes".equals(table) || "options".equals(table) || "state".equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.saverdoctor." + table(uri);
	}

	/** Inserts or replaces the row with the same key. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// When the insert fails, the call returns -1 and that value is still appended to the uri.
		long id = dbHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}
}
