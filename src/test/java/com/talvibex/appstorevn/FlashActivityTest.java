/*
 * Drives the splash screen against the in-test server, which answers a geo lookup first and then a
 * theme request. The tests check three outcomes. A good theme fills the static `FlashActivity`
 * fields and starts `MainActivity`. A theme with `lock` set starts `PlayActivity` on its `webview`
 * link instead. Each kind of failure shows the network toast and starts nothing. `setUp` registers
 * a default geo reply that a test may override, and `tearDown` stops the server after every test.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        // The country code TH in this reply must reappear as `lang=TH` in the theme request.
        server.on("geoip.example/json", "{\"countryCode\":\"TH\",\"status\":\"success\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a status-0 theme reply with the given `lock` value. When `without` is not null, that
     * key is removed together with its value and the comma after it.
     */
    private static String theme(boolean lock, String without) {
        String content = "\"tab\":[{\"title\":\"Hot\",\"fragment\":2,\"news_cat\":0},"
                + "{\"title\":\"News\",\"fragment\":8,\"news_cat\":7},{\"title\":\"Top\",\"fragment\":0,\"news_cat\":0}],"
                + "\"tabcurrent\":1,\"ringtone\":false,\"wallpaper\":true,\"app-banner-cover\":\"b\","
                + "\"app-menu-cover\":\"m\",\"news_cat\":7,\"news_list_cat\":3,\"news_gird_cat\":4,"
                + "\"directMode\":false,\"lock\":" + lock + ",\"webview\":\"http://games.example/g1/index.html\","
                + "\"turnGoogle\":false";
        if (without != null) {
            // For example, `without` = "lock" strips `"lock":false,`, leaving a reply that lacks
            // the `lock` key.
            content = content.replaceAll("\"" + without + "\":[^,]*,", "");
        }
        return "{\"status\":0,\"content\":{" + content + "}}";
    }

    @Test
    public void languageThenThemeFillsTabsInOrderAndOpensHome() throws Exception {
        server.on("/theme", theme(false, null));
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();

        // `peekNextStartedActivity` leaves the recorded intent in place, so the later
        // `getNextStartedActivity` call still sees it.
        assertTrue(TestServer.idleUntil(() -> shadowOf(flash).peekNextStartedActivity() != null));
        // the theme asks in the language the first reply gave
        assertEquals(1, server.find("api.appstorevn.example/theme?lang=TH").size());
        // The three tabs keep the order of the `tab` array, and each carries its own title and
        // fragment code.
        assertEquals(3, FlashActivity.themeApps.size());
        assertEquals("Hot", FlashActivity.themeApps.get(0).getTitle());
        assertEquals(8, FlashActivity.themeApps.get(1).getFragment());
        assertEquals(0, FlashActivity.themeApps.get(2).getFragment());
        assertEquals(1, FlashActivity.currentTab);
        assertTrue(FlashActivity.showWallpaper);
        assertEquals(MainActivity.class.getName(),
                shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
        // On the normal path the splash finishes once home is started.
        assertTrue(flash.isFinishing());
    }

    @Test
    public void lockOpensThePlayerOnTheWebviewLink() throws Exception {
        server.on("/theme", theme(true, null));
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();

        assertTrue(TestServer.idleUntil(() -> shadowOf(flash).peekNextStartedActivity() != null));
        Intent play = shadowOf(flash).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://games.example/g1/index.html", play.getStringExtra("LINK"));
        // In lock mode the splash stays open behind the player.
        assertFalse(flash.isFinishing());

        // Builds the player from the captured intent, so the `LINK` extra is what reaches its web
        // view.
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        WebView webView = (WebView) player.findViewById(R.id.webview);
        assertEquals("http://games.example/g1/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void failuresShowTheNetworkToastAndStayOnTheSplash() throws Exception {
        String error = "Network error, please try again";
        // a failed language request (500), a failed theme request, a non-zero status, a missing key
        String[][] cases = {
                {"geoip.example/json", null},
                {"/theme", null},
                {"/theme", "{\"status\":1,\"content\":{}}"},
                {"/theme", theme(false, "lock")},
        };
        for (String[] c : cases) {
            // Each case first restores both routes to good replies and then overrides a single
            // route, so only one thing fails per case.
            server.on("geoip.example/json", "{\"countryCode\":\"TH\"}");
            server.on("/theme", theme(false, null));
            // A null reply from the handler makes that request fail, as the cases above describe.
            server.on(c[0], request -> c[1]);
            // Clears the toast left by the previous case; otherwise the wait below would succeed
            // at once.
            ShadowToast.reset();
            FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();

            // The message names the route and the reply, so a timeout shows which case hung.
            assertTrue(c[0] + " " + c[1], TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(flash).getNextStartedActivity());
            assertFalse(flash.isFinishing());
        }
    }
}
