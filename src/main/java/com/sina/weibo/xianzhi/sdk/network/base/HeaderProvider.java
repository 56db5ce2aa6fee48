/*
 * Supplies request headers, either in general or for one URL.
 */
package com.sina.weibo.xianzhi.sdk.network.base;

import java.util.HashMap;

public interface HeaderProvider {

    HashMap<String, String> getHeaders();

    HashMap<String, String> getHeadersFor(String url);
}
