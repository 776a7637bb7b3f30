/*
 * Stand-in for Google Analytics v2's Tracker (the analytics service can't be had here): logs each
 * event and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }
}
