package com.sina.push.net.util;

import android.content.Context;

/**
 * Network status sent with the login: 0 mobile, 1 wifi, 2 none or other.
 */
public final class NetworkInfoUtil {

    private NetworkInfoUtil() {
    }

    public static int getNetStatus(Context context) {
        return NetworkMonitor.getNetworkType(context).ordinal();
    }
}
