package com.sina.push.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.push.utils.PreferenceUtil;

/**
 * The current network type, and the copy of it stored for all processes (PreferenceUtil's net
 * status, which keeps MOBILE at 0 and WIFI at 1).
 */
public final class NetworkMonitor {

    public enum NetworkType {
        MOBILE, WIFI, UNKNOW
    }

    private NetworkMonitor() {
    }

    /** WIFI or MOBILE for a connected network of that kind, else UNKNOW. */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOW;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        return NetworkType.UNKNOW;
    }

    public static void updateNetworkState(Context context) {
        PreferenceUtil.getInstance(context).setNetStatus(getNetworkType(context));
    }
}
