/*
 * Takes a broadcast carrying a "referrer" extra and reports it with the device's country.
 * onReceive sets up the shared Volley queue and NetworkOperator, keeps the broadcast alive with
 * goAsync, then asks NetworkOperator.getLang for the country. The geo reply fills country_code and
 * leads to sendReferrer, which posts the referrer. The lookup listeners and report listeners share
 * the referrer, country_code and pendingResult fields. finish is called once the report is
 * answered, or once the country reply can't be parsed.
 */
package com.sm.sdk.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sm.sdk.inapp.network.NetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SMTrackingReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive before any request is queued, and used by every listener below.
     */
    private NetworkOperator networkoperator;
    private String country_code = "";
    private String referrer = "";
    private PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The queue has to exist before NetworkOperator.init fetches it through
        // SMVolley.getRequestQueue.
        SMVolley.init(context);
        this.networkoperator = NetworkOperator.getInstance().init(context);
        // the reports outlive onReceive: the broadcast is finished once the last one is answered
        this.pendingResult = goAsync();
        if (intent != null) {
            this.referrer = intent.getStringExtra("referrer");
            if (this.referrer != null) {
                getCountryCode();
                Log.i("referrer", this.referrer);
                return;
            }
            // Prefixing an empty string hands Log.i the text "null" rather than a null message;
            // both branches still go on to the country lookup.
            Log.i("referrer", "" + this.referrer);
            getCountryCode();
        }
    }

    private void getCountryCode() {
        this.networkoperator.getLang(getLangSuccess(), getLangError());
    }

    private Response.ErrorListener getLangError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // without a country the referrer is still sent, with an empty one
                SMTrackingReceiver.this.sendReferrer(SMTrackingReceiver.this.referrer, SMTrackingReceiver.this.country_code);
            }
        };
    }

    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws if the reply has no "countryCode", which lands in the catch
                    // and finishes without sending the referrer at all.
                    SMTrackingReceiver.this.country_code = response.getString("countryCode");
                    SMTrackingReceiver.this.sendReferrer(SMTrackingReceiver.this.referrer, SMTrackingReceiver.this.country_code);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SMTrackingReceiver.this.pendingResult.finish();
                }
            }
        };
    }

    private void sendReferrer(String referrer, String country_code) {
        this.networkoperator.sendReferrer(referrer, country_code, getSuccess(), getError());
    }

    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                SMTrackingReceiver.this.pendingResult.finish();
            }
        };
    }

    private Response.Listener<JSONObject> getSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("tracking", "Success");
                SMTrackingReceiver.this.pendingResult.finish();
            }
        };
    }
}
