package com.sina.weibo.xianzhi.sdk.network.endpoints;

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

    @Override
    public final String getDebugUrl() {
        return "http://10.79.40.80:8135/";
    }
}
