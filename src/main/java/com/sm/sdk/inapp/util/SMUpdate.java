/*
 * Sends the device's push registration ID to the server. doInBackground picks the ID off the main
 * thread, and onPostExecute, back on the main thread, passes it to NetworkOperator. The username
 * appears only in the success log line.
 */
package com.sm.sdk.inapp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.sm.sdk.inapp.SmInAppSDK;
import com.sm.sdk.inapp.network.NetworkOperator;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class SMUpdate extends AsyncTask<Void, Void, String> {
    private Context context;
    private String username;

    public SMUpdate(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    @Override
    protected String doInBackground(Void... params) {
        String regId = SmInAppSDK.getGcmid();
        // When the SDK's stored ID is empty, the ID that GCMRegistrar kept for this context is
        // used instead.
        if (regId.equals("")) {
            regId = GCMRegistrar.getRegistrationId(this.context);
        }
        return regId;
    }

    @Override
    protected void onPostExecute(String regId) {
        NetworkOperator.getInstance().sendRegId(regId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("SMUpdate", "registered " + SMUpdate.this.username);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; nothing retries the send.
                error.printStackTrace();
            }
        });
    }
}
