/*
 * Stores the signed-in accounts in one SQLite table of _id and jid, and serves it through the
 * ContentProvider calls. Every call ignores the Uri it is given and passes its selection straight
 * to the table, so a caller reaches every matching row whatever Uri it uses. The helper opens the
 * database on the first query, insert, delete or update, and each of these needs onCreate to have
 * run first, since it sets the helper.
 */
package com.selrivex.android.dbsqlitfor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The signed-in accounts: rows of _id and jid. */
public class MelodyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selrivex.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
    private static final String TABLE = "accounts";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is at version 1, and the table is created only when the file has no schema
        // yet; onUpgrade is empty, so raising the version leaves the existing table as it is.
        helper = new SQLiteOpenHelper(getContext(), "melody.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row.
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any Uri.
        return null;
    }
}
