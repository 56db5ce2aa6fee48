package com.weibo.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * The context and the macro values (__IMEI__, __MAC__, ...) used to expand one tracking URL.
 */
public final class AdRequestParams {
    public Context context;
    public Map<String, String> values;
}
