/*
 * Runs a NetRequest against a URL in three ways: synchronously, synchronously with a raw byte
 * body, or asynchronously through success and error listeners.
 */
package com.sina.weibo.xianzhi.sdk.network.base;

import com.sina.weibo.xianzhi.sdk.network.NetRequest;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

public interface NetExecutor<T> {

    T execute(NetRequest<T> request, String url);

    T executeWithBody(NetRequest<T> request, String url, byte[] body);

    void executeAsync(NetRequest<T> request, String url, SuccessListener<T> listener, ErrorListener errorListener);

}
