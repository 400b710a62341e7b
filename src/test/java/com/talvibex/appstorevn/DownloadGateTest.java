/*
 * Robolectric tests for DownloadActivity, the gate a paid app's download goes through. The user
 * picks a suggested app, installs and opens it, and only then gets the paid app's link or gift
 * code. gate builds the screen for com.target with the extras a detail page or gift news passes,
 * and earlier seeds the ClickHelper or OpenHelper record that a previous visit leaves. Suggestions
 * and gift codes come from a TestServer started and stopped around each test. PairHelper shows
 * whether a pairing for com.target was recorded.
 */
package com.talvibex.appstorevn;

import static com.talvibex.appstorevn.DetailTest.install;
import static com.talvibex.appstorevn.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvibex.appstorevn.database.ClickHelper;
import com.talvibex.appstorevn.database.OpenHelper;
import com.talvibex.appstorevn.database.PairHelper;

import it.sephiroth.android.library.widget.HListView;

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
public class DownloadGateTest {
    private TestServer server;
    /**
     * The application context, used for the helpers' databases and the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String cpi(String pkg) {
        return "{\"name\":\"" + pkg + "\",\"link\":\"http://get.example/" + pkg + "\",\"icon\":\"\",\"package_name\":\"" + pkg + "\"}";
    }

    /** The gate for com.target as a paid app's page (or gift news) opens it. */
    private static DownloadActivity gate(String gift) {
        // A null GIFT gives the download gate; "gift" gives the gift-code variant, whose request
        // carries ID 77.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra("NAME", "Target").putExtra("LINK", "http://get.example/target")
                .putExtra("PACKAGE_NAME", "com.target").putExtra("GIFT", gift).putExtra("ID", "77");
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** com.new was picked (ClickHelper) or opened (OpenHelper) for com.target before. */
    private void earlier(ClickHelper helper) {
        // earlier is also called with an OpenHelper, so OpenHelper is a ClickHelper and shares
        // this add.
        helper.add("com.new", "New app", "http://get.example/com.new", "http://img.example/i", "com.target");
    }

    @Test
    public void gatePicksInstallsOpensThenDownloads() throws Exception {
        install("com.have");
        // com.have is installed and suggested; com.new is suggested but not installed.
        server.on("download-suggest", "{\"status\":0,\"content\":[" + cpi("com.have") + "," + cpi("com.new") + "]}");
        DownloadActivity gate = gate(null);
        HListView list = (HListView) gate.findViewById(R.id.list_cpi);
        // Only com.new is listed, since the installed suggestion is left out.
        assertTrue(TestServer.idleUntil(() -> list.getAdapter().getCount() == 1));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent go = shadowOf(gate).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("http://get.example/com.new", go.getStringExtra("LINK"));
        // The picked app's name is shown, which is its package because cpi sets it so. Open stays
        // off until that app is installed.
        assertEquals("com.new", text(gate, R.id.name));
        View open = gate.findViewById(R.id.open_cpi);
        View getLink = gate.findViewById(R.id.get_link);
        assertFalse(open.isEnabled());

        install("com.new");
        gate.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(open.isEnabled());
        // Get link stays off until the picked app has been opened.
        assertFalse(getLink.isEnabled());
        open.performClick();
        assertEquals("com.new", shadowOf(gate).getNextStartedActivity().getComponent().getPackageName());
        // Opening records com.new in OpenHelper, and that enables get link.
        assertEquals(1, new OpenHelper(app).getData("com.new"));
        assertTrue(getLink.isEnabled());

        getLink.performClick();
        assertEquals(Uri.parse("http://get.example/target"), shadowOf(gate).getNextStartedActivity().getData());
        // The target's link opens as intent data, the pairing for com.target is stored, and the
        // gate closes.
        assertEquals(1, new PairHelper(app).getData("com.target"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void secondVisitRestoresThePickAndAnEmptyListSkipsTheGate() throws Exception {
        earlier(new ClickHelper(app));
        DownloadActivity gate = gate(null);
        // A ClickHelper record brings back the earlier pick, New app, without any tap.
        assertEquals("New app", text(gate, R.id.name));
        assertFalse(gate.findViewById(R.id.open_cpi).isEnabled());
        assertFalse(gate.findViewById(R.id.get_link).isEnabled());

        // installed with no launcher activity: open starts nothing and the screen stays
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.new";
        shadowOf(app.getPackageManager()).installPackage(bare);
        gate = gate(null);
        gate.findViewById(R.id.open_cpi).performClick();
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Even though nothing could be started, get link is enabled after the open tap.
        assertTrue(gate.findViewById(R.id.get_link).isEnabled());

        install("com.new");
        earlier(new OpenHelper(app));
        gate = gate(null);
        assertFalse(gate.findViewById(R.id.open_cpi).isEnabled());
        assertTrue(gate.findViewById(R.id.get_link).isEnabled());
        // Each gate in this test restored its pick, so the server holds no request for
        // download-suggest.
        assertTrue(server.find("download-suggest").isEmpty());

        // Clearing the app table removes the stored pick, so the next gate loads suggestions
        // again.
        new ClickHelper(app).getWritableDatabase().delete("app", null, null);
        server.on("download-suggest", "{\"status\":0,\"content\":[]}");
        DownloadActivity empty = gate(null);
        // An empty suggestion list makes the gate open the target link by itself and finish.
        assertTrue(TestServer.idleUntil(empty::isFinishing));
        assertEquals(Uri.parse("http://get.example/target"), shadowOf(empty).getNextStartedActivity().getData());
    }

    @Test
    public void giftCodeIsShownAndCopiedAndAReplyWithoutOneToastsError() throws Exception {
        earlier(new ClickHelper(app));
        install("com.new");
        earlier(new OpenHelper(app));
        server.on("gift?type=giftcode&id=77", "{\"status\":0,\"giftcode\":\"ABC-123\"}");
        DownloadActivity gate = gate("gift");
        TextView getLink = (TextView) gate.findViewById(R.id.get_link);
        // In gift mode, the get_link button reads Get.
        assertEquals("Get", getLink.getText().toString());
        getLink.performClick();
        // ProgressDialog is an AlertDialog too, so the wait passes over the loading dialog until
        // the dialog with the code shows.
        assertTrue(TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ABC-123", shadowOf(dialog).getMessage().toString());
        // The positive button copies the code to the clipboard, and the pairing for com.target is
        // stored as well.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) gate.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, new PairHelper(app).getData("com.target"));

        // A reply with status 1 and no giftcode makes the second tap show an Error toast.
        server.on("gift?type=giftcode&id=77", "{\"status\":1}");
        getLink.performClick();
        assertTrue(TestServer.idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
    }
}
