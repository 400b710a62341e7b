/*
 * onCreate builds the tab pager, styles the tab strip, and attaches the strip once the pager has
 * its adapter and starting page. The menu's wallpaper entry is shown or hidden from
 * FlashActivity.showWallpaper when the menu is created. Each menu item starts its own activity.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.talvibex.appstorevn.adapter.HomeFragmentAdapter;
import com.talvibex.appstorevn.util.Vote;

/**
 * Home screen: the tab pages the splash read from the theme, opened on its current tab, with a
 * menu leading to search, the app manager, the download manager and (when the theme allows it)
 * the wallpapers.
 */
public class MainActivity extends ActionBarActivity {

    private ViewPager viewPager;
    private HomeFragmentAdapter adapter;
    /**
     * The tab strip above the pager draws one title per adapter page and follows page changes once
     * setViewPager links it.
     */
    private PagerSlidingTabStrip mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        mIndicator.setBackgroundResource(R.color.app_color);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.white));
        mIndicator.setInActiveTitleColor(getResources().getColor(R.color.gray_text));
        mIndicator.setActiveTitleColor(getResources().getColor(R.color.white));
        mIndicator.setDividerColorResource(android.R.color.transparent);
        adapter = new HomeFragmentAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // FlashActivity.currentTab is read only here, so later changes to it do not move a screen
        // that is already open.
        viewPager.setCurrentItem(FlashActivity.currentTab);
        // The tabs share the strip's full width instead of scrolling. The indicator height of 10
        // is in pixels.
        mIndicator.setShouldExpand(true);
        mIndicator.setIndicatorHeight(10);
        // This comes after setAdapter because the strip reads the adapter's pages when it is
        // attached.
        mIndicator.setViewPager(viewPager);
        Vote.rate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The flag is read each time the menu is built, so a change takes effect only when the
        // menu is recreated.
        menu.findItem(R.id.action_wallpaper).setVisible(FlashActivity.showWallpaper);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchKeyActivity.class));
                return true;
            case R.id.action_app_manager:
                startActivity(new Intent(this, AppManagerActivity.class));
                return true;
            case R.id.action_download_manager:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                return true;
            case R.id.action_wallpaper:
                startActivity(new Intent(this, WallpaperCollectionActivity.class));
                return true;
        }
        // Unmatched ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
