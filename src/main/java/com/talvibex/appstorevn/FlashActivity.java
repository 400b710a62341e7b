/*
 * Splash screen that resets app-wide settings held in public static fields, then loads them with
 * two chained requests: language first, then theme configuration. On a good theme reply it fills
 * the tab list and opens either PlayActivity with a web link or MainActivity. Statics outlive an
 * activity while the process runs, so onCreate restores defaults before loading.
 */
package com.talvibex.appstorevn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvibex.appstorevn.model.ThemeApp;
import com.talvibex.appstorevn.network.NetworkOperator;
import com.talvibex.appstorevn.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashActivity extends ActionBarActivity {

    private NetworkOperator networkOperator;
    public static int theme = 1;
    /**
     * Tab definitions built from the theme reply's "tab" array; onCreate clears the list before it
     * is refilled.
     */
    public static ArrayList<ThemeApp> themeApps = new ArrayList<>();
    public static int currentTab = 0;
    public static boolean showWallpaper = false;
    public static boolean showRingtone = false;
    public static String app_banner_cover = "";
    public static String app_menu_cover = "";
    public static int news_cat = 0;
    public static int news_list_cat = 0;
    public static int news_gird_cat = 0;
    /**
     * Set from the reply's "directMode" key.
     */
    public static boolean isDirect = true;


    /**
     * When the reply sets this, launch goes to PlayActivity with webview instead of MainActivity.
     */
    public static boolean lock = false;
    public static String webview = "";
    public static boolean turnGoogle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        news_cat = 0;
        news_list_cat = 0;
        news_gird_cat = 0;
        // The theme callback only appends, so without this clear a second launch in the same
        // process would show every tab twice.
        themeApps.clear();
        currentTab = 0;
        showWallpaper = false;
        showRingtone = false;
        app_banner_cover = "";
        app_menu_cover = "";
        isDirect = true;
        lock = false;
        webview = "";
        turnGoogle = false;
        networkOperator = NetworkOperator.getInstance().init(this);
        getLang();
    }


    /**
     * Starts the chain. The theme request is sent only after the language reply sets
     * MyApplication.lang, so the two never run in parallel.
     */
    private void getLang() {
        networkOperator.getLang(getLangSuccess(), getLangError());
    }

    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MyApplication.lang = response.getString("countryCode");
                    getAppTheme();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed language request shows a toast and stops; the splash stays up with no retry.
     */
    private Response.ErrorListener getLangError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e("LANG: ", "Err");
                Util.showToast(FlashActivity.this, getString(R.string.error_network));
            }
        };
    }

    private void getAppTheme() {
        networkOperator.getAppTheme(getAppthemeSuccess(), getAppthemeError());
    }

    /**
     * All keys below are required. A missing one throws JSONException, shows the network toast and
     * navigates nowhere, while fields parsed before it keep their new values. For example, a reply
     * lacking "lock" still updates currentTab and news_cat.
     */
    private Response.Listener<JSONObject> getAppthemeSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("THEME: ", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 0) {
                        JSONObject content = response.getJSONObject("content");
                        JSONArray tab = content.getJSONArray("tab");
                        currentTab = content.getInt("tabcurrent");
                        showRingtone = content.getBoolean("ringtone");
                        showWallpaper = content.getBoolean("wallpaper");
                        app_banner_cover = content.getString("app-banner-cover");
                        app_menu_cover = content.getString("app-menu-cover");
                        news_cat = content.getInt("news_cat");
                        news_list_cat = content.getInt("news_list_cat");
                        news_gird_cat = content.getInt("news_gird_cat");
                        isDirect = content.getBoolean("directMode");
                        lock = content.getBoolean("lock");
                        webview = content.getString("webview");
                        turnGoogle = content.getBoolean("turnGoogle");
                        // Each tab entry becomes a ThemeApp with its title, fragment number and
                        // news category, kept in reply order.
                        for (int i = 0; i < tab.length(); i++) {
                            JSONObject jsonObject = tab.getJSONObject(i);
                            ThemeApp themeApp = new ThemeApp();
                            themeApp.setTitle(jsonObject.getString("title"));
                            themeApp.setFragment(jsonObject.getInt("fragment"));
                            themeApp.setNews_cate(jsonObject.getInt("news_cat"));
                            themeApps.add(themeApp);
                        }
                        // In the lock branch the splash is not finished, so it stays on the back
                        // stack beneath PlayActivity.
                        if (lock) {
                            Intent intent = new Intent(FlashActivity.this, PlayActivity.class);
                            intent.putExtra("LINK", webview);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A non-zero status leaves defaults in place and stays on the splash.
                        Util.showToast(FlashActivity.this, getString(R.string.error_network));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(FlashActivity.this, getString(R.string.error_network));
                }
            }
        };
    }

    private Response.ErrorListener getAppthemeError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e("Theme: ", "Err");
                Util.showToast(FlashActivity.this, getString(R.string.error_network));
            }
        };
    }
}
