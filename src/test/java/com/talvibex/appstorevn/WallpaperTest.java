/*
 * Robolectric tests of the wallpaper screens, run against a local TestServer that setUp loads with
 * canned JSON for the collections and wallpapers endpoints. The first test pages through
 * collections 20 at a time. It then opens a collection whose list shows a header followed by its
 * pictures, and opens one picture full size. The second test drags from the left edge to check
 * that a short drag springs back and a long one finishes the activity. Each test builds its
 * activity only after setUp has registered the handlers, and tearDown stops the server after every
 * test.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talvibex.appstorevn.view.StaggeredLoadModeView;
import com.talvibex.appstorevn.view.SwipeBackLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        server.on("wallpaper-collections?", request -> {
            // The limit parameter is read as the start offset, so a URL holding limit=20 yields
            // ids c20 to c39; a URL without limit leaves the text unchanged and parseInt throws
            // NumberFormatException.
            int from = Integer.parseInt(request.url.replaceAll(".*limit=(\\d+).*", "$1"));
            StringBuilder sb = new StringBuilder("{\"status\":0,\"content\":[");
            // Every call returns exactly 20 collections, so the list never runs out of pages.
            for (int i = from; i < from + 20; i++) {
                // The comma goes before each item after the first, which keeps the array valid
                // JSON; num_pics 12 is what later shows as "12 Images".
                sb.append(i > from ? "," : "").append("{\"id\":\"c").append(i).append("\",\"name\":\"Col ").append(i)
                        .append("\",\"cover\":\"http://img.example/c.png\",\"desc\":\"Nice\",\"num_pics\":12}");
            }
            return sb.append("]}").toString();
        });
        // Two pictures in all: later pages are empty.
        server.on("wallpapers?", request -> "{\"status\":0,\"content\":{\"pics\":[" + (request.url.contains("limit=0")
                ? "{\"pic\":\"http://img.example/p1.png\",\"thumb\":\"http://img.example/t1.png\"},"
                + "{\"pic\":\"http://img.example/p2.png\",\"thumb\":\"http://img.example/t2.png\"}" : "") + "]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh, unattached view for position 0 and reads the text of the TextView with the
     * given id.
     */
    private static String text(StaggeredLoadModeView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void collectionsPageBy20_openCollectionWithHeader_pictureOpensFullSize() throws Exception {
        WallpaperCollectionActivity collections = Robolectric.buildActivity(WallpaperCollectionActivity.class).setup().get();
        StaggeredLoadModeView list = (StaggeredLoadModeView) collections.findViewById(R.id.list_app);
        // The first page must give exactly 20 items, one per collection sent.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 20));
        assertEquals("12 Images", text(list, R.id.number_image));
        // Loading more must issue a second request whose offset is 20, right after the first page,
        // bringing the count to 40.
        collections.onLoadMode();
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 40));
        assertTrue(server.find("wallpaper-collections?").get(1).url.contains("limit=20"));

        // Collections have no header row, so position 1 is collection c1, and its id travels in
        // the "ID" extra.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(collections).getNextStartedActivity();
        assertEquals("c1", open.getStringExtra("ID"));
        WallpaperActivity wall = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        StaggeredLoadModeView pics = (StaggeredLoadModeView) wall.findViewById(R.id.list_app);
        // The count of 3 is one header row plus the two pictures served for limit=0.
        assertTrue(TestServer.idleUntil(() -> pics.getAdapter().getCount() == 3));
        assertTrue(server.find("wallpapers?").get(0).url.contains("id=c1&limit=0"));
        // Position 0 is the collection's header; it opens nothing.
        assertEquals("Col 1", text(pics, R.id.name));
        assertEquals("Nice", text(pics, R.id.desc));
        assertEquals("12 Images", text(pics, R.id.number_image));
        pics.performItemClick(null, 0, 0);
        assertNull(shadowOf(wall).getNextStartedActivity());

        // Since the header takes position 0, position 1 is the first picture, p1, whose full-size
        // URL goes in the "LINK" extra.
        pics.performItemClick(null, 1, 1);
        Intent full = shadowOf(wall).getNextStartedActivity();
        assertEquals(DetailImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://img.example/p1.png", full.getStringExtra("LINK"));
        assertFalse(Robolectric.buildActivity(DetailImageActivity.class, full).setup().get().isFinishing());
    }

    /**
     * Synthesizes a gesture at y 200: down at x 2 near the left edge, moves to 30, toX/2 and toX
     * at 20 ms steps, then up at 100 ms. It then idles the main looper for 2 s so any settle
     * animation completes.
     */
    private static void drag(Activity activity, float toX) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {2, 30, toX / 2, toX};
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void shortDragFromLeftEdgeSpringsBack_longDragFinishes() throws Exception {
        WallpaperCollectionActivity activity = Robolectric.buildActivity(WallpaperCollectionActivity.class).setup().get();
        StaggeredLoadModeView list = (StaggeredLoadModeView) activity.findViewById(R.id.list_app);
        assertTrue(TestServer.idleUntil(() -> list.getChildCount() > 0));
        SwipeBackLayout layout = SearchTest.find(activity.getWindow().getDecorView(), SwipeBackLayout.class);

        // A 60 px drag is expected to spring back: the activity stays open and the content returns
        // to left 0.
        drag(activity, 60);
        assertFalse(activity.isFinishing());
        assertEquals(0, layout.getChildAt(0).getLeft());

        // A drag to 80% of the layout's width is expected to finish the activity.
        drag(activity, layout.getWidth() * 0.8f);
        assertTrue(activity.isFinishing());
    }
}
