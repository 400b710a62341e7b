/*
 * Builds the SDK's HTTP requests and queues them on the shared Volley queue, leaving all parsing
 * to the caller's listeners. getLang is a plain GET whose JSON reply carries the country.
 * getPushLocal and sendReferrer post that country with the package name and device language.
 * sendRegId posts a GCM registration ID with the package name, SmInAppSDK's username and the
 * device ID.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.sm.sdk.inapp.SmInAppSDK;
import com.sm.sdk.inapp.util.SMDeviceHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class NetworkOperator {
    private static NetworkOperator defaultInstance;
    private Context context;
    /**
     * Taken from SMVolley in init, so SMVolley.init must run first; a caller that skips init gets
     * a null context and queue.
     */
    private RequestQueue requestQueue;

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
     * The instance is shared, so each init call replaces the context and queue for every later
     * request.
     */
    public NetworkOperator init(Context context) {
        this.context = context;
        this.requestQueue = SMVolley.getRequestQueue();
        return this;
    }

    public void sendRegId(String regId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        this.requestQueue.add(new SMPostRequest(this.context, Request.Method.POST, "https://tool.push-sdk.example/push-sdk/gcm.php?registerId=1", getSendRegParam(regId), successListener, errorListener));
    }

    private List<BasicNameValuePair> getSendRegParam(String regId) {
        List<BasicNameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("gcmId", regId));
        list.add(new BasicNameValuePair("packageName", this.context.getPackageName()));
        // Read from SmInAppSDK's static username at call time, so this is whatever the last init
        // set.
        list.add(new BasicNameValuePair("dealerId", SmInAppSDK.getUsername()));
        list.add(new BasicNameValuePair("deviceId", SMDeviceHelper.getDeviceId(this.context)));
        return list;
    }

    public void getLang(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        this.requestQueue.add(new SMGetRequest(this.context, "http://geoip.example/json", null, successListener, errorListener));
    }

    public void getPushLocal(String countrycode, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        this.requestQueue.add(new SMPostRequest(this.context, Request.Method.POST, "http://api.push-service.example/push/get_local_message", getPushParams(countrycode), successListener, errorListener));
    }

    private List<BasicNameValuePair> getPushParams(String countrycode) {
        List<BasicNameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("package_name", this.context.getPackageName()));
        list.add(new BasicNameValuePair("countrycode", countrycode));
        // The default locale's language code is lowercased with English rules, so "en" stays "en"
        // under any default locale, including Turkish case mapping.
        list.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH)));
        return list;
    }

    public void sendReferrer(String referrer, String countryCode, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        this.requestQueue.add(new SMPostRequest(this.context, Request.Method.POST, "https://api.promo-service.example/app/inapp_sdk/cross_promotion.php", getReferrerParams(referrer, countryCode), successListener, errorListener));
    }

    private List<BasicNameValuePair> getReferrerParams(String referrer, String countryCode) {
        List<BasicNameValuePair> list = new ArrayList<>();
        // The referrer is sent exactly as received; SMTrackingReceiver calls this even when the
        // intent had no referrer extra.
        list.add(new BasicNameValuePair("source", referrer));
        list.add(new BasicNameValuePair("package_name", this.context.getPackageName()));
        list.add(new BasicNameValuePair("country", countryCode));
        list.add(new BasicNameValuePair("device_id", SMDeviceHelper.getDeviceId(this.context)));
        list.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH)));
        return list;
    }
}
