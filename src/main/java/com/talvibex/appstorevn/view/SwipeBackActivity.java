package com.talvibex.appstorevn.view;

import android.support.v7.app.ActionBarActivity;

/**
 * Activity whose content sits in a SwipeBackLayout, so dragging it from the chosen edge finishes
 * the activity.
 */
public class SwipeBackActivity extends ActionBarActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.addView(getLayoutInflater().inflate(layoutResID, swipeBackLayout, false));
        super.setContentView(swipeBackLayout);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }
}
