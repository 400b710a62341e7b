/*
 * Holds one process-wide Volley request queue bound to the application context. init has to run
 * before getRequestQueue, which otherwise returns null.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class SMVolley {
    private static RequestQueue requestQueue;
    private static Context appContext;

    private SMVolley() {
    }

    public static void init(Context context) {
        // A call with the same application context keeps the existing queue. A different context
        // stops the old queue and builds a new one.
        if (requestQueue == null || appContext != context.getApplicationContext()) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            appContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(appContext);
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
