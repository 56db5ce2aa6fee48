/*
 * Returns null for each of the three addresses that the provider interface defines.
 */
package com.sina.weibo.xianzhi.sdk.network.endpoints;

public final class NullUrlProvider implements UrlProvider {

    @Override
    public final String getHttpUrl() {
        return null;
    }

    @Override
    public final String getHttpsUrl() {
        return null;
    }

    @Override
    public final String getDebugUrl() {
        return null;
    }
}
