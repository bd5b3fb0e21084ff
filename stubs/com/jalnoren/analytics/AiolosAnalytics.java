/*
 * Stand-in for the analytics SDK, which no registry reached here serves and whose server can't be had:
 * it writes each event with its values to the log (tag AiolosAnalytics).
 */
package com.jalnoren.analytics;

import android.util.Log;

import java.util.Arrays;

public class AiolosAnalytics {

    private static final String TAG = "AiolosAnalytics";

    private static final AiolosAnalytics INSTANCE = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return INSTANCE;
    }

    public void recordEvent(String eventId, String... values) {
        Log.i(TAG, "event " + eventId + " " + Arrays.toString(values));
    }

    public void viewActivating(String page) {
        Log.i(TAG, "page " + page);
    }
}
