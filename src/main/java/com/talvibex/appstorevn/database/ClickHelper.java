/*
 * Keeps a SQLite table of apps; each row holds a package, name, link and icon plus the
 * package_current it goes with. add appends rows without checking for duplicates. getData counts
 * the rows for a package, and the get...App methods read one column from the last row matching a
 * key. query and getValue serve every reader, and the protected constructor lets a subclass reuse
 * this schema under another file name.
 */
package com.talvibex.appstorevn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Suggested apps picked on the install gate, each stored with the package of the app it was
 * picked for (package_current).
 */
public class ClickHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_APP = "app";
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_ICON = "icon";
    private static final String KEY_PACKAGE_CURRENT = "package_current";

    public ClickHelper(Context context) {
        this(context, "click.db");
    }

    /**
     * name picks the database file, so each subclass keeps separate data under the shared version
     * number.
     */
    protected ClickHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_APP + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PACKAGE + " TEXT, "
                + KEY_NAME + " TEXT, " + KEY_LINK + " TEXT, " + KEY_ICON + " TEXT, " + KEY_PACKAGE_CURRENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every stored row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
        onCreate(db);
    }

    public void add(String package_name, String name, String link, String icon, String package_current) {
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, package_name);
        values.put(KEY_NAME, name);
        values.put(KEY_LINK, link);
        values.put(KEY_ICON, icon);
        values.put(KEY_PACKAGE_CURRENT, package_current);
        // Rows accumulate, so adding the same package twice makes getData return 2 for it.
        getWritableDatabase().insert(TABLE_APP, null, values);
    }

    /**
     * The number of rows stored for the package.
     */
    public int getData(String package_name) {
        Cursor cursor = query(KEY_PACKAGE, package_name);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The package last picked for package_current, or "" when none was.
     */
    public String getPackageApp(String package_current) {
        // The key and the returned column differ here: the row is found by package_current, and
        // its package_name is returned.
        return getValue(KEY_PACKAGE, KEY_PACKAGE_CURRENT, package_current);
    }

    public String getNameApp(String package_name) {
        return getValue(KEY_NAME, KEY_PACKAGE, package_name);
    }

    public String getLinkApp(String package_name) {
        return getValue(KEY_LINK, KEY_PACKAGE, package_name);
    }

    public String getIconApp(String package_name) {
        return getValue(KEY_ICON, KEY_PACKAGE, package_name);
    }

    /**
     * Reads column from the cursor's last matching row, or returns "" when no row matches. A
     * stored SQL NULL comes back as null rather than "".
     */
    private String getValue(String column, String key, String value) {
        Cursor cursor = query(key, value);
        String result = "";
        if (cursor.moveToLast()) {
            // Looking the column up by name works because query selects every column.
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return result;
    }

    // String.valueOf binds a null value as "null"
    private Cursor query(String key, String value) {
        return getReadableDatabase().query(TABLE_APP, null, key + "=?", new String[]{String.valueOf(value)}, null, null, null);
    }
}
