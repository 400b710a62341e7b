/*
 * A Volley GET that puts its form parameters into the query string, encoded by
 * SMPostRequest.encode, and parses the JSON reply.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SMGetRequest extends JsonObjectRequest {

    public SMGetRequest(Context context, String url, List<BasicNameValuePair> params, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // With params [("q","a b")] the URL becomes url?q=a+b. A null list leaves url unchanged,
        // and no JSON body is sent.
        super(Method.GET, params == null ? url : url + "?" + SMPostRequest.encode(params), (JSONObject) null, successListener, errorListener);
    }
}
