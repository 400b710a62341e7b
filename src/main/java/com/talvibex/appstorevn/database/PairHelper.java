/*
 * Wraps a one-column SQLite table of package names in pair.db. add appends a row, and getData
 * counts the rows for one package.
 */
package com.talvibex.appstorevn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Packages whose install gate was passed: once add(package) ran, getData(package) is non-zero.
 */
public class PairHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pair.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PAIR = "pair";
    private static final String KEY_PACKAGE = "package_name";

    public PairHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique constraint, so repeated adds of one package are all kept.
        db.execSQL("CREATE TABLE " + TABLE_PAIR + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PACKAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table on a version change forgets every recorded package, so getData
        // returns 0 for all of them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAIR);
        onCreate(db);
    }

    public void add(String package_name) {
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, package_name);
        getWritableDatabase().insert(TABLE_PAIR, null, values);
    }

    /**
     * The number of rows stored for the package; String.valueOf binds a null package as "null".
     */
    public int getData(String package_name) {
        Cursor cursor = getReadableDatabase().query(TABLE_PAIR, null, KEY_PACKAGE + "=?",
                new String[]{String.valueOf(package_name)}, null, null, null);
        // This counts rows rather than only checking that one exists. For example, two adds of the
        // same package give 2.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
