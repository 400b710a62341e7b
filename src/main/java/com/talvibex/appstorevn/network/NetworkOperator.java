/*
 * Builds each store URL from the api_url resource plus a path and query, appends the lang
 * parameter in api, and queues a JsonObjectRequest on the shared Volley queue. getInstance lazily
 * creates one shared instance under a class lock; init must then be called after MyVolley.init,
 * because get and api read the context and queue it stores, which are null until then. Every
 * public method only enqueues and returns at once; results arrive later through the listeners.
 */
package com.talvibex.appstorevn.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvibex.appstorevn.MyApplication;
import com.talvibex.appstorevn.R;

import org.json.JSONObject;

/**
 * Sends the store's requests: every one is a GET whose JSON reply goes to the caller's listeners.
 * The store calls carry the current MyApplication.lang; limit is the offset of the first item.
 */
public final class NetworkOperator {
    private static NetworkOperator defaultInstance;
    private Context context;
    private RequestQueue requestQueue;

    /**
     * The outer null test skips the lock once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static NetworkOperator getInstance() {
        if (defaultInstance == null) {
            synchronized (NetworkOperator.class) {
                if (defaultInstance == null) {
                    defaultInstance = new NetworkOperator();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Returns this so calls can chain; calling it again swaps in the new context and whatever
     * queue MyVolley holds at that moment.
     */
    public NetworkOperator init(Context context) {
        this.context = context;
        this.requestQueue = MyVolley.getRequestQueue();
        return this;
    }

    private void get(String url, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // The cast picks the constructor that takes a JSONObject body, and null means the GET is
        // sent without one.
        this.requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, successListener, errorListener));
    }

    private String api(String path) {
        String url = this.context.getString(R.string.api_url) + path;
        // The separator depends on the URL built so far: with lang en, path theme becomes api_url
        // + theme?lang=en, while apps?type=game&limit=20 becomes ...&limit=20&lang=en. The
        // language text is escaped with Uri.encode.
        return url + (url.contains("?") ? "&" : "?") + "lang=" + Uri.encode(MyApplication.lang);
    }

    /**
     * Uses a fixed absolute URL instead of api, so neither api_url nor the lang parameter is
     * added.
     */
    public void getLang(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get("http://geoip.example/json", successListener, errorListener);
    }

    public void getAppTheme(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("theme"), successListener, errorListener);
    }

    /**
     * Text arguments pass through Uri.encode, so a value such as a&b stays one parameter instead
     * of starting a new one; limit is an int and needs no escaping.
     */
    public void getApp(int limit, String type, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("apps?type=" + Uri.encode(type) + "&limit=" + limit), successListener, errorListener);
    }

    public void getBanner(int limit, String type, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("banners?type=" + Uri.encode(type) + "&limit=" + limit), successListener, errorListener);
    }

    public void getCollection(int limit, String type, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("collections?type=" + Uri.encode(type) + "&limit=" + limit), successListener, errorListener);
    }

    public void getListCollections(int limit, String type, String id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("collection?type=" + Uri.encode(type) + "&id=" + Uri.encode(id) + "&limit=" + limit), successListener, errorListener);
    }

    public void searchApp(int limit, String keyword, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("search?keyword=" + Uri.encode(keyword) + "&limit=" + limit), successListener, errorListener);
    }

    public void getAppSuggest(int limit, String type, String id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("suggest?type=" + Uri.encode(type) + "&id=" + Uri.encode(id) + "&limit=" + limit), successListener, errorListener);
    }

    public void getApiDownload(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("download-suggest"), successListener, errorListener);
    }

    /**
     * Unlike the list calls this one sends no limit.
     */
    public void getGift(String type, String newsId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("gift?type=" + Uri.encode(type) + "&id=" + Uri.encode(newsId)), successListener, errorListener);
    }

    public void getKeyword(int limit, String type, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("keywords?type=" + Uri.encode(type) + "&limit=" + limit), successListener, errorListener);
    }

    public void getWallpaperCollection(int limit, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("wallpaper-collections?limit=" + limit), successListener, errorListener);
    }

    public void getWallpaper(int limit, String id, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("wallpapers?id=" + Uri.encode(id) + "&limit=" + limit), successListener, errorListener);
    }

    public void getNews(String type, String cat, int limit, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        get(api("news?type=" + Uri.encode(type) + "&cat=" + Uri.encode(cat) + "&limit=" + limit), successListener, errorListener);
    }
}
