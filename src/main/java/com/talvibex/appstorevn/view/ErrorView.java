package com.talvibex.appstorevn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.talvibex.appstorevn.R;

/**
 * Tappable "network error, tap to retry" view; its owner shows it on a failed request and sets
 * the retry as its click listener.
 */
public class ErrorView extends TextView {

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getText().length() == 0) {
            setText(R.string.error_retry);
        }
    }
}
