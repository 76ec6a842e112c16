package com.jh.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class DAULogger {
    private static final String TAG = "DAU-SDK";

    public static void LogD(String message) {
        Log.d(TAG, message);
    }

    /**
     * Detail that matters only while debugging: logged at verbose level.
     */
    public static void LogDByDebug(String message) {
        Log.v(TAG, message);
    }

    public static void LogE(String message) {
        Log.e(TAG, message);
    }
}
