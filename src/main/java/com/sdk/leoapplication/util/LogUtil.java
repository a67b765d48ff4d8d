/*
 * Sends debug messages to Logcat under one fixed tag, but only while LOG_DEBUG is true.
 */
package com.sdk.leoapplication.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "7cwan";

    public static Boolean LOG_DEBUG = true;

    public static void d(String text) {
        if (LOG_DEBUG) {
            Log.d(TAG, text);
        }
    }
}
