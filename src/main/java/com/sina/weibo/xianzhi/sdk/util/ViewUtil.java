package com.sina.weibo.xianzhi.sdk.util;

import android.os.SystemClock;

public final class ViewUtil {
    private static final long MIN_INTERVAL_MILLIS = 500L;
    private static long lastClickTime;

    private ViewUtil() {
    }

    /**
     * True when called again within 500 ms of the last accepted call, so a double tap acts once.
     */
    public static synchronized boolean isTooFrequent() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
