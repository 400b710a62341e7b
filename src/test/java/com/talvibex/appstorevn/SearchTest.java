/*
 * Exercises the search screens against a TestServer: SearchKeyActivity, which lists suggested
 * keywords and opens SearchActivity, and SearchActivity, which shows results in pages. page builds
 * a reply of 20 apps numbered from the request's limit value, so the first item's name shows which
 * page was loaded. find walks a view tree for the first view of a class. The tests check request
 * URLs, adapter counts, started intents, toasts and that the refresh spinner stops after a failed
 * or refused reply.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A page of 20 apps starting at the request's limit. */
    static String page(String url) {
        // The regex replaces the whole URL with the digits after limit=, so a URL ending in
        // limit=20 gives 20 and ids 20 to 39; a URL without limit= stays unchanged and parseInt
        // throws.
        int from = Integer.parseInt(url.replaceAll(".*limit=(\\d+).*", "$1"));
        StringBuilder sb = new StringBuilder("{\"status\":0,\"content\":[");
        for (int i = from; i < from + 20; i++) {
            // A comma goes before every entry except the first, keeping the array valid JSON.
            sb.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"App ").append(i)
                    .append("\",\"link\":\"l\",\"desc\":\"d\",\"size\":\"1 MB\",\"icon\":\"http://img.example/a.png\","
                            + "\"banner\":\"b\",\"developer\":\"dev\",\"category\":\"c\",\"rate\":4,\"installs\":\"9\","
                            + "\"version\":\"1\",\"youtube\":\"y\",\"package_name\":\"p\",\"screenshots\":[]}");
        }
        return sb.append("]}").toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children, and null
        // comes back when nothing in the tree matches.
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keywordTapOrTypedQueryOpensSearch_emptyQueryOnlyToasts() throws Exception {
        // Answers any URL containing keywords? with two keywords, so the list is expected to hold
        // exactly two rows.
        server.on("keywords?", "{\"status\":0,\"keywords\":[\"zombie\",\"racing\"]}");
        SearchKeyActivity activity = Robolectric.buildActivity(SearchKeyActivity.class).setup().get();
        StaggeredLoadModeView list = (StaggeredLoadModeView) activity.findViewById(R.id.list);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 2));
        // The suggestion request is expected to ask for search tags starting at 0.
        assertTrue(server.find("keywords?").get(0).url.contains("type=search-tags&limit=0"));

        // Clicking position 1 picks the second keyword, which is expected to be passed on as the
        // SEARCH extra.
        list.performItemClick(null, 1, 1);
        assertEquals("racing", shadowOf(activity).getNextStartedActivity().getStringExtra("SEARCH"));

        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, which goes to the activity's listener just as a typed
        // search would.
        searchView.setQuery("zom", true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("zom", search.getStringExtra("SEARCH"));

        // The SearchView never submits blank text itself; its listener is asked directly.
        assertFalse(activity.onQueryTextSubmit(""));
        // A blank query is expected to show only the input_keyword toast and start nothing.
        assertEquals(activity.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultsPageBy20_refreshStartsAgain_rowOpensDetail() throws Exception {
        // The reply is computed from each request's URL, so every page and refresh gets its own
        // numbers.
        server.on("search?", request -> page(request.url));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("SEARCH", "zom bie")).setup().get();
        StaggeredLoadModeView list = (StaggeredLoadModeView) activity.findViewById(R.id.list_app);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 20));
        // The space in the keyword is expected to be sent as %20, and the first page to start at
        // 0.
        assertTrue(server.find("search?").get(0).url.contains("keyword=zom%20bie&limit=0"));

        // Loading more is expected to ask for limit=20 and append to the list, giving 40 rows.
        activity.onLoadMode();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 40));
        assertTrue(server.find("search?").get(1).url.contains("limit=20"));

        // Refresh is expected to start again from limit=0 and replace the rows instead of
        // appending; waiting for the third request as well keeps the old count of 20 from passing
        // early.
        activity.onRefresh();
        assertTrue(TestServer.idleUntil(() -> server.find("search?").size() == 3
                && list.getAdapter().getCount() == 20));
        assertTrue(server.find("search?").get(2).url.contains("limit=0"));
        assertEquals("App 0", ((Apps) list.getItemAtPosition(0)).getName());

        // An item click needs a laid-out child view, so the looper is idled until one exists.
        TestServer.idleUntil(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("App 0", detail.getStringExtra("NAME"));

        // the row's button on an installed package with no launcher activity opens nothing
        PackageInfo bare = new PackageInfo();
        bare.packageName = "p";
        shadowOf(activity.getPackageManager()).installPackage(bare);
        list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
        // Idles the main looper for 400 ms so that anything the click posts with a delay gets to
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshThatFailsOrIsRefusedStopsItsSpinner() throws Exception {
        server.on("search?", request -> page(request.url));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("SEARCH", "zombie")).setup().get();
        StaggeredLoadModeView list = (StaggeredLoadModeView) activity.findViewById(R.id.list_app);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout);
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 20));
        // offline, then a reply with a non-zero status
        server.on("search?", request -> null);
        activity.onRefresh();
        // The spinner is expected to stop after the failed request, and again below after a reply
        // whose status is not 0.
        assertTrue(TestServer.idleUntil(() -> server.find("search?").size() == 2 && !refresh.isRefreshing()));
        server.on("search?", request -> "{\"status\":1}");
        activity.onRefresh();
        assertTrue(TestServer.idleUntil(() -> server.find("search?").size() == 3 && !refresh.isRefreshing()));
    }
}
