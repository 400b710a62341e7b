/*
 * Entry point an app calls once through init. It prepares the Volley queue, NetworkOperator and
 * SMPushHelper, reads or requests a GCM registration, starts SMUpdate and looks up the country.
 * The country reply triggers a request for local push messages. Each message is stored through
 * SMPushHelper and scheduled as a daily AlarmManager alarm that starts SMLocalPushService. Every
 * new push reply first cancels the previous alarms and clears the stored pushes. username and
 * gcmid are static, so NetworkOperator can read the username without an instance.
 */
package com.sm.sdk.inapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.sm.sdk.inapp.database.SMPushHelper;
import com.sm.sdk.inapp.network.NetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;
import com.sm.sdk.inapp.util.SMUpdate;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmInAppSDK {
    /**
     * Built lazily in getInstance; until init runs, context, networkOperator and smPushHelper stay
     * null.
     */
    private static SmInAppSDK defaultInstance;
    public static String gcmid = "";
    /**
     * NetworkOperator sends this as dealerId when posting a registration ID; each init call
     * overwrites it.
     */
    public static String username = "";
    private Context context;
    private NetworkOperator networkOperator;
    private SMPushHelper smPushHelper;

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        SmInAppSDK.username = username;
    }

    public static String getGcmid() {
        return gcmid;
    }

    public static void setGcmid(String gcmid) {
        SmInAppSDK.gcmid = gcmid;
    }

    public static SmInAppSDK getInstance() {
        if (defaultInstance == null) {
            synchronized (SmInAppSDK.class) {
                if (defaultInstance == null) {
                    defaultInstance = new SmInAppSDK();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Order matters: SMVolley.init must run before NetworkOperator.init fetches the queue, and
     * both must run before getLang queues its request at the end.
     */
    public SmInAppSDK init(Context context, String username) {
        this.context = context;
        SMVolley.init(context);
        this.networkOperator = NetworkOperator.getInstance().init(context);
        this.smPushHelper = new SMPushHelper(context);
        this.smPushHelper.getWritableDatabase();
        this.smPushHelper.getReadableDatabase();
        SmInAppSDK.username = username;
        GCMRegistrar.checkDevice(this.context);
        GCMRegistrar.checkManifest(this.context);
        // setGcmid below stores this value as read, so when register is called instead, gcmid
        // keeps what getRegistrationId returned here.
        String regId = GCMRegistrar.getRegistrationId(this.context);
        if (regId.equals("")) {
            GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
        } else if (GCMRegistrar.isRegisteredOnServer(this.context)) {
        }
        setGcmid(regId);
        new SMUpdate(context, username).execute(new Void[0]);
        getLang();
        return this;
    }

    public void onDestroy() {
    }

    private void getLang() {
        this.networkOperator.getLang(getLangSuccess(), getLangError());
    }

    private Response.Listener<JSONObject> getLangSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "countryCode" throws here, so no push list is requested and
                    // alarms set by an earlier run stay in place.
                    String countrycode = response.getString("countryCode");
                    SmInAppSDK.this.getPushLocal(countrycode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getLangError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    private void getPushLocal(String countrycode) {
        this.networkOperator.getPushLocal(countrycode, getPushSuccess(), getPushError());
    }

    private Response.Listener<JSONObject> getPushSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Old alarms and stored pushes go before parsing. A reply whose status isn't
                    // 0, or that fails to parse, leaves nothing scheduled; a parse error midway
                    // keeps the entries already added.
                    SmInAppSDK.this.cancelPush();
                    SmInAppSDK.this.smPushHelper.clearPush();
                    int status = response.getInt("status");
                    if (status == 0) {
                        JSONArray jsonArray = response.getJSONArray("content");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject content = jsonArray.getJSONObject(i);
                            int hour = content.getInt("hour");
                            int minute = content.getInt("minute");
                            String name = content.getString("title");
                            String contenttext = content.getString("content");
                            String schema = content.getString("link");
                            // The array index becomes the alarm's request code, so entry 0 gets
                            // code 0 and entry 2 code 2, which is how cancelPush finds them later.
                            SmInAppSDK.this.pushLocal(name, contenttext, schema, hour, minute, i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getPushError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    /**
     * The intents are all equal, so only the request code keeps each PendingIntent apart; reusing
     * a code would replace that alarm.
     */
    private void pushLocal(String name, String contenttext, String schema, int hour, int minute, int id) {
        this.smPushHelper.addPush(hour, minute, schema, name, contenttext);
        Intent intent = new Intent(this.context, SMLocalPushService.class);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent startService = PendingIntent.getService(this.context, id, intent, 0);
        // At 14:30, for example, a push for 09:05 is first due at 09:05 tomorrow and one for 18:00
        // at 18:00 today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // a time already gone today first goes off tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startService);
    }

    /**
     * FLAG_NO_CREATE returns null at the first code with no PendingIntent, so the loop stops at
     * the first gap: a three-entry list clears codes 1 and 2.
     */
    private void cancelPush() {
        Intent intent = new Intent(this.context, SMLocalPushService.class);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this.context, 0, intent, 0));
        // the pushes after the first had request codes 1, 2, ...
        PendingIntent next;
        for (int id = 1; (next = PendingIntent.getService(this.context, id, intent, PendingIntent.FLAG_NO_CREATE)) != null; id++) {
            alarmManager.cancel(next);
            next.cancel();
        }
    }
}
