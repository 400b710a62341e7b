/*
 * Shows download-manager pages in a ViewPager with a sliding tab strip, inside a swipe-back
 * activity dragged from the left edge. onCreate installs the toolbar with an up arrow, then
 * initView styles the strip and wires adapter to pager and pager to strip.
 */
package com.talvibex.appstorevn;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talvibex.appstorevn.adapter.DownloadManagerAdapter;
import com.talvibex.appstorevn.view.SwipeBackActivity;
import com.talvibex.appstorevn.view.SwipeBackLayout;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

public class DownloadManagerActivity extends SwipeBackActivity {

    private ViewPager viewPager;
    private DownloadManagerAdapter adapter;
    private PagerSlidingTabStrip mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        mIndicator.setBackgroundResource(R.color.app_color);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.white));
        mIndicator.setInActiveTitleColor(getResources().getColor(R.color.gray_text));
        mIndicator.setActiveTitleColor(getResources().getColor(R.color.white));
        mIndicator.setDividerColorResource(android.R.color.transparent);
        adapter = new DownloadManagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive instead of destroying and
        // recreating their fragments on swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        mIndicator.setShouldExpand(true);
        mIndicator.setIndicatorHeight(10);
        // Attached last because the strip reads its tabs from the pager's adapter, which must
        // already be set.
        mIndicator.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
