/*
 * Turns server JSON responses into model objects. Every method reads the top-level "content" array
 * in order, builds one object per element, appends it to the list the caller passed in and returns
 * that same list. Optional keys are read only after has() confirms them. A missing required key or
 * a value of the wrong type throws JSONException partway through, so items added before the
 * failure stay in the list. getAppsDes leaves out apps that are already installed, and getNews
 * inserts ad placeholder entries among the news items.
 */
package com.talvibex.appstorevn.util;

import android.content.Context;

import com.talvibex.appstorevn.model.Apps;
import com.talvibex.appstorevn.model.Collection;
import com.talvibex.appstorevn.model.News;
import com.talvibex.appstorevn.model.Wallpaper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Reads the same keys for every element. "rate" must parse as an int, "screenshots" must be an
     * array, and the other required values are read as strings.
     */
    public static ArrayList<Apps> getApps(JSONObject response, ArrayList<Apps> list_apps) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject data = content.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            apps.setPackage_name(data.getString("package_name"));
            // When "paid" or "sticky" is absent, the setter is not called and Apps keeps its own
            // default.
            if(data.has("paid")){
                apps.setPaid(data.getInt("paid"));
            }
            if (data.has("sticky")) {
                apps.setSticky(data.getInt("sticky"));
            }
            // An empty "screenshots" array gives an empty list, not null.
            JSONArray screenshot = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<String>();
            for (int j = 0; j < screenshot.length(); j++) {
                list_ss.add(screenshot.getString(j));
            }
            apps.setScreenshot(list_ss);
            if (data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            // Because results are appended, several calls with the same list add up, for example
            // one per page; the list must not be null.
            list_apps.add(apps);
        }
        return list_apps;
    }

    /**
     * Reads the same keys in the same order as getApps and fills Apps the same way, so a change to
     * the mapping in one method does not carry over to the other.
     */
    public static ArrayList<Apps> getBanner(JSONObject response, ArrayList<Apps> list_apps) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject data = content.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            apps.setPackage_name(data.getString("package_name"));
            if (data.has("paid")) {
                apps.setPaid(data.getInt("paid"));
            }
            if (data.has("sticky")) {
                apps.setSticky(data.getInt("sticky"));
            }
            JSONArray screenshot = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<String>();
            for (int j = 0; j < screenshot.length(); j++) {
                list_ss.add(screenshot.getString(j));
            }
            apps.setScreenshot(list_ss);
            if (data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            list_apps.add(apps);
        }
        return list_apps;
    }

    /**
     * Unlike getApps, this method also reads "short_desc" and never reads "sticky". It needs a
     * Context for the install check, so the result can hold fewer items than "content" has.
     */
    public static ArrayList<Apps> getAppsDes(Context context,JSONObject response, ArrayList<Apps> list_apps) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject data = content.getJSONObject(i);
            Apps apps = new Apps();
            apps.setId(data.getString("id"));
            apps.setName(data.getString("name"));
            apps.setLink(data.getString("link"));
            apps.setDesc(data.getString("desc"));
            apps.setSize(data.getString("size"));
            // The package name is set here because the install check below reads it back from the
            // object.
            apps.setPackage_name(data.getString("package_name"));
            apps.setShort_des(data.getString("short_desc"));
            apps.setIcon(data.getString("icon"));
            apps.setBanner(data.getString("banner"));
            apps.setDeveloper(data.getString("developer"));
            apps.setCategory(data.getString("category"));
            apps.setRate(data.getInt("rate"));
            apps.setInstalls(data.getString("installs"));
            apps.setVersion(data.getString("version"));
            apps.setYoutube(data.getString("youtube"));
            if(data.has("paid")){
                apps.setPaid(data.getInt("paid"));
            }
            JSONArray screenshot = data.getJSONArray("screenshots");
            ArrayList<String> list_ss = new ArrayList<String>();
            for (int j = 0; j < screenshot.length(); j++) {
                list_ss.add(screenshot.getString(j));
            }
            apps.setScreenshot(list_ss);
            if(data.has("link_type")) {
                apps.setLink_type(data.getString("link_type"));
            }
            // Apps for which Util.isPackageInstalled returns true for this context are parsed and
            // then dropped.
            if(!Util.isPackageInstalled(apps.getPackage_name(),context)){
                list_apps.add(apps);
            }

        }
        return list_apps;
    }

    /**
     * Each collection holds its own "apps" array. The nested apps are read like getAppsDes,
     * without "sticky" and without the install filter.
     */
    public static ArrayList<Collection> getCollections(JSONObject response, ArrayList<Collection> list_collection) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for (int i = 0; i < content.length(); i++) {
            JSONObject data = content.getJSONObject(i);
            Collection collection = new Collection();
            collection.setId(data.getString("id"));
            collection.setName(data.getString("name"));
            collection.setBanner(data.getString("banner"));
            collection.setDes(data.getString("desc"));
            JSONArray apps = data.getJSONArray("apps");
            // A new list is made for each collection, so no two collections share apps.
            ArrayList<Apps> list_app = new ArrayList<Apps>();
            for (int j = 0; j < apps.length(); j++) {
                JSONObject dataapp = apps.getJSONObject(j);
                Apps app = new Apps();
                app.setId(dataapp.getString("id"));
                app.setName(dataapp.getString("name"));
                app.setLink(dataapp.getString("link"));
                app.setDesc(dataapp.getString("desc"));
                app.setSize(dataapp.getString("size"));
                app.setPackage_name(dataapp.getString("package_name"));
                app.setShort_des(dataapp.getString("short_desc"));
                app.setIcon(dataapp.getString("icon"));
                app.setBanner(dataapp.getString("banner"));
                app.setDeveloper(dataapp.getString("developer"));
                app.setCategory(dataapp.getString("category"));
                app.setRate(dataapp.getInt("rate"));
                app.setInstalls(dataapp.getString("installs"));
                app.setVersion(dataapp.getString("version"));
                app.setYoutube(dataapp.getString("youtube"));
                if(dataapp.has("paid")){
                    app.setPaid(dataapp.getInt("paid"));
                }
                JSONArray screenshot = dataapp.getJSONArray("screenshots");
                ArrayList<String> list_ss = new ArrayList<String>();
                for (int k = 0; k < screenshot.length(); k++) {
                    list_ss.add(screenshot.getString(k));
                }
                app.setScreenshot(list_ss);
                if (dataapp.has("link_type")) {
                    app.setLink_type(dataapp.getString("link_type"));
                }
                list_app.add(app);
            }
            collection.setList_app(list_app);
            list_collection.add(collection);
        }
        return list_collection;
    }

    /**
     * Each element becomes a Wallpaper summary; "num_pics" must parse as an int.
     */
    public static ArrayList<Wallpaper> getWallCollection(JSONObject response, ArrayList<Wallpaper> list_wall) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for(int i=0;i<content.length();i++){
            JSONObject data = content.getJSONObject(i);
            Wallpaper wallpaper= new Wallpaper();
            wallpaper.setId(data.getString("id"));
            wallpaper.setName(data.getString("name"));
            wallpaper.setCover(data.getString("cover"));
            wallpaper.setDesc(data.getString("desc"));
            wallpaper.setNum_pics(data.getInt("num_pics"));
            list_wall.add(wallpaper);
        }
        return list_wall;
    }

    /**
     * Index i counts only within this response. Twelve items give 0–4, ad, 5–9, ad, 10, 11, which
     * is fourteen entries, and the next page starts counting from zero again.
     */
    public static ArrayList<News> getNews(JSONObject response, ArrayList<News> list_news) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for(int i=0;i<content.length();i++){
            JSONObject data = content.getJSONObject(i);
            // an ad placeholder goes after every five items
            if(i > 0  && (i % 5 ==0)) {
                // The placeholder sets only the ad flag; none of its content fields are filled.
                News n1 = new News();
                n1.setShowAds(true);
                list_news.add(n1);

                // The real item at this index still goes after its placeholder, with the same
                // fields as in the else branch.
                News n= new News();
                n.setId(data.getString("ID"));
                n.setThumb(data.getString("thumb"));
                n.setGuid(data.getString("guid"));
                n.setPost_date(data.getString("post_date"));
                n.setPost_title(data.getString("post_title"));
                n.setShowAds(false);
                n.setApp(data.getString("app"));
                // "giftcode" must be a JSON boolean or a "true"/"false" string.
                n.setGiftcode(data.getBoolean("giftcode"));
                list_news.add(n);
            }
            else {
                News n= new News();
                n.setId(data.getString("ID"));
                n.setThumb(data.getString("thumb"));
                n.setGuid(data.getString("guid"));
                n.setPost_date(data.getString("post_date"));
                n.setPost_title(data.getString("post_title"));
                n.setShowAds(false);
                n.setApp(data.getString("app"));
                n.setGiftcode(data.getBoolean("giftcode"));
                list_news.add(n);
            }
        }
        return list_news;
    }

    /**
     * Uses the same field mapping as getNews but inserts no placeholders, so every entry has
     * showAds false.
     */
    public static ArrayList<News> getNewsGird(JSONObject response, ArrayList<News> list_news) throws JSONException {
        JSONArray content = response.getJSONArray("content");
        for(int i=0;i<content.length();i++){
            JSONObject data = content.getJSONObject(i);
            News n= new News();
            n.setId(data.getString("ID"));
            n.setThumb(data.getString("thumb"));
            n.setGuid(data.getString("guid"));
            n.setPost_date(data.getString("post_date"));
            n.setPost_title(data.getString("post_title"));
            n.setShowAds(false);
            n.setApp(data.getString("app"));
            n.setGiftcode(data.getBoolean("giftcode"));
            list_news.add(n);
        }
        return list_news;
    }

}
