/*
 * Each helper below except selectQuery opens its own database handle and closes it before
 * returning, so the helpers do not share an open connection. appdata acts as a key to value store:
 * putInAppData deletes rows whose key matches and then inserts one, so each key holds at most one
 * row. Keys are matched with SQL LIKE, so % and _ inside a key act as wildcards, and ASCII letters
 * match regardless of case. Bookmarked word ids are read back either as Bookmarks objects or as
 * one comma-joined string.
 */
package com.jallatro.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jallatro.testfundaapp.Entity.AppData;
import com.jallatro.testfundaapp.Entity.Bookmarks;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns Jallatro.db: an appdata key/value table and a bookmarks table of word ids.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when this number is higher than the
     * version stored in the database file.
     */
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "Jallatro.db";

    // User table name
    public static final String TABLE_USER = "tblUser";

    public static final String TABLE_APPDATA = "appdata";
    public static final String TABLE_BOOKMARKS = "bookmarks";

    /**
     * KEY_APP_ID and KEY_BOOKMARK_ID name the same column, id, in two separate tables.
     */
    public static final String KEY_APP_ID = "id";
    public static final String KEY_KEYNAME = "nvcKey";
    public static final String KEY_VALUE = "nvcValue";

    public static final String KEY_BOOKMARK_ID = "id";
    public static final String KEY_WORDID = "iWordId";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_APPDATA_TABLE;

        // The columns are created in the order id, nvcKey, nvcValue, and getAppData reads them by
        // index 0, 1 and 2, so that order must not change.
        CREATE_APPDATA_TABLE = " create table IF NOT EXISTS appdata( " + KEY_APP_ID + " integer primary key autoincrement, " + KEY_KEYNAME + " TEXT," + KEY_VALUE + "" + " TEXT)";
        // Each table is created inside its own try, so a failure on appdata still lets bookmarks
        // be created. Errors are only printed.
        try {
            db.execSQL(CREATE_APPDATA_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String CREATE_BOOKMARK_TABLE;
        CREATE_BOOKMARK_TABLE = " create table IF NOT EXISTS " + TABLE_BOOKMARKS + "( " + KEY_BOOKMARK_ID + " integer primary key autoincrement, " + KEY_WORDID + " integer not null);";
        try {
            db.execSQL(CREATE_BOOKMARK_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs a statement that returns no rows on a fresh writable handle and closes it. Failures are
     * printed and not rethrown, so callers cannot tell whether the statement succeeded.
     */
    public void execQuery(String strQuery) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(strQuery);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database stays open while the returned cursor is in use, so the caller owns closing both
     * of them.
     */
    public Cursor selectQuery(String strQuery) {
        Cursor objcursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        objcursor = db.rawQuery(strQuery, null);
        if (objcursor == null) {
            db.close();
            objcursor = null;
        }
        return objcursor;
    }

    public List<Bookmarks> getAllBookmarks() {
        List<Bookmarks> bookmarksList = new ArrayList<Bookmarks>();
        String selectQuery = "SELECT " + KEY_BOOKMARK_ID + ", " + KEY_WORDID + " FROM " + TABLE_BOOKMARKS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Bookmarks objBookmarks = new Bookmarks();
                // Values are read as strings and parsed: column 0 is the row id and column 1 is
                // the word id. An empty table returns an empty list.
                objBookmarks.setId(Integer.parseInt(cursor.getString(0)));
                objBookmarks.setWordId(Integer.parseInt(cursor.getString(1)));
                bookmarksList.add(objBookmarks);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return bookmarksList;
    }

    public String getAllBookmarksString() {
        String strbookmarksList = "";
        String selectQuery = "SELECT " + KEY_WORDID + " FROM " + TABLE_BOOKMARKS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // With word ids 4, 9 and 12, the result is 4,9,12. An empty table returns the
                // initial value unchanged.
                strbookmarksList += cursor.getString(0);
                // Skipping the comma after the last row keeps the string free of a trailing
                // separator.
                if (!cursor.isLast())
                    strbookmarksList += ",";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return strbookmarksList;
    }

    public void insertMultipleBookmarks(ArrayList<String> arrWordIds) {

        SQLiteDatabase db = this.getWritableDatabase();
        // One ContentValues is reused, and each put overwrites iWordId before its insert, so every
        // id gets its own row. Duplicates are not checked, so passing the same id twice inserts
        // two rows.
        ContentValues values = new ContentValues();
        for (int i = 0; i < arrWordIds.size(); i++) {
            values.put(KEY_WORDID, arrWordIds.get(i));
            db.insert(TABLE_BOOKMARKS, null, values);
        }
        db.close();
    }

    public AppData getAppData(String strKey) {
        AppData objDataRecord = null;
        SQLiteDatabase objdb = this.getReadableDatabase();
        // LIKE with the key as a bound argument keeps the key out of the SQL text, but % and _ in
        // the key still act as wildcards.
        Cursor cursor = objdb.rawQuery("select * from " + TABLE_APPDATA + " where " + KEY_KEYNAME + " like ?", new String[]{strKey});
        // Only the first matching row is returned. When nothing matches, the result is null.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                objDataRecord = new AppData(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2));
            }
            cursor.close();
            objdb.close();
        } else {
            objdb.close();
        }
        return objDataRecord;
    }


    public void deleteFromAppData(String item) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row whose key matches the pattern, not just one row.
            db.execSQL("delete from  " + TABLE_APPDATA + " where " + KEY_KEYNAME + " like ?", new Object[]{item});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
    }

    public void putInAppData(String item, String value) {
        SQLiteDatabase objdb = this.getWritableDatabase();
        try {
            // Deleting first means the key ends up with a single row. The deleted count is logged.
            int counter = objdb.delete(TABLE_APPDATA, KEY_KEYNAME + " like ?", new String[]{item});
            Log.i("APPDataDeleted", "Count = " + counter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_KEYNAME, item);
            values.put(KEY_VALUE, value);
            objdb.insert(TABLE_APPDATA, null, values);
        } catch (Exception up) {
            up.printStackTrace();
            // A failure while inserting is rethrown to the caller, while a failure while deleting
            // above is only printed.
            throw up;
        }
        objdb.close();
    }
}
