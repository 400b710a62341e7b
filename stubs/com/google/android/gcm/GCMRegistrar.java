// Plain stand-in for GCM's GCMRegistrar (com.google.android.gcm): no network; register() keeps a
// locally generated registration id for this app in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    /**
     * Unlike GCM, which registers over the network and delivers the id later, this stores a local
     * id at once.
     */
    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString("regId", "local-" + UUID.randomUUID()).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }
}
