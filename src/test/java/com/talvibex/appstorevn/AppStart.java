package com.talvibex.appstorevn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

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
        Activity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        while (activity != null) {
            Activity screen = activity;
            Intent next = null;
            long deadline = System.currentTimeMillis() + 8_000;
            while (next == null && System.currentTimeMillis() < deadline) {
                TestServer.idleUntil(() -> true);
                next = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(50);
            }
            print(screen);
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    System.out.println("-> opens " + next.getAction() + " " + next.getData());
                }
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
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
        if (pager != null) {
            // the page in view is the pager's child that starts at its scroll position
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    root = pager.getChildAt(i);
                }
            }
        }
        AbsListView list = find(root, AbsListView.class);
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
