package com.sina.weibo.xianzhi.sdk.priority;

import android.os.Looper;

/**
 * Assertions on how the thread helpers are called; a broken one throws IllegalStateException.
 */
public final class DebugChecks {

    private DebugChecks() {
    }

    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }
}
