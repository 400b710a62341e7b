/*
 * Walks the app screen by screen from FlashActivity under Robolectric, sending all http and https
 * traffic to the local stub server, and prints what each screen shows. start keeps a stack of
 * activity controllers. After each wait it follows any activity the screen started inside the app;
 * otherwise it applies the next user step from -Dsteps, either going back down the stack or
 * handing the step to perform. print describes a screen through find, page and texts, which walk
 * the shown view tree depth first. perform and print search the same place, the pager's visible
 * page, so a row:N step taps the list whose rows were printed last.
 */
package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.sm.sdk.inapp.SMLocalPushService;

import it.sephiroth.android.library.widget.HListView;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not part of the test run: launches FlashActivity under Robolectric (the
 * app's host here) with the JVM's proxy settings (http and https) pointed at the stub server on
 * -Dstub.port, trusting its certificate, drives the main looper, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Both proxies use the same port, so the stub server must answer http and https traffic on
        // that one port. The port is 8099 when -Dstub.port is unset.
        String port = System.getProperty("stub.port", "8099");
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", port);
        // the SDK's https hosts answer with the stub server's own certificate
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, so the stub certificate added below is the only
        // entry handed to TestServer.trust.
        trusted.load(null, null);
        // The certificate is fetched over plain http from the same stub server before its trust is
        // installed.
        try (InputStream pem = new URL("http://localhost:" + port + "/stub.pem").openStream()) {
            trusted.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        TestServer.trust(trusted, new char[0]);
        // what a user (or the system) does on the way, one step at a time: tab:N, row:N, hrow:id:N,
        // click:id, menu:id, query:text, install:package, referrer:text, alarm:0, back
        String[] steps = System.getProperty("steps", "").split(",");
        // Controllers of every screen still kept, with the one shown on top; back pops from here.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(FlashActivity.class).setup());
        Activity activity = stack.peek().get();
        // step counts consumed entries of steps. Following an in-app start consumes none, so a
        // chain of automatic screens runs before the next step is applied.
        for (int step = 0; ; ) {
            Activity screen = activity;
            Intent next = null;
            // Each screen gets up to 8 seconds of real time to start something, so a screen that
            // starts nothing is printed only after the full wait.
            long deadline = System.currentTimeMillis() + 8_000;
            while (next == null && System.currentTimeMillis() < deadline) {
                // the clock moves with real time, so delayed taps and auto-advance run too
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(screen).getNextStartedActivity();
                // The real sleep gives work outside the main looper time to finish between looper
                // slices.
                Thread.sleep(50);
            }
            print(screen);
            // Only activities of the app's own package are built and followed. Anything else, such
            // as a browser or a chooser, is just printed.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                // The class named in the intent is loaded and built with that very intent, so its
                // extras reach the new screen as they would in the app.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen below is paused and stopped but kept on the stack, so back can
                // restart it.
                stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(type, next).setup());
                activity = stack.peek().get();
                continue;
            }
            if (next != null) {
                System.out.println("-> opens " + (next.getComponent() != null ? next.getComponent().flattenToShortString()
                        : next.getAction() + " " + next.getData() + " " + next.getType()));
            }
            // The walk ends after the last step or at an empty entry, but only once the current
            // screen has been waited on and printed.
            if (step >= steps.length || steps[step].isEmpty()) {
                break;
            }
            System.out.println("> " + steps[step]);
            // step is advanced inside this check, so perform below reads the same entry as
            // steps[step - 1].
            if (steps[step++].equals("back")) {
                // back to the screen below that is still open
                stack.pop().pause().stop().destroy();
                // Screens below that finished themselves, for example one that finished after
                // starting the next screen, are dropped without being resumed.
                while (stack.peek().get().isFinishing()) {
                    stack.pop();
                }
                // The kept screen goes through restart and resume, as a real activity does when it
                // returns to the front.
                activity = stack.peek().restart().resume().get();
            } else {
                perform(activity, steps[step - 1]);
            }
        }
    }

    private static void perform(Activity activity, String step) throws Exception {
        // Every step other than back is name:argument, split at the first colon. For example,
        // hrow:list_suggest:2 gives hrow and list_suggest:2.
        String what = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        // arg is also looked up as an id resource name. getIdentifier gives 0 when no id has that
        // name, and only the click and menu steps use this id.
        int id = activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        if (what.equals("tab")) {
            // setCurrentItem with smoothScroll false switches the tab at once, without an
            // animation to wait for.
            find(root, ViewPager.class).setCurrentItem(Integer.parseInt(arg), false);
        } else if (what.equals("row")) {
            // The list is searched in the visible page only, as print does, so lists on other tabs
            // are not hit.
            AbsListView list = find(page(root), AbsListView.class);
            int position = Integer.parseInt(arg);
            // A fresh row view is made from the adapter with no convertView, rather than taken
            // from the laid-out list.
            View row = list.getAdapter().getView(position, null, list);
            // a row with a click listener of its own takes the tap, else the list does
            if (!row.performClick()) {
                // The position is passed as the item id too, so listeners that read the id get the
                // position.
                list.performItemClick(row, position, position);
            }
        } else if (what.equals("click")) {
            // a tap on a disabled view does nothing
            View view = activity.findViewById(id);
            if (view.isEnabled()) {
                view.performClick();
            } else {
                System.out.println("   " + arg + " is disabled");
            }
        } else if (what.equals("menu")) {
            // The menu item is clicked by resource id through the shadow, as if it were chosen
            // from the options menu.
            shadowOf(activity).clickMenuItem(id);
        } else if (what.equals("query")) {
            // With submit true, the SearchView's query-submit listener runs as it would when
            // search is pressed.
            find(root, SearchView.class).setQuery(arg, true);
        } else if (what.equals("hrow")) {
            HListView list = (HListView) activity.findViewById(activity.getResources().getIdentifier(
                    arg.split(":")[0], "id", activity.getPackageName()));
            // For hrow:list_suggest:0, the HListView with id list_suggest is found and position 0
            // is tapped. The view passed is null, so a listener that reads the view gets null.
            int position = Integer.parseInt(arg.split(":")[1]);
            list.performItemClick(null, position, position);
        } else if (what.equals("install")) {
            // installed with a launcher activity, and announced as the system announces an install
            DetailTest.install(arg);
            // The package: URI carries the package name the way the system's PACKAGE_ADDED
            // broadcast does.
            activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + arg)));
        } else if (what.equals("referrer")) {
            // as the store sends it after an install
            activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(activity.getPackageName()).putExtra("referrer", arg));
        } else if (what.equals("alarm")) {
            // the first daily push alarm goes off: its service runs and posts the notification
            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // The argument after alarm: is not read. The intent saved in the next scheduled
            // alarm's PendingIntent is what the service receives.
            Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
            Robolectric.buildService(SMLocalPushService.class, intent).create().startCommand(0, 1);
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification posted so far is printed, together with the data of the intent
            // its tap would send.
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " -> " + shadowOf(notification.contentIntent).getSavedIntent().getData());
            }
        }
    }

    /** The pager's page in view (the child that starts at its scroll position), else the root. */
    private static View page(View root) {
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Pages sit side by side, so the page whose left edge equals the pager's scrollX
                // is the one on screen. For example, with pages 1080 wide, scrollX 1080 matches
                // the child at left 1080. Children are matched by position rather than by index.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return pager.getChildAt(i);
                }
            }
        }
        // Without a shown pager, the whole window is searched.
        return root;
    }

    /**
     * Reports what a screen shows: the line == ClassName, then one line per kind of content found.
     */
    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof ActionBarActivity && ((ActionBarActivity) activity).getSupportActionBar() != null) {
            System.out.println("   title: " + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
        }
        // This reads the latest toast of the whole run, so one toast is printed again for later
        // screens until another replaces it.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed, since the latest dialog may already have
        // been dismissed.
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + String.join(" | ", texts));
        }
        WebView web = find(root, WebView.class);
        if (web != null) {
            System.out.println("   web page: " + shadowOf(web).getLastLoadedUrl());
        }
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // getPageTitle may give null, which String.valueOf prints as "null".
                titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
            }
            System.out.println("   tabs: " + titles + ", current: " + titles.get(pager.getCurrentItem()));
        }
        // A filled list in the visible page takes priority over the loose texts. find skips an
        // empty list, so a screen holding only an empty list falls back to texts.
        AbsListView list = find(page(root), AbsListView.class);
        if (list != null && list.getAdapter() != null) {
            Adapter adapter = list.getAdapter();
            System.out.println("   rows: " + adapter.getCount());
            // At most 5 rows are printed, and rows with no visible text don't count toward those
            // 5. The rows line counts all items.
            for (int i = 0, shown = 0; i < adapter.getCount() && shown < 5; i++) {
                List<String> texts = new ArrayList<>();
                texts(adapter.getView(i, null, list), texts);
                if (!texts.isEmpty()) {
                    System.out.println("   - " + String.join(" | ", texts));
                    shown++;
                }
            }
        } else {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            // At most 14 texts are printed, in the window's depth-first order.
            System.out.println("   texts: " + String.join(" | ", texts.subList(0, Math.min(14, texts.size()))));
        }
    }

    /** The first shown view of that type, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // isShown is false when this view or any parent isn't visible, so a hidden branch is cut
        // off whole.
        if (!view.isShown()) {
            return null;
        }
        // A list with no items doesn't count as found, and the search goes on into its children
        // and siblings. For example, find(root, AbsListView.class) passes an empty list to reach a
        // filled one after it.
        if (type.isInstance(view) && (!(view instanceof AbsListView) || ((AbsListView) view).getCount() > 0)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        // Only the view's own visibility is checked here. The recursion still stops at an
        // invisible or gone parent, so its children are left out too.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are collected as well. Empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
