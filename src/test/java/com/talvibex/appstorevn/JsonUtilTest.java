/*
 * Checks the JSON parsing helpers in JsonUtil without any network. Each test builds reply objects
 * in memory, passes them to getApps, getBanner, getNews, getNewsGird or getAppsDes, and asserts on
 * the model lists that come back. The app helper builds one complete app entry and reply wraps an
 * array with status 0. For the featured list, Robolectric supplies a Context whose shadow package
 * manager can be given installed packages.
 */
package com.talvibex.appstorevn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * Holds every key the parser reads except paid, sticky and link_type, so a test can leave them
     * out or add them by chaining put on the returned object; the two screenshots let the
     * screenshot list's size be checked.
     */
    private static JSONObject app(String id, String pkg) throws Exception {
        return new JSONObject().put("id", id).put("name", "App " + id).put("link", "http://l/" + id)
                .put("desc", "d").put("size", "12").put("icon", "i").put("banner", "b").put("developer", "dev")
                .put("category", "c").put("rate", 4).put("installs", "1000").put("version", "1.0")
                .put("youtube", "").put("package_name", pkg).put("short_desc", "s")
                .put("screenshots", new JSONArray().put("s1").put("s2"));
    }

    /**
     * Status 0 is the only status these tests send, so each reply is one the parser accepts.
     */
    private static JSONObject reply(JSONArray content) throws Exception {
        return new JSONObject().put("status", 0).put("content", content);
    }

    @Test
    public void optionalPaidStickyAndLinkTypeKeys() throws Exception {
        // The first entry leaves out the three optional keys and the second sets all of them, so
        // one parse covers both the missing and the present case.
        JSONArray content = new JSONArray().put(app("1", "p.one"))
                .put(app("2", "p.two").put("paid", 1).put("sticky", 1).put("link_type", "html5"));
        ArrayList<Apps> list = JsonUtil.getApps(reply(content), new ArrayList<Apps>());

        assertEquals(2, list.size());
        // Missing optional keys are expected to read back as 0, 0 and an empty string, not to
        // throw.
        assertEquals(0, list.get(0).getPaid());
        assertEquals(0, list.get(0).getSticky());
        assertEquals("", list.get(0).getLink_type());
        assertEquals(1, list.get(1).getPaid());
        assertEquals(1, list.get(1).getSticky());
        assertEquals("html5", list.get(1).getLink_type());
        assertEquals(2, list.get(1).getScreenshot().size());
        // a page appends to the list it is given
        assertEquals(4, JsonUtil.getBanner(reply(content), list).size());
    }

    @Test
    public void newsFeedPutsAnAdRowAfterEachFiveItemsButTheGridDoesNot() throws Exception {
        // Twelve items, with giftcode true only for index 3, so the flag can be traced to one row.
        JSONArray content = new JSONArray();
        for (int i = 0; i < 12; i++) {
            content.put(new JSONObject().put("ID", "n" + i).put("thumb", "t").put("guid", "g")
                    .put("post_date", "d").put("post_title", "T" + i).put("app", "").put("giftcode", i == 3));
        }
        ArrayList<News> news = JsonUtil.getNews(reply(content), new ArrayList<News>());

        // Ad rows follow the 5th and 10th items: items 0 to 4 sit at rows 0 to 4, an ad at 5,
        // items 5 to 9 at rows 6 to 10, an ad at 11, and items 10 and 11 at rows 12 and 13, giving
        // 14. No ad follows item 12 because 12 is not a multiple of 5.
        assertEquals(14, news.size());
        for (int i = 0; i < news.size(); i++) {
            assertEquals("row " + i, i == 5 || i == 11, news.get(i).isShowAds());
        }
        // Row 6 holds n5 because the first ad row moved every later item down by one.
        assertEquals("n5", news.get(6).getId());
        assertTrue(news.get(3).isGiftcode());
        // The grid variant gets the same content but adds no ad rows, so it keeps 12 entries and
        // row 5 is a plain item.
        ArrayList<News> grid = JsonUtil.getNewsGird(reply(content), new ArrayList<News>());
        assertEquals(12, grid.size());
        assertFalse(grid.get(5).isShowAds());
    }

    @Test
    public void featuredListLeavesOutInstalledPackages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "p.installed";
        // Only p.installed is registered with the shadow package manager; p.new is unknown to it.
        shadowOf(context.getPackageManager()).installPackage(installed);
        JSONArray content = new JSONArray().put(app("1", "p.installed")).put(app("2", "p.new"));

        // getAppsDes takes a Context so it can consult installed packages; the installed entry is
        // expected to be left out and short_desc to map to getShort_des.
        ArrayList<Apps> list = JsonUtil.getAppsDes(context, reply(content), new ArrayList<Apps>());

        assertEquals(1, list.size());
        assertEquals("p.new", list.get(0).getPackage_name());
        assertEquals("s", list.get(0).getShort_des());
    }
}
