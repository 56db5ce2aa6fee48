package com.sina.weibo.xianzhi.sdk.network.endpoints;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

/**
 * Each base ends in a slash, so relative paths append without one.
 */
public final class ServerUrlProvider implements UrlProvider {

    @Override
    public final String getHttpUrl() {
        return "http://api.example/";
    }

    @Override
    public final String getHttpsUrl() {
        return "https://api.example/";
    }

    /**
     * The address stored in AppSettings.testServerAddress (a base URL ending in a slash) when one
     * is set, otherwise the fixed test server.
     */
    @Override
    public final String getDebugUrl() {
        String address = (String) ManagerProvider.getPrimaryManager().testServerAddress.value;
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        return "http://10.79.40.80:8135/";
    }
}
