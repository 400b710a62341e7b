/*
 * Stores scheduled local pushes in a SQLite table and picks the one due at a given time of day.
 * addPush appends rows and clearPush empties the table. getDuePush compares times as minutes since
 * midnight, hour * 60 + minute.
 */
package com.sm.sdk.inapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SMPushHelper extends SQLiteOpenHelper {
    private static final String TABLE = "push";

    public SMPushHelper(Context context) {
        super(context, "sm_push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push (id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minute INTEGER, link TEXT, title TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A schema version change drops every stored push.
        db.execSQL("DROP TABLE IF EXISTS push");
        onCreate(db);
    }

    public void addPush(int hour, int minute, String link, String title, String content) {
        ContentValues values = new ContentValues();
        values.put("hour", hour);
        values.put("minute", minute);
        values.put("link", link);
        values.put("title", title);
        values.put("content", content);
        // Rows are never deduplicated. Two pushes at the same time both stay, and getDuePush takes
        // the one with the higher id.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void clearPush() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** The push due at hour:minute: the latest one at or before it, else (past midnight) the day's last. {title, content, link} or null. */
    public String[] getDuePush(int hour, int minute) {
        String[] columns = {"title", "content", "link"};
        SQLiteDatabase db = getReadableDatabase();
        // The bound argument arrives as text, and the CAST makes the comparison numeric; without
        // it SQLite would rank every integer below the text, so every row would match. Example:
        // 9:30 gives 570, and with rows at 8:00 (480) and 10:00 (600) the 8:00 row is returned.
        Cursor cursor = db.query(TABLE, columns, "hour * 60 + minute <= CAST(? AS INTEGER)", new String[]{String.valueOf(hour * 60 + minute)}, null, null, "hour * 60 + minute DESC, id DESC", "1");
        if (cursor.getCount() == 0) {
            cursor.close();
            // This runs when nothing is at or before the time. At 0:10 (10) with the rows above,
            // the latest time overall, 10:00, is taken as the previous day's last push.
            cursor = db.query(TABLE, columns, null, null, null, null, "hour * 60 + minute DESC, id DESC", "1");
        }
        String[] push = null;
        if (cursor.moveToFirst()) {
            push = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        }
        cursor.close();
        return push;
    }
}
