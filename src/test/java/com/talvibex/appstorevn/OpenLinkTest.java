/*
 * Checks OpenActivity, started with LINK, NAME, ICON and ID extras the way a free app's detail
 * page starts it, as it follows a link served by a TestServer. In one case the link redirects to
 * an .apk; the second fetch is held back until the test has seen the download queued and notified,
 * and then the file is expected to be saved under Appstore/Apps, the installer started and a
 * completion notification shown. In the other case a redirect chain ending at a market URI is
 * opened, and an APK URL answered with 500 ends in a failure notification with nothing queued or
 * started.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {
    private TestServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read back through Robolectric's shadow of the system NotificationManager.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** OpenActivity as a free app's detail page starts it. */
    private static OpenActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenActivity.class)
                .putExtra("LINK", link).putExtra("NAME", "Game").putExtra("ICON", "http://img.example/i.png").putExtra("ID", "42");
        return Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
    }

    private String lastText() {
        // Reads the text of the first posted notification; the tests only call it when they expect
        // a single notification.
        Notification last = notifications.getAllNotifications().get(0);
        return String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void apkLinkIsDownloadedWithProgressThenHandedToTheInstaller() throws Exception {
        // The first request for game.apk is answered at once (GetLink's check); each later one
        // waits up to 10 seconds for release and gets a 500 if it times out.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger hits = new AtomicInteger();
        server.on("get.example/1", TestServer.REDIRECT + "http://cdn.example/files/game.apk");
        // GetLink's look passes; DownloadGame's requests wait for the test
        server.on("game.apk", request -> {
            try {
                // For example, hits 1 returns APK-BYTES straight away, while hits 2 blocks in
                // await until countDown runs or the wait runs out.
                return hits.incrementAndGet() == 1 || release.await(10, TimeUnit.SECONDS) ? "APK-BYTES" : null;
            } catch (InterruptedException e) {
                return null;
            }
        });
        // Counts progress broadcasts so the test can require more than one during the download.
        AtomicInteger updates = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("UPDATE_PROCESS_DOWNLOAD"));

        OpenActivity page = open("http://get.example/1");
        // While the download request is held, the queue is expected to hold one entry carrying ID
        // 42, with one notification shown.
        assertTrue(TestServer.idleUntil(() -> !MyApplication.list_downloading.isEmpty()));
        assertEquals("42", MyApplication.list_downloading.get(0).getId());
        assertEquals(1, notifications.size());
        // Releasing the held request lets the download finish.
        release.countDown();

        // Completion is expected to empty the queue after at least two progress broadcasts.
        assertTrue(TestServer.idleUntil(() -> MyApplication.list_downloading.isEmpty() && updates.get() >= 2));
        Intent installer = shadowOf(page).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "Appstore/Apps/game.apk");
        // Only the paths are compared, which leaves the URI's scheme and authority out of the
        // check.
        assertEquals(Uri.fromFile(apk).getPath(), installer.getData().getPath());
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals("Download complete", lastText());
    }

    @Test
    public void redirectsStopAtAStoreLinkWhichIsOpenedAndAFailedDownloadNotifies() throws Exception {
        // Two redirects, the last one pointing at a market URI instead of another HTTP URL.
        server.on("get.example/2", TestServer.REDIRECT + "http://mid.example/x");
        server.on("mid.example/x", TestServer.REDIRECT + "market://details?id=com.b");
        OpenActivity page = open("http://get.example/2");
        // The page is expected to open that URI and finish itself.
        assertTrue(TestServer.idleUntil(page::isFinishing));
        assertEquals("market://details?id=com.b", shadowOf(page).getNextStartedActivity().getDataString());

        // No route matches bad.apk, so the server answers its request with 500.
        server.on("get.example/3", TestServer.REDIRECT + "http://cdn.example/bad.apk");
        OpenActivity failing = open("http://get.example/3");
        assertTrue(TestServer.idleUntil(() -> notifications.size() == 1 && "Download failed".equals(lastText())));
        // A failed download is expected to leave nothing queued and start no installer.
        assertTrue(MyApplication.list_downloading.isEmpty());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }
}
