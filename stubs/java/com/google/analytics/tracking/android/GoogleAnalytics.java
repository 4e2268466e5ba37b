// Stand-in for Google Analytics v3 for Android: hands out the app's tracker. Nothing is sent
// anywhere; the tracking id asked for is logged.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    public EasyTracker getTracker(String trackingId) {
        Log.i("GoogleAnalytics", "tracker " + trackingId);
        return EasyTracker.getInstance(context);
    }
}
