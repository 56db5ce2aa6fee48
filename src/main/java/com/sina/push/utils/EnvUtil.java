package com.sina.push.utils;

import android.content.Context;

/**
 * The push test environment: a switch and the gateway address in the push preferences
 * ("key.test.env", "key.test.host", "key.test.port"), set on test and development machines to
 * point the client at a local gateway.
 */
public final class EnvUtil {

    private EnvUtil() {
    }

    public static boolean isTestEnvironment(Context context) {
        return context.getSharedPreferences(PreferenceUtil.PREFERENCES_NAME,
                Context.MODE_MULTI_PROCESS).getBoolean("key.test.env", false);
    }

    public static String getTestHost(Context context, String defaultHost) {
        return context.getSharedPreferences(PreferenceUtil.PREFERENCES_NAME,
                Context.MODE_MULTI_PROCESS).getString("key.test.host", defaultHost);
    }

    public static int getTestPort(Context context, int defaultPort) {
        return context.getSharedPreferences(PreferenceUtil.PREFERENCES_NAME,
                Context.MODE_MULTI_PROCESS).getInt("key.test.port", defaultPort);
    }
}
