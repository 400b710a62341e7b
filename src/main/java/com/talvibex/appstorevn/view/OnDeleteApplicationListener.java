package com.talvibex.appstorevn.view;

/**
 * Told the row index of an app whose uninstall was just started.
 */
public interface OnDeleteApplicationListener {
    void onDelete(int position);
}
