// Plain stand-in for Parse's analytics (com.parse.ParseAnalytics): its service can't be reached
// here, so events are dropped.
package com.parse;

import java.util.Map;

public class ParseAnalytics {

    public static void trackEventInBackground(String name, Map<String, String> dimensions) {
    }
}
