/*
 * Opens the zendato.db SQLite file at version 1, creates the PlayList table on first open, and
 * offers generic query, insert and delete calls on any table. Where-clause arguments and inserted
 * values are given as plain objects and turned into strings before they reach SQLite. A Cursor
 * returned by getWhere belongs to the caller, who must close it.
 */
package com.zendato.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * The local PlayList table of saved videos. tab_tag 0 is Favorite, 1 Watch Later.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zendato.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills in id; every other column comes from the keys of the map passed to insert.
        db.execSQL("CREATE TABLE PlayList (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, "
                + "thumbnail TEXT, videoId TEXT, date TEXT, tab_tag INTEGER, serial_tag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Rows of table matching where, with args bound to its ? in order. The cursor comes back
     * already on its first row, or null when no row matches.
     */
    public Cursor getWhere(String table, String[] columns, String where, List<?> args, String orderBy) {
        // args must not be null, because toArgs reads its size; pass an empty list when the where
        // clause has no ?.
        Cursor cursor = getReadableDatabase().query(table, columns, where, toArgs(args), null, null, orderBy);
        // Because the cursor already sits on its first row, callers read that row before calling
        // moveToNext; calling moveToNext first skips it.
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public long insert(String table, Map<String, Object> map) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Every value is stored as its toString text; in INTEGER columns such as tab_tag,
            // SQLite's column affinity turns text like "1" back into a number. Null values stay
            // SQL NULL.
            values.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        // Returns the new row's id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public int delete(String table, String where, List<?> args) {
        // Returns the number of rows deleted; 0 means nothing matched.
        return getWritableDatabase().delete(table, where, toArgs(args));
    }

    private static String[] toArgs(List<?> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            // String.valueOf turns a null element into the text "null", so a null argument matches
            // only that text and never SQL NULL.
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }
}
