package com.sina.weibo.xianzhi.sdk.network.callbacks;

/**
 * Callback interface for delivering parsed responses.
 *
 * @param <T> Parsed type of this response
 */
public interface SuccessListener<T> {
    /**
     * Called when a response is received.
     */
    void onSuccess(T response);
}
