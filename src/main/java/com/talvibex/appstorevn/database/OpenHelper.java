package com.talvibex.appstorevn.database;

import android.content.Context;

/**
 * Suggested apps the user opened from the install gate; the same five values as ClickHelper, in
 * a database of its own.
 */
public class OpenHelper extends ClickHelper {

    public OpenHelper(Context context) {
        super(context, "open.db");
    }
}
