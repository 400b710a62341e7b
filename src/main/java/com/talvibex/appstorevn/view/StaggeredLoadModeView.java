package com.talvibex.appstorevn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

/**
 * Staggered grid that asks its OnLoadMode for the next page when its end comes into view. It
 * keeps its own scroll listener and forwards to the one a caller sets.
 */
public class StaggeredLoadModeView extends StaggeredGridView {

    public interface OnLoadMode {
        void onLoadMode();
    }

    private OnLoadMode onLoadMode;
    private OnScrollListener scrollListener;
    private boolean loading = false;
    private int lastTotal = 0;

    public StaggeredLoadModeView(Context context) {
        this(context, null);
    }

    public StaggeredLoadModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredLoadModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Headers alone never ask for a page; a page that added nothing is not asked again
                // until the list changes (a refresh empties it).
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (rows <= 0 || totalItemCount < lastTotal) {
                    lastTotal = 0;
                }
                if (onLoadMode != null && !loading && rows > 0 && totalItemCount != lastTotal
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    lastTotal = totalItemCount;
                    onLoadMode.onLoadMode();
                }
            }
        });
    }

    public void setOnLoadMode(OnLoadMode onLoadMode) {
        this.onLoadMode = onLoadMode;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }
}
