package com.sina.weibo.xianzhi.sdk.manager;

import android.net.Uri;

import java.util.Map;

/**
 * Puts request parameters into a url's query string (as NetRequest does for GET requests).
 */
public final class UrlBuilder {

    public static String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
