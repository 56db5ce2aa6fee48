package com.sina.weibo.xianzhi.sdk.network.callbacks;

import com.sina.weibo.xianzhi.sdk.network.base.NetError;

/**
 * Callback interface for delivering errors from net calls.
 */
public interface ErrorListener {
    /**
     * Called when a net call has failed with the given error.
     */
    void onError(NetError error);
}
