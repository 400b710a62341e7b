package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StubsTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabStripShowsPageTitlesAndSwitchesPagesOnTap() {
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.indicator);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        TextView first = (TextView) tabs.getChildAt(0);
        TextView second = (TextView) tabs.getChildAt(1);
        assertEquals(activity.getString(R.string.downloading), first.getText().toString());
        assertEquals(activity.getString(R.string.item_downloaded), second.getText().toString());
        int white = activity.getResources().getColor(R.color.white);
        int gray = activity.getResources().getColor(R.color.gray_text);
        assertEquals(white, first.getCurrentTextColor());
        assertEquals(gray, second.getCurrentTextColor());

        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(gray, first.getCurrentTextColor());
        assertEquals(white, second.getCurrentTextColor());

        // Swiping the pager back moves the active title with it.
        pager.setCurrentItem(0);
        assertEquals(white, first.getCurrentTextColor());
        assertEquals(gray, second.getCurrentTextColor());
    }
}
