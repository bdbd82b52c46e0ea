package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no package registry serves. It keeps the static
 * calls the app makes and only logs each one with android.util.Log; nothing is sent anywhere.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
    }

    public static void setReportLocation(boolean report) {
        Log.d(TAG, "setReportLocation " + report);
    }

    public static void setContinueSessionMillis(long millis) {
        Log.d(TAG, "setContinueSessionMillis " + millis);
    }
}
