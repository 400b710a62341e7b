/*
 * Robolectric tests for DetailActivity, the page of one app: what it shows, what its install
 * button says and what a tap on it starts. Each page is opened through open, which parses JSON
 * built by app with JsonUtil.getApps and starts the page with Util.goToDetail. Network calls go to
 * a TestServer started before each test and stopped after it. install and text are also used by
 * AppStart and DownloadGateTest. MyApplication.list_downloading is static, so tearDown empties it
 * for the next test.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talvibex.appstorevn.database.PairHelper;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.FileDownload;
import com.talvibex.appstorevn.util.JsonUtil;
import com.talvibex.appstorevn.util.Util;
import com.talvibex.appstorevn.view.NotifyingScrollView;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Stub server for this test: setUp starts a new one and tearDown stops it.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
        // list_downloading outlives the test's activities, so entries added here would otherwise
        // change the labels in later tests.
        MyApplication.list_downloading.clear();
    }

    static String app(String id, String pkg, String youtube, String more) {
        return "{\"id\":\"" + id + "\",\"name\":\"App " + id + "\",\"link\":\"http://get.example/" + id
                + "\",\"desc\":\"<b>Best</b> game\",\"size\":\"12\",\"icon\":\"http://img.example/i\",\"banner\":\"\","
                + "\"developer\":\"Dev\",\"category\":\"\",\"rate\":4,\"installs\":\"\",\"version\":\"1.2\",\"youtube\":\""
                + youtube + "\",\"package_name\":\"" + pkg + "\",\"screenshots\":[\"http://img.example/s\"]" + more + "}";
    }

    /** Installs pkg with a launcher activity. */
    static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // The activity pkg.Main with a MAIN/LAUNCHER filter gives the package a launch intent. A
        // PackageInfo alone gives it none, which the bare-package cases rely on.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Opens the page as a list does, through Util.goToDetail. */
    private DetailActivity open(String json) throws Exception {
        // getApps reads the content array, so the entry is wrapped the way a reply would carry it,
        // and get(0) is that single app.
        Apps apps = JsonUtil.getApps(new JSONObject("{\"content\":[" + json + "]}"), new ArrayList<Apps>()).get(0);
        // A plain Activity is the caller; only the intent it starts matters.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Util.goToDetail(list, apps, null);
        // The page is built from the very intent goToDetail started, so it reads the same extras
        // it would in the app.
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static String text(Activity page, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Intent tap(DetailActivity page) {
        page.findViewById(R.id.download_gp).performClick();
        // 400 ms of looper time runs any posted or delayed work the tap scheduled. null comes back
        // if nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void detailPageShowsAppRelatedAppsShareTrailerAndFade() throws Exception {
        // The related request for id 1 gets one entry, app 2.
        server.on("suggest?type=related&id=1", "{\"status\":0,\"content\":[" + app("2", "com.b", "", "") + "]}");
        DetailActivity page = open(app("1", "com.a", "yt1", ""));
        assertEquals("App 1", text(page, R.id.name));
        assertEquals("Dev", text(page, R.id.name_dev));
        assertEquals("1.2", text(page, R.id.version_detail));
        assertEquals("Size: 12Mb", text(page, R.id.size));
        // The <b> markup in desc is absent from the shown description.
        assertEquals("Best game", text(page, R.id.des));
        assertEquals("Install", text(page, R.id.text_download));

        HListView related = (HListView) page.findViewById(R.id.list_suggest);
        // The related list fills only after the reply arrives, so the test waits until its adapter
        // holds one app.
        assertTrue(TestServer.idleUntil(() -> related.getAdapter() != null && related.getAdapter().getCount() == 1));
        ((ViewGroup) related.getChildAt(0)).getChildAt(0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App 2", next.getStringExtra("NAME"));

        page.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose text is the app's link.
        assertEquals("http://get.example/1",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The trailer button shows because youtube is yt1, and its intent's data carries that id.
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_youtube).getVisibility());
        page.findViewById(R.id.play_youtube).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getDataString().contains("yt1"));

        NotifyingScrollView scroll = (NotifyingScrollView) page.findViewById(R.id.scroll_view);
        // Scrolled 60 pixels down, the action bar title shows the app name; back at 0, the title
        // is empty again.
        scroll.scrollTo(0, 60);
        assertEquals("App 1", page.getSupportActionBar().getTitle());
        scroll.scrollTo(0, 0);
        assertEquals("", page.getSupportActionBar().getTitle());
    }

    @Test
    public void labelPrefersInstalledThenHtml5ThenOwnDownload() throws Exception {
        // com.a is installed, so Open takes priority over the html5 label. com.b isn't installed,
        // so it gets Play now.
        install("com.a");
        assertEquals("Open", text(open(app("1", "com.a", "", ",\"link_type\":\"html5\"")), R.id.text_download));
        assertEquals("Play now", text(open(app("2", "com.b", "", ",\"link_type\":\"html5\"")), R.id.text_download));

        FileDownload mine = new FileDownload();
        mine.setId("4");
        mine.setProgress(40);
        FileDownload other = new FileDownload();
        other.setId("14");
        // Download entries match a page by id: mine (id 4, at 40%) marks app 4, and other (id 14)
        // matches none of the pages opened below.
        MyApplication.list_downloading.add(mine);
        MyApplication.list_downloading.add(other);
        DetailActivity page = open(app("4", "com.d", "", ""));
        assertEquals("Installing", text(page, R.id.text_download));
        assertEquals(40, ((NumberProgressBar) page.findViewById(R.id.downloading)).getProgress());
        // While its download runs, the button is disabled.
        assertFalse(page.findViewById(R.id.download_gp).isEnabled());

        // a download whose id only contains this id is another app's
        MyApplication.list_downloading.remove(mine);
        // The same FileDownload object is reused: removed now, then added back with id 1 further
        // down.
        DetailActivity one = open(app("1", "com.e", "", ""));
        assertEquals("Install", text(one, R.id.text_download));
        // The broadcast makes the page read list_downloading again, and idle lets its receiver
        // run.
        one.sendBroadcast(new Intent("UPDATE_PROCESS_DOWNLOAD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Install", text(one, R.id.text_download));
        // mine is changed while it is out of the list, then added back as app 1's download at 70%.
        mine.setId("1");
        mine.setProgress(70);
        MyApplication.list_downloading.add(mine);
        one.sendBroadcast(new Intent("UPDATE_PROCESS_DOWNLOAD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Installing", text(one, R.id.text_download));
        assertEquals(70, ((NumberProgressBar) one.findViewById(R.id.downloading)).getProgress());
    }

    @Test
    public void tapOpensFreeAppsPairedPaidAppsOrTheGate() throws Exception {
        DetailActivity free = open(app("1", "com.a", "", ""));
        // A free app's tap opens OpenActivity with its link and id, and the page marks the app
        // Installing at once.
        Intent go = tap(free);
        assertEquals(OpenActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("http://get.example/1", go.getStringExtra("LINK"));
        assertEquals("1", go.getStringExtra("ID"));
        assertEquals("Installing", text(free, R.id.text_download));
        assertFalse(free.findViewById(R.id.download_gp).isEnabled());
        install("com.a");
        // Installing com.a and sending PACKAGE_ADDED turns the label to Open and enables the
        // button again.
        free.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open", text(free, R.id.text_download));
        assertTrue(free.findViewById(R.id.download_gp).isEnabled());
        // An installed app's tap starts the launcher activity of its own package.
        assertEquals("com.a", tap(free).getComponent().getPackageName());
        // an installed package with no launcher activity opens nothing
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.c";
        // Only a PackageInfo is added here, with no activities.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bare);
        assertNull(tap(open(app("3", "com.c", "", ""))));

        String paid = app("2", "com.b", "", ",\"paid\":1");
        // A paid app that isn't paired yet goes to the DownloadActivity gate, which receives its
        // package.
        go = tap(open(paid));
        assertEquals(DownloadActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("com.b", go.getStringExtra("PACKAGE_NAME"));
        // Once PairHelper records com.b, a tap on it opens OpenActivity as a free app's tap does.
        new PairHelper(free).add("com.b");
        assertEquals(OpenActivity.class.getName(), tap(open(paid)).getComponent().getClassName());
    }
}
