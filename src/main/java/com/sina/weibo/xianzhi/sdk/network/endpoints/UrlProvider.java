/*
 * Gives three base addresses: plain HTTP, HTTPS and a debug one.
 */
package com.sina.weibo.xianzhi.sdk.network.endpoints;

public interface UrlProvider {

    String getHttpUrl();

    String getHttpsUrl();

    String getDebugUrl();

}
