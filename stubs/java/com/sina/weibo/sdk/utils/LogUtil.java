// Stand-in for the sign-in SDK's com.sina.weibo.sdk.utils.LogUtil (not served): debug logging.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
