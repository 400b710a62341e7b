package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not part of the test run: launches FlashActivity under Robolectric (the
 * app's host here) with the JVM's proxy setting pointed at the stub server on -Dstub.port, drives
 * the main looper, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", System.getProperty("stub.port", "8099"));
        // what a user does on the way, one step at a time: tab:N, row:N, click:id, menu:id, query:text
        String[] steps = System.getProperty("steps", "").split(",");
        Activity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        for (int step = 0; ; ) {
            Activity screen = activity;
            Intent next = null;
            long deadline = System.currentTimeMillis() + 8_000;
            while (next == null && System.currentTimeMillis() < deadline) {
                // the clock moves with real time, so delayed taps and auto-advance run too
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(50);
            }
            print(screen);
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                continue;
            }
            if (next != null) {
                System.out.println("-> opens " + next.getAction() + " " + next.getData() + " " + next.getType());
            }
            if (step >= steps.length || steps[step].isEmpty()) {
                break;
            }
            System.out.println("> " + steps[step]);
            perform(activity, steps[step++]);
        }
    }

    private static void perform(Activity activity, String step) {
        String what = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        int id = activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        if (what.equals("tab")) {
            find(root, ViewPager.class).setCurrentItem(Integer.parseInt(arg));
        } else if (what.equals("row")) {
            AbsListView list = find(page(root), AbsListView.class);
            int position = Integer.parseInt(arg);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else if (what.equals("click")) {
            activity.findViewById(id).performClick();
        } else if (what.equals("menu")) {
            shadowOf(activity).clickMenuItem(id);
        } else if (what.equals("query")) {
            find(root, SearchView.class).setQuery(arg, true);
        }
    }

    /** The pager's page in view (the child that starts at its scroll position), else the root. */
    private static View page(View root) {
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return pager.getChildAt(i);
                }
            }
        }
        return root;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof ActionBarActivity && ((ActionBarActivity) activity).getSupportActionBar() != null) {
            System.out.println("   title: " + ((ActionBarActivity) activity).getSupportActionBar().getTitle());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
            }
            System.out.println("   tabs: " + titles + ", current: " + titles.get(pager.getCurrentItem()));
        }
        AbsListView list = find(page(root), AbsListView.class);
        if (list != null && list.getAdapter() != null) {
            Adapter adapter = list.getAdapter();
            System.out.println("   rows: " + adapter.getCount());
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
            System.out.println("   texts: " + String.join(" | ", texts.subList(0, Math.min(14, texts.size()))));
        }
    }

    /** The first shown view of that type, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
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
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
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
