package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter for search keywords; each row is the resource's TextView showing one keyword.
 */
public class KeywordAdapter extends ArrayAdapter<String> {

    public KeywordAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
    }
}
