/*
 * Robolectric tests for SmInAppSDK, run against a local TestServer that is started before each
 * test and stopped after it. They check that init registers the device and fetches pushes with the
 * geoip reply's country, stores them through SMPushHelper and gives each a daily alarm, that a
 * fired alarm starts SMLocalPushService whose notification opens the push link, and that an
 * install referrer broadcast is reported. The SDK works asynchronously, so the helpers wait with
 * TestServer.idleUntil on requests, stored rows and alarm counts instead of asserting at once.
 */
package com.sm.sdk.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.sm.sdk.inapp.database.SMPushHelper;
import com.sm.sdk.inapp.util.SMDeviceHelper;
import com.talvibex.appstorevn.TestServer;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private static final String PUSH_URL = "get_local_message";
    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stubs the fixed endpoints the SDK calls; the push list reply differs per test and is set
        // through replyPushes.
        server = new TestServer().start()
                .on("geoip.example", "{\"countryCode\":\"VN\",\"country\":\"Vietnam\"}")
                .on("gcm.php", "{\"status\":0}")
                .on("cross_promotion", "{\"status\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * push(8, 30, Morning, link) yields an object with hour 8, minute 30, title Morning, content
     * About Morning and that link; title and link go in unescaped, so they must not contain quotes
     * or backslashes.
     */
    private static String push(int hour, int minute, String title, String link) {
        return "{\"hour\":" + hour + ",\"minute\":" + minute + ",\"title\":\"" + title
                + "\",\"content\":\"About " + title + "\",\"link\":\"" + link + "\"}";
    }

    private void replyPushes(int status, String... pushes) {
        server.on(PUSH_URL, "{\"status\":" + status + ",\"content\":[" + String.join(",", pushes) + "]}");
    }

    private static Map<String, String> form(TestServer.Request request) throws Exception {
        assertEquals("POST", request.method);
        Map<String, String> fields = new HashMap<>();
        // Parses a urlencoded body; the -1 limit keeps an empty value, so source= maps to an empty
        // string instead of failing on kv[1]. Only values are decoded, and a repeated key keeps
        // its last value.
        for (String pair : request.body.split("&")) {
            String[] kv = pair.split("=", -1);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /** The stored pushes as "hour:minute title link". */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        SMPushHelper helper = new SMPushHelper(app);
        // ORDER BY id gives insertion order, which the tests compare with the order of the reply.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT hour, minute, title, link FROM push ORDER BY id", null);
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + ":" + c.getInt(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        c.close();
        helper.close();
        return rows;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void init(int alarmCount, int storedCount) throws Exception {
        // Clearing first means that find and the wait below see only requests made by this init.
        server.requests.clear();
        SmInAppSDK.getInstance().init(app, "dealer7");
        // Waits for both requests and for the exact alarm and row counts, since registration, the
        // push fetch and storing finish off the test thread.
        assertTrue(TestServer.idleUntil(() -> !server.find(PUSH_URL).isEmpty() && !server.find("gcm.php").isEmpty()
                && alarms().size() == alarmCount && stored().size() == storedCount));
    }

    @Test
    public void initRegistersThenStoresAndSchedulesEachPushDaily() throws Exception {
        replyPushes(0, push(8, 30, "Morning", "http://a.example/1"), push(20, 5, "Evening", "http://a.example/2"));
        init(2, 2);

        List<TestServer.Request> regs = server.find("gcm.php");
        // the device's id goes out over TLS only
        assertTrue(regs.get(regs.size() - 1).url.startsWith("https://"));
        Map<String, String> reg = form(regs.get(regs.size() - 1));
        assertEquals(GCMRegistrar.getRegistrationId(app), reg.get("gcmId"));
        assertTrue(reg.get("gcmId").length() > 0);
        assertEquals("com.talvibex.appstorevn", reg.get("packageName"));
        assertEquals("dealer7", reg.get("dealerId"));
        assertEquals(SMDeviceHelper.getDeviceId(app), reg.get("deviceId"));
        assertTrue(reg.get("deviceId").length() > 0);

        TestServer.Request pushRequest = server.find(PUSH_URL).get(0);
        // The geoip request must come first because its countryCode, VN here, is what the push
        // request sends as countrycode.
        assertTrue(server.requests.indexOf(server.find("geoip.example").get(0)) < server.requests.indexOf(pushRequest));
        Map<String, String> ask = form(pushRequest);
        assertEquals("VN", ask.get("countrycode"));
        assertEquals("com.talvibex.appstorevn", ask.get("package_name"));

        assertEquals(List.of("8:30 Morning http://a.example/1", "20:5 Evening http://a.example/2"), stored());
        List<String> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            // Each alarm repeats daily, wakes the device on wall-clock time and fires a service
            // PendingIntent.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(shadowOf(alarm.operation).isServiceIntent());
        }
        // sort(null) uses string order, so 20:5 comes before 8:30; only the set of times is
        // checked, not the order of the alarms.
        times.sort(null);
        assertEquals(List.of("20:5", "8:30"), times);
    }

    @Test
    public void pushReplyReplacesOldPushesAndNonZeroStatusStoresNothing() throws Exception {
        // This row must be gone after init, so a status 0 reply replaces the stored pushes rather
        // than adding to them.
        new SMPushHelper(app).addPush(6, 0, "http://old.example", "Old", "Old push");
        replyPushes(0, push(9, 15, "New", "http://a.example/new"));
        init(1, 1);
        assertEquals(List.of("9:15 New http://a.example/new"), stored());

        replyPushes(1, push(10, 0, "Refused", "http://a.example/no"));
        // A status 1 reply must leave zero rows and zero alarms, which also clears the push and
        // alarm left by the first init.
        init(0, 0);
    }

    @Test
    public void alarmStartsServiceShowingDuePushThatOpensItsLink() throws Exception {
        Calendar now = Calendar.getInstance();
        replyPushes(0, push(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "Sale", "http://a.example/sale"));
        init(1, 1);
        // this minute has begun, so the push first goes off tomorrow
        assertTrue(alarms().get(0).triggerAtTime > System.currentTimeMillis());

        // Sending the PendingIntent fires the alarm now; Robolectric only records the resulting
        // service start, so the service is then built and started with that intent, flags 0 and
        // start id 1.
        alarms().get(0).operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SMLocalPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SMLocalPushService.class, started).create().startCommand(0, 1);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("About Sale", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must start an activity that views the push link.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://a.example/sale"), open.getData());
    }

    @Test
    public void duePushIsTheLatestAtOrBeforeNowWrappingPastMidnight() {
        // getDuePush returns the latest push at or before the given hour and minute, as an array
        // with the title at 0 and the link at 2, or null when no rows exist. 8:30 matches Morning
        // exactly, 20:4 is a minute short of Evening and so gives Morning, 23:00 gives Evening,
        // and 7:00 is before both and wraps to the day's last push, Evening.
        SMPushHelper helper = new SMPushHelper(app);
        assertNull(helper.getDuePush(12, 0));
        helper.addPush(8, 30, "http://a.example/1", "Morning", "m");
        helper.addPush(20, 5, "http://a.example/2", "Evening", "e");
        assertEquals("Morning", helper.getDuePush(8, 30)[0]);
        assertEquals("Morning", helper.getDuePush(20, 4)[0]);
        assertEquals("Evening", helper.getDuePush(23, 0)[0]);
        assertEquals("http://a.example/2", helper.getDuePush(7, 0)[2]);
    }

    private Map<String, String> referrerReport(Intent broadcast) throws Exception {
        server.requests.clear();
        app.sendBroadcast(broadcast);
        // Idling the main looper lets the receiver run before the wait for the report request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.idleUntil(() -> !server.find("cross_promotion").isEmpty()));
        TestServer.Request report = server.find("cross_promotion").get(0);
        // As with pushes, the country comes from geoip, so that request must precede the report,
        // which must go over https.
        assertTrue(server.requests.indexOf(server.find("geoip.example").get(0)) < server.requests.indexOf(report));
        assertTrue(report.url.startsWith("https://"));
        return form(report);
    }

    @Test
    public void installReferrerIsReportedWithCountryDeviceAndLanguage() throws Exception {
        Map<String, String> report = referrerReport(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=news&utm_medium=banner"));
        // The whole raw referrer string, ampersands included, comes back as source, so it is
        // encoded as one value in the body.
        assertEquals("utm_source=news&utm_medium=banner", report.get("source"));
        assertEquals("com.talvibex.appstorevn", report.get("package_name"));
        assertEquals("VN", report.get("country"));
        assertEquals(SMDeviceHelper.getDeviceId(app), report.get("device_id"));
        assertEquals(Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH), report.get("lang"));

        // Without a referrer extra the report is still sent, and source is empty rather than
        // missing.
        report = referrerReport(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals("", report.get("source"));
        assertEquals("VN", report.get("country"));
    }
}
