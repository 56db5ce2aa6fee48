package com.sina.push.datacenter;

import android.content.Context;
import android.net.Uri;

/**
 * URIs of the values the push SDK shares between processes through PushDataProvider
 * (authority "&lt;package&gt;.pushdata").
 */
public final class DataUriProvider {

    private DataUriProvider() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".pushdata";
    }

    private static Uri build(Context context, String key) {
        return Uri.parse("content://" + getAuthority(context) + "/" + key);
    }

    public static Uri getAppIdUri(Context context) {
        return build(context, "appid");
    }

    /** gdid of channel 0. */
    public static Uri getDefaultGdidUri(Context context) {
        return build(context, "gdid");
    }

    /** gdid of channel 1. */
    public static Uri getSecondaryGdidUri(Context context) {
        return build(context, "gdid_secondary");
    }
}
