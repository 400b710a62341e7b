/*
 * Drives the app-manager and download-manager screens under Robolectric, with a TestServer routing
 * the app's HTTP to a local server during each test. The helpers register fake packages with the
 * shadow package manager, read app names or row text out of adapters, and find a fragment's list
 * view. The first test covers the installed-app list: its ordering, system-app filtering, the
 * uninstall intent and how package-removal broadcasts update the list. The second covers the
 * downloading tab (progress, refresh broadcast, cancel) and then the downloaded-APK tab and its
 * restore flow.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talvibex.appstorevn.fragment.DownloadedFragment;
import com.talvibex.appstorevn.fragment.DownloadingFragment;
import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.FileDownload;
import com.talvibex.appstorevn.view.StaggeredLoadModeView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * A fresh server for each test; tearDown must stop it so the proxy system properties are put
     * back and its ports closed.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        // list_downloading is static and outlives a single test in the same JVM, so it is emptied
        // here to keep the downloading tab's row count predictable.
        MyApplication.list_downloading.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The label set here is what the list is expected to show as the app name and versionName what
     * it shows as the version; flags lets a test mark a package as a system app.
     */
    private static void install(String pkg, String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Casts every item to Apps, so it only works on adapters whose items are Apps objects.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Apps) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Returns the list_download view of the first attached fragment of the given type, or null
     * when no such fragment is among the activity's fragments.
     */
    private static StaggeredLoadModeView listOf(DownloadManagerActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (StaggeredLoadModeView) fragment.getView().findViewById(R.id.list_download);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appManagerListsByName_uninstallThenRemovalBroadcastDropsThatRow() throws Exception {
        // Installed out of name order, so a list kept in install order would put beta before Alpha
        // and fail the ordering check.
        install("org.example.beta", "beta", "2.0", 0);
        install("org.example.alpha", "Alpha", "1.0", 0);
        // The FLAG_SYSTEM package is expected to be filtered out of the list.
        install("org.example.sys", "Sys", "1.0", ApplicationInfo.FLAG_SYSTEM);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_app);
        // The adapter is set asynchronously, so the main looper is idled until it appears, for up
        // to 15 seconds.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter() != null));
        List<String> names = names(list.getAdapter());
        assertFalse(names.contains("Sys"));
        int beta = names.indexOf("beta");
        assertTrue(names.indexOf("Alpha") >= 0 && names.indexOf("Alpha") < beta);

        // getView builds beta's row directly, so its text can be checked without a layout pass.
        View row = list.getAdapter().getView(beta, null, list);
        assertEquals("2.0", text(row, R.id.tvversion));
        assertEquals("org.example.beta", text(row, R.id.tvpackage));
        // The delete button is expected to start an uninstall activity for that package's package:
        // URI.
        row.findViewById(R.id.btndelete).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:org.example.beta", uninstall.getDataString());

        // An uninstall is announced by both of these broadcasts; the row goes once.
        Uri data = Uri.parse("package:org.example.beta");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, data));
        // A predicate that is already true idles the looper exactly once, which is enough to
        // deliver the queued broadcasts.
        TestServer.idleUntil(() -> true);
        List<String> after = names(list.getAdapter());
        // Exactly one row fewer, even though two removal broadcasts were sent for the same
        // package.
        assertEquals(names.size() - 1, after.size());
        assertFalse(after.contains("beta"));
        assertTrue(after.contains("Alpha"));

        // Packages removed elsewhere: an update keeps its row, an unlisted one changes nothing,
        // and a listed one drops its own row.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.alpha"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // org.example.gone was never installed, so this removal names a package that is not in the
        // list.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.gone")));
        TestServer.idleUntil(() -> true);
        // The replacing removal and the unlisted package are expected to leave the list exactly as
        // it was.
        assertEquals(after, names(list.getAdapter()));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.alpha")));
        TestServer.idleUntil(() -> true);
        // Removes the string Alpha from the expected list; the next check expects only that row to
        // be gone from the adapter.
        after.remove("Alpha");
        assertEquals(after, names(list.getAdapter()));
    }

    @Test
    public void downloadManager_progressRefreshAndCancel_thenRestoreDownloadedApk() throws Exception {
        // Queued before the activity is built so the downloading tab shows it on creation, at 40
        // percent.
        FileDownload download = new FileDownload();
        download.setApp_name("Game");
        download.setProgress(40);
        MyApplication.list_downloading.add(download);
        // The build's own resource package is an APK without code: copy it in as a download.
        Properties config = new Properties();
        // The path of the build's resource APK comes from the android_resource_apk property in
        // this classpath resource.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // Both test APKs are written to Appstore/Apps under external storage, where the downloaded
        // tab is expected to find them.
        File apk = new File(Environment.getExternalStorageDirectory(), "Appstore/Apps/store.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // and one whose icon is a drawn shape, not a bitmap, built here with aapt
        File src = Files.createTempDirectory("shape").toFile();
        // A minimal source tree for aapt: a manifest whose icon points at a shape drawable instead
        // of a bitmap.
        new File(src, "res/drawable").mkdirs();
        String ns = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
        Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest " + ns
                + " package=\"com.example.shape\"><application android:icon=\"@drawable/icon\" /></manifest>").getBytes());
        Files.write(new File(src, "res/drawable/icon.xml").toPath(), ("<shape " + ns
                + "><size android:width=\"48dp\" android:height=\"48dp\" /></shape>").getBytes());
        // Requires aapt on the path and the framework resources at that location; asserting exit
        // code 0 makes a missing tool fail here rather than later in a confusing way.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", "AndroidManifest.xml", "-S", "res", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getParent() + "/shape.apk")
                .directory(src).inheritIO().start().waitFor());

        // Built only after both APK files exist, so the downloaded tab can list them.
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        TestServer.idleUntil(() -> true);
        StaggeredLoadModeView list = listOf(activity, DownloadingFragment.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Game", text(row, R.id.name));
        // The row's progress bar is expected to show the queued download's 40.
        assertEquals(40, ((NumberProgressBar) row.findViewById(R.id.progress_download)).getProgress());

        // A one-element array lets the anonymous observer set a flag that the lambda below can
        // read.
        final boolean[] changed = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // This broadcast action is expected to make the downloading adapter notify its observers.
        activity.sendBroadcast(new Intent("UPDATE_PROCESS_DOWNLOAD"));
        assertTrue(TestServer.idleUntil(() -> changed[0]));

        // Cancelling is expected to mark that same FileDownload object as cancelled and drop its
        // row from the adapter.
        row.findViewById(R.id.cancel).performClick();
        assertTrue(download.isCancel());
        assertEquals(0, list.getAdapter().getCount());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        StaggeredLoadModeView apks = listOf(activity, DownloadedFragment.class);
        // The second tab's adapter fills asynchronously, so the test waits for it before reading
        // rows.
        assertTrue(TestServer.idleUntil(() -> apks.getAdapter() != null));
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < apks.getAdapter().getCount(); i++) {
            packages.add(text(apks.getAdapter().getView(i, null, apks), R.id.tvpackage));
        }
        // The list is put in the failure message so a missing shape APK shows what was found
        // instead.
        assertTrue(packages.toString(), packages.contains("com.example.shape"));
        // The copied resource APK reports the app's own package, version 1.0 and app_name label;
        // if it were missing, indexOf would give -1 and getView would fail.
        View apkRow = apks.getAdapter().getView(packages.indexOf("com.talvibex.appstorevn"), null, apks);
        assertEquals("com.talvibex.appstorevn", text(apkRow, R.id.tvpackage));
        assertEquals("1.0", text(apkRow, R.id.tvversion));
        assertEquals(activity.getString(R.string.app_name), text(apkRow, R.id.tvapp_name));

        // Restore first asks for confirmation; pressing the positive button should lead to the
        // install_complete toast and then to an installer intent for store.apk's file URI.
        apkRow.findViewById(R.id.btnrestore).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestServer.idleUntil(() -> activity.getString(R.string.install_complete)
                .equals(ShadowToast.getTextOfLatestToast())));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getDataString());
    }
}
