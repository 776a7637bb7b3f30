/*
 * Stand-in for Google Analytics v2's GoogleAnalytics (the analytics service can't be had here):
 * hands out the one tracker, which logs each event and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private final Tracker mDefaultTracker = new Tracker();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getDefaultTracker() {
        return mDefaultTracker;
    }
}
