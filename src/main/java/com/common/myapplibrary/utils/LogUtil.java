/*
 * Sends verbose logs to Logcat only after setDebugMode(true); a null tag or message is replaced,
 * so Log.v always gets non-null values.
 */
package com.common.myapplibrary.utils;

import android.util.Log;

/**
 * Logs only in debug mode.
 */
public class LogUtil {
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void v(String tag, String msg) {
        if (debugMode) {
            Log.v(tag == null ? "LogUtil" : tag, msg == null ? "null" : msg);
        }
    }
}
