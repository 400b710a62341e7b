/*
 * A Volley request that sends its parameters as a URL-encoded form body instead of JSON, while
 * still parsing a JSON reply. Its encode method also builds the query strings for SMGetRequest.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SMPostRequest extends JsonObjectRequest {
    private final List<BasicNameValuePair> params;

    public SMPostRequest(Context context, int method, String url, List<BasicNameValuePair> params, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, successListener, errorListener);
        this.params = params;
    }

    /**
     * Joins pairs as name=value with & between them. For example, [("id","5"),("q","a&b")] gives
     * id=5&q=a%26b. A null value is encoded as an empty value.
     */
    static String encode(List<BasicNameValuePair> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (BasicNameValuePair pair : params) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this path is not expected to run.
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // The body is encoded afresh on each call from the list passed to the constructor.
            // Changes made to that list after construction therefore show up in the body.
            return encode(this.params).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
