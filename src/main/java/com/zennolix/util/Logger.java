/*
 * Sends every message to the platform log at debug level, under one fixed tag.
 */
package com.zennolix.util;

import android.util.Log;

/**
 * Debug log lines under one fixed tag.
 */
public class Logger {
    private static final String TAG = "AppLock";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
