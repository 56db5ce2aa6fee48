package com.sina.push.utils;

import android.util.Log;

/**
 * Log calls of the push SDK, under the tag "SinaPush" followed by the app id set with initTag.
 */
public final class LogUtil {

    private static String tag = "SinaPush";

    private LogUtil() {
    }

    public static void initTag(String appId) {
        tag = appId == null ? "SinaPush" : "SinaPush_" + appId;
    }

    public static void verbose(String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warning(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
