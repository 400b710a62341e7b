/*
 * Tests the home screen and its tab pages against routes on the in-test server, which matches
 * requests by URL fragment. Helpers build JSON app and news items and pages in which each item's
 * name carries its position, so that paging can be traced through each request's `limit`
 * parameter. `home` writes the static `FlashActivity` tab list and current tab, then builds a
 * `MainActivity`, destroying the one held in `shown` before it. `until` advances the main looper's
 * clock in small steps and sleeps briefly between them, so that server replies arrive and posted
 * work runs.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvibex.appstorevn.adapter.HomeFragmentAdapter;
import com.talvibex.appstorevn.fragment.*;
import com.talvibex.appstorevn.model.ThemeApp;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The home screen and its tab pages, against replies from the in-test server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        // `showWallpaper` is static and keeps its value across tests, so each test starts from
        // false.
        FlashActivity.showWallpaper = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- replies ----

    private static String app(String id, String type, int paid, String youtube) {
        // One app item. Its package name is com.example.<id>, which the tests use to mark apps as
        // installed, and `type`, `paid` and `youtube` vary between rows.
        return "{\"id\":\"" + id + "\",\"name\":\"App " + id + "\",\"link\":\"http://dl.example/" + id
                + ".apk\",\"desc\":\"d\",\"short_desc\":\"short " + id + "\",\"size\":\"12\",\"icon\":\"http://img.example/"
                + id + ".png\",\"banner\":\"http://img.example/b" + id + ".png\",\"developer\":\"dev\",\"category\":\"c\","
                + "\"rate\":4,\"installs\":\"1000\",\"version\":\"1.0\",\"youtube\":\"" + youtube
                + "\",\"package_name\":\"com.example." + id + "\",\"screenshots\":[],\"link_type\":\"" + type
                + "\",\"paid\":" + paid + "}";
    }

    private static String news(String id, boolean gift) {
        // One news item. The `giftcode` flag decides whether opening it leads on to a gift step.
        return "{\"ID\":\"" + id + "\",\"thumb\":\"http://img.example/" + id + ".png\",\"guid\":\"http://news.example/"
                + id + "\",\"post_date\":\"2016-01-01\",\"post_title\":\"Title " + id + "\",\"app\":\"apk\",\"giftcode\":"
                + gift + "}";
    }

    private static String reply(List<String> items) {
        // Wraps the items in the status-0 envelope that the pages treat as success.
        return "{\"status\":0,\"content\":[" + String.join(",", items) + "]}";
    }

    /** n apps named prefix+offset+i: a page that starts at the request's offset. */
    private static String apps(String prefix, int offset, int n) {
        // For example, apps("t", 20, 3) gives t20, t21 and t22, so row names show which request
        // they came from.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            items.add(app(prefix + (offset + i), "apk", 0, ""));
        }
        return reply(items);
    }

    private static String newsPage(int offset, int n) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Only the item numbered 3 carries a gift, so the first page of news has its gift on
            // n3.
            items.add(news("n" + (offset + i), offset + i == 3));
        }
        return reply(items);
    }

    /**
     * Returns the number in the `limit` parameter and fails if it is missing. The pages send their
     * start position here: 0, then 20 or 10 for the next page.
     */
    private static int limit(TestServer.Request request) {
        Matcher m = Pattern.compile("[?&]limit=(\\d+)").matcher(request.url);
        assertTrue(request.url, m.find());
        return Integer.parseInt(m.group(1));
    }

    private List<Integer> limits(String key) {
        // Returns the `limit` of each recorded request that matches `key`, in the order the
        // requests were made.
        return server.find(key).stream().map(HomeTest::limit).collect(Collectors.toList());
    }

    // ---- screens ----

    private ActivityController<MainActivity> shown;

    /** A new home screen on these tab codes, as the splash leaves them; the earlier one is closed. */
    private MainActivity home(int current, int... codes) {
        // Only one home screen is live at a time. The previous one is taken through pause, stop
        // and destroy before the next is built.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        // `themeApps` is static, so tabs from an earlier screen would otherwise stay in the list.
        FlashActivity.themeApps.clear();
        for (int code : codes) {
            ThemeApp tab = new ThemeApp();
            tab.setTitle("Tab" + code);
            tab.setFragment(code);
            FlashActivity.themeApps.add(tab);
        }
        FlashActivity.currentTab = current;
        // `setup` runs the activity through create, start and resume, so the first page is already
        // attached when this returns.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        return shown.get();
    }

    /** Idles the main looper, its clock moving on, until c holds (15 s at most). */
    private static void until(BooleanSupplier c) throws InterruptedException {
        // The deadline uses real time, because the looper clock is advanced by the loop itself.
        long end = System.currentTimeMillis() + 15_000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // `idleFor` moves the paused main looper 50 ms ahead and runs whatever falls due. The
            // short sleep gives the server's threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static int rows(StaggeredLoadModeView list) {
        // Header views such as the banner carousel are left out, so this counts content rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(StaggeredLoadModeView list, int position) {
        // Offsets `position` by the header count, so position 0 is the first content row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** A finger drag upwards over the list, as a user scrolls towards its end. */
    private static void drag(View list) {
        // Presses near the bottom, moves to the middle and then near the top, and lifts. All four
        // events share one timestamp and use x = 100.
        long t = SystemClock.uptimeMillis();
        int h = list.getHeight();
        int[][] moves = {{MotionEvent.ACTION_DOWN, h - 5}, {MotionEvent.ACTION_MOVE, h / 2}, {MotionEvent.ACTION_MOVE, 5},
                {MotionEvent.ACTION_UP, 5}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    // ---- tabs ----

    @Test
    public void homeTabsFollowTheThemeAndTheMenuOpensEachScreen() throws Exception {
        server.on("news?type=featured&", newsPage(0, 2));
        server.on("apps?type=featured&", apps("s", 0, 2));
        FlashActivity.news_cat = 7;
        // Tabs with codes 0, 8 and 7 open on index 1, which is code 8, the news page that reads
        // `news_cat` 7.
        MainActivity main = home(1, 0, 8, 7);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Tab8", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        // only the page in view loads
        until(() -> server.find("news?type=featured&cat=7&limit=0").size() == 1);
        assertEquals(0, server.find("apps?").size());
        // Tapping the first strip tab switches the pager to page 0, and that page then loads its
        // featured apps.
        strip.getChildAt(0).performClick();
        until(() -> server.find("apps?type=featured&limit=0").size() == 1);
        assertEquals(0, pager.getCurrentItem());

        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The wallpaper item is hidden while `showWallpaper` is false, yet clicking it below still
        // starts its screen.
        assertFalse(menu.findItem(R.id.action_wallpaper).isVisible());
        int[] items = {R.id.action_search, R.id.action_app_manager, R.id.action_download_manager, R.id.action_wallpaper};
        Class<?>[] screens = {SearchKeyActivity.class, AppManagerActivity.class, DownloadManagerActivity.class,
                WallpaperCollectionActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // With the flag set, a freshly built menu shows the wallpaper item.
        FlashActivity.showWallpaper = true;
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_wallpaper).isVisible());
    }

    @Test
    public void featuredListShowsUninstalledAppsAndItsButtonsLeadOn() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.s0";
        // s0 is installed, and the list then holds three rows, so the installed app is left out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        List<String> items = List.of(app("s0", "apk", 0, ""), app("s1", "html5", 0, ""), app("s2", "apk", 0, "yt2"),
                app("s3", "apk", 1, ""));
        // Only the first request gets items. Any later page comes back empty, which ends the
        // paging.
        server.on("apps?type=featured&", r -> limit(r) == 0 ? reply(items) : apps("s", 0, 0));
        MainActivity main = home(0, 0);
        StaggeredLoadModeView list = (StaggeredLoadModeView) main.findViewById(R.id.list_suggest);
        until(() -> rows(list) == 3);
        // Row 0 is s1, an html5 app with no video, so its YouTube button is gone. Row 1 is s2,
        // which has a video.
        View html5 = row(list, 0);
        assertEquals("App s1", ((TextView) html5.findViewById(R.id.item_title)).getText().toString());
        assertEquals("short s1", ((TextView) html5.findViewById(R.id.item_suggest_des)).getText().toString());
        assertEquals(View.GONE, html5.findViewById(R.id.play_youtube).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.play_youtube).getVisibility());
        // The button leads to a different screen per row: html5 s1 opens `PlayActivity`, apk s2
        // opens `OpenActivity`, and paid s3 opens `DownloadActivity`.
        Class<?>[] screens = {PlayActivity.class, OpenActivity.class, DownloadActivity.class};
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(R.id.item_suggest_setting).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void collectionsOpenTheirAppsAndEachAppItsDetail() throws Exception {
        String collection = "{\"id\":\"c1\",\"name\":\"Racing\",\"banner\":\"http://img.example/c1.png\",\"desc\":\"Fast\","
                + "\"apps\":[" + app("r0", "apk", 0, "") + "," + app("r1", "apk", 0, "") + "," + app("r2", "apk", 0, "") + "]}";
        // The first page holds a single collection card, and later pages are empty.
        server.on("collections?type=collections&", r -> limit(r) == 0 ? "{\"status\":0,\"content\":[" + collection + "]}"
                : apps("x", 0, 0));
        // The collection's own first page holds r0 to r3, and any later request gets nothing.
        server.on("collection?type=collection-detail&id=c1&", r -> apps("r", limit(r), limit(r) == 0 ? 4 : 0));
        MainActivity main = home(0, 1);
        StaggeredLoadModeView list = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
        until(() -> rows(list) == 1);
        View card = row(list, 0);
        assertEquals("Racing", ((TextView) card.findViewById(R.id.name)).getText().toString());
        // The card's slots count from one: `title3` shows r2, and `app2` opens the detail screen
        // of r1.
        assertEquals("App r2", ((TextView) card.findViewById(R.id.title3)).getText().toString());
        card.findViewById(R.id.app2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r1", detail.getStringExtra("ID"));
        // `more` hands the collection id on, and that intent is then used to build the collection
        // screen.
        card.findViewById(R.id.more).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("c1", open.getStringExtra("ID"));

        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
        StaggeredLoadModeView apps = (StaggeredLoadModeView) activity.findViewById(R.id.list_app);
        // the see-through action bar lies over the banner, which starts at the window's top
        int[] at = new int[2];
        activity.findViewById(R.id.banner).getLocationInWindow(at);
        // The banner starts at window y 0 because the action bar lies over it.
        assertEquals(0, at[1]);
        // Keeps dragging until all four rows are shown and exactly one next-page request, with
        // limit 20, has been sent.
        until(() -> {
            drag(apps);
            return rows(apps) == 4 && server.find("id=c1&limit=20").size() == 1;
        });
        // Position 0 is the header, which carries the collection's name.
        assertEquals("Racing", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void bannerPagesShowTheirBannersAdvancingOverTheirList() throws Exception {
        // Each entry gives the tab code, the banner type and the list type.
        String[][] pages = {{"2", "featured-hot", "hot"}, {"3", "featured-new", "new"}, {"4", "featured-top", "top"},
                {"5", "featured-mini", "html5"}, {"6", "featured-game", "game"}};
        for (String[] page : pages) {
            server.on("banners?type=" + page[1] + "&", apps("b", 0, 3));
            server.on("apps?type=" + page[2] + "&", r -> apps(page[2], limit(r), limit(r) == 0 ? 2 : 0));
            MainActivity main = home(0, Integer.parseInt(page[0]));
            StaggeredLoadModeView list = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
            // The carousel lives in the list header at adapter position 0.
            ViewPager banner = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.banner);
            until(() -> rows(list) == 2);
            assertEquals(page[1], 3, banner.getAdapter().getCount());
            // the carousel keeps its 180dp however the header is inflated
            assertEquals(page[1], Math.round(180 * main.getResources().getDisplayMetrics().density), banner.getHeight());
            assertEquals(1, server.find("banners?type=" + page[1] + "&limit=0").size());
            int at = banner.getCurrentItem();
            // Four seconds on the looper clock move the carousel forward by exactly one page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(page[1], at + 1, banner.getCurrentItem());
        }
        // a banner's button on an installed package with no launcher activity opens nothing
        PackageInfo bare = new PackageInfo();
        // b0 is installed without a launcher activity. `shown` still holds the last page built,
        // whose carousel holds b0.
        bare.packageName = "com.example.b0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bare);
        ViewGroup banner = SearchTest.find(shown.get().findViewById(R.id.list_app), ViewPager.class);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Presses the button only on the carousel page showing App b0.
            if ("App b0".equals(((TextView) banner.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                banner.getChildAt(i).findViewById(R.id.download_gp).performClick();
            }
        }
        // After 400 ms nothing has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(shown.get()).getNextStartedActivity());
    }

    @Test
    public void aFailedRefreshStopsItsSpinnerAndTheCarouselRunsOnceUntilItsPageCloses() throws Exception {
        // Trending (code 7) has no banners, so it is only put through the refresh failures.
        String[][] pages = {{"2", "featured-hot", "hot"}, {"3", "featured-new", "new"}, {"4", "featured-top", "top"},
                {"5", "featured-mini", "html5"}, {"6", "featured-game", "game"}, {"7", null, "trending"}};
        for (String[] page : pages) {
            String banners = "banners?type=" + page[1] + "&", list = "apps?type=" + page[2] + "&";
            // Fifty banners, so the carousel cannot reach its end within the eight seconds
            // measured below.
            server.on(banners, apps("b", 0, 50));
            server.on(list, r -> apps(page[2], limit(r), limit(r) == 0 ? 2 : 0));
            MainActivity main = home(0, Integer.parseInt(page[0]));
            StaggeredLoadModeView grid = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
            until(() -> rows(grid) == 2);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
            // The tab's page is the first fragment and takes refreshes directly.
            SwipeRefreshLayout.OnRefreshListener tab = (SwipeRefreshLayout.OnRefreshListener) main
                    .getSupportFragmentManager().getFragments().get(0);
            // the banners fail, then the list, then the list answers a non-zero status
            String[][] failures = {{banners, null}, {list, null}, {list, "{\"status\":1}"}};
            for (String[] failure : failures) {
                // The banners are reset to succeed before each failure, so a list failure is
                // tested with its banners loaded. The list route is left failing after the last
                // step.
                server.on(banners, apps("b", 0, 50));
                server.on(failure[0], r -> failure[1]);
                tab.onRefresh();
                // Whatever fails, the spinner must stop, or this wait times out.
                until(() -> !refresh.isRefreshing());
            }
            if (page[1] == null) {
                continue;
            }
            // one page a tick, and none once the page is closed
            int[] moves = {0};
            ((ViewPager) grid.getAdapter().getView(0, null, grid).findViewById(R.id.banner))
                    .addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            moves[0]++;
                        }
                    });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // After three refreshes, eight seconds still bring exactly two page changes, one every
            // four seconds. The refreshes have not added a second timer.
            assertEquals(page[1], 2, moves[0]);
            shown.pause().stop().destroy();
            // Cleared so the next `home` call does not destroy this screen again.
            shown = null;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // Once the screen is destroyed, the carousel stops advancing.
            assertEquals(page[1], 2, moves[0]);
        }
    }

    @Test
    public void trendingGridShowsItsApps() throws Exception {
        // The first page holds t0 to t2, and any later page is empty.
        server.on("apps?type=trending&", r -> apps("t", limit(r), limit(r) == 0 ? 3 : 0));
        MainActivity main = home(0, 7);
        StaggeredLoadModeView grid = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
        until(() -> rows(grid) == 3);
        assertEquals("App t2", ((TextView) row(grid, 2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void newsPagesOpenTheArticleAndAGiftGoesOnToTheGiftStep() throws Exception {
        FlashActivity.news_cat = 7;
        FlashActivity.news_list_cat = 3;
        FlashActivity.news_gird_cat = 4;
        // Each entry gives the tab code, the news category it reads and the expected row count.
        // Codes 8 and 9 show 10 items plus one ad row, while the grid shows 10.
        int[][] pages = {{8, 7, 11}, {9, 3, 11}, {10, 4, 10}};
        for (int[] page : pages) {
            server.on("news?type=featured&cat=" + page[1] + "&", r -> newsPage(limit(r), limit(r) == 0 ? 10 : 0));
            MainActivity main = home(0, page[0]);
            StaggeredLoadModeView list = (StaggeredLoadModeView) main.findViewById(R.id.list_item);
            until(() -> rows(list) == page[2]);
            // Row 3 is n3 in all three layouts (the ad row comes after it), and n3 is the item
            // with the gift.
            list.performItemClick(row(list, 3), 3, 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("http://news.example/n3", open.getStringExtra("LINK"));
            assertTrue(open.getBooleanExtra("GIFT", false));

            NewsActivity article = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
            WebView web = (WebView) article.findViewById(R.id.webview);
            assertEquals("http://news.example/n3", shadowOf(web).getLastLoadedUrl());
            article.findViewById(R.id.gift).performClick();
            Intent gift = shadowOf(article).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), gift.getComponent().getClassName());
            // The gift button sends "gift" and the article id on to the download screen.
            assertEquals("gift", gift.getStringExtra("GIFT"));
            assertEquals("n3", gift.getStringExtra("ID"));
        }
        // a plain article has no gift button
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("LINK", "http://news.example/n9").putExtra("GIFT", false).putExtra("ID", "n9");
        NewsActivity article = Robolectric.buildActivity(NewsActivity.class, plain).setup().get();
        assertEquals(View.GONE, article.findViewById(R.id.gift).getVisibility());
    }

    // ---- rules ----

    @Test
    public void listsPageFromTheEndByTwentyOrTenAndRefreshStartsAgainAtZero() throws Exception {
        // Requests with limit 0 and 20 each get three apps, and limit 40 gets an empty page. That
        // makes six rows in all.
        server.on("apps?type=trending&", r -> apps("t", limit(r), limit(r) < 40 ? 3 : 0));
        MainActivity main = home(0, 7);
        StaggeredLoadModeView grid = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
        until(() -> {
            drag(grid);
            return server.find("type=trending&limit=40").size() == 1;
        });
        until(() -> rows(grid) == 6);
        // The next request's limit rises by 20 each time, even though each page returned only
        // three apps.
        assertEquals(List.of(0, 20, 40), limits("type=trending&"));
        // the empty page ends the paging
        drag(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the empty page, dragging sends no further request.
        assertEquals(3, limits("type=trending&").size());

        ((TrendingFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        until(() -> limits("type=trending&").size() == 6 && rows(grid) == 6);
        assertEquals(List.of(0, 20, 40, 0, 20, 40), limits("type=trending&"));
        assertEquals("App t0", ((TextView) row(grid, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("App t20", ((TextView) row(grid, 3).findViewById(R.id.name)).getText().toString());

        FlashActivity.news_cat = 7;
        // Requests with limit 0 and 10 each get ten items, so news pages advance by 10.
        server.on("news?type=featured&cat=7&", r -> newsPage(limit(r), limit(r) < 20 ? 10 : 0));
        StaggeredLoadModeView news = (StaggeredLoadModeView) home(0, 8).findViewById(R.id.list_item);
        until(() -> {
            drag(news);
            return server.find("cat=7&limit=20").size() == 1;
        });
        assertEquals(List.of(0, 10, 20), limits("cat=7&"));
        // an ad row stands after the first five items of each page
        until(() -> rows(news) == 22);
        for (int i = 0; i < 22; i++) {
            View ad = row(news, i).findViewById(R.id.ads);
            assertEquals("row " + i, i == 5 || i == 16 ? View.VISIBLE : View.GONE, ad.getVisibility());
        }
    }

    @Test
    public void aFailedRequestShowsTheErrorViewAndATapRetries() throws Exception {
        // The banners fail, and the list request that follows them is never sent.
        server.on("banners?type=featured-hot&", r -> null);
        server.on("apps?type=hot&", r -> apps("h", limit(r), limit(r) == 0 ? 2 : 0));
        MainActivity main = home(0, 2);
        View error = main.findViewById(R.id.errorView);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, server.find("apps?type=hot").size());

        server.on("banners?type=featured-hot&", apps("b", 0, 2));
        // After the tap the banners succeed, the list loads, and the error view hides again.
        error.performClick();
        StaggeredLoadModeView list = (StaggeredLoadModeView) main.findViewById(R.id.list_app);
        until(() -> rows(list) == 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void eachTabCodeBuildsItsPage() throws Exception {
        Class<?>[] table = {SuggestFragment.class, CollectionFragment.class, TopFreeFragment.class, NewFragment.class,
                TopDownloadFragment.class, MiniGameFragment.class, GameOnlineFragment.class, TrendingFragment.class,
                NewsFragment.class, NewsListFragment.class, NewsGirdFragment.class};
        // Codes 10 down to 0 come first, followed by 7 again and 42, a code outside the table.
        MainActivity main = home(0, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 7, 42);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        HomeFragmentAdapter adapter = (HomeFragmentAdapter) pager.getAdapter();
        assertEquals(13, adapter.getCount());
        for (int i = 0; i < 11; i++) {
            // Page i holds code 10 - i, and `table` is indexed by code.
            assertEquals(table[10 - i], adapter.getItem(i).getClass());
            assertEquals("Tab" + (10 - i), adapter.getPageTitle(i));
        }
        // a twelfth tab takes its code as well, and a code outside the table gets a blank page
        assertEquals(TrendingFragment.class, adapter.getItem(11).getClass());
        assertEquals(android.support.v4.app.Fragment.class, adapter.getItem(12).getClass());
        pager.setCurrentItem(12, false);
        pager.setCurrentItem(11, false);
        // Selecting page 11, the second tab with code 7, makes that page send its first trending
        // request.
        until(() -> server.find("apps?type=trending&limit=0").size() == 1);
    }

    @Test
    public void theRateDialogComesOnTheFourthStartUntilAnsweredOrRefused() throws Exception {
        // The first three starts show no dialog. The fourth one does.
        for (int i = 0; i < 3; i++) {
            home(0, 7);
            assertNull(ShadowDialog.getLatestDialog());
        }
        home(0, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing `later` closes the dialog, and the next start shows it again.
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());

        MainActivity main = home(0, 7);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        // Choosing `ok` opens the store page for this app's package, and no later start shows the
        // dialog.
        assertEquals("market://details?id=com.talvibex.appstorevn", market.getDataString());
        // Clears the dialog record, so the check below sees only dialogs from the next start.
        ShadowDialog.reset();
        home(0, 7);
        assertNull(ShadowDialog.getLatestDialog());

        // Sets the stored `VOTE` count to 3 so that the next start shows the dialog again.
        main.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("VOTE", 3).commit();
        home(0, 7);
        // Choosing `donotshow` also stops the dialog from appearing on later starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.donotshow).performClick();
        ShadowDialog.reset();
        home(0, 7);
        assertNull(ShadowDialog.getLatestDialog());

        // with no store app to open, the answer still counts
        main.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("VOTE", 3).commit();
        // With activity checking on, starting an intent that nothing resolves fails, so there is
        // no store app to open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home(0, 7);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The choice is still recorded: the stored `VOTE` count reads 4 afterwards.
        assertEquals(4, main.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("VOTE", 0));
    }
}
