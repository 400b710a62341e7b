// Plain stand-in for Google Analytics v3's Tracker: the service can't be reached here, so hits are dropped.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
    }
}
