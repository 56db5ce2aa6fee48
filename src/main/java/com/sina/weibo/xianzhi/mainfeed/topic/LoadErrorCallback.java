/*
 * Forwards a failed load-more request to the loader's view callback as onLoadFailed with the
 * error's description.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;

final class LoadErrorCallback implements ErrorListener {
    final TopicCardLoader loader;

    LoadErrorCallback(TopicCardLoader t){
        loader = t;
    }

    @Override
    public final void onError(NetError error) {
        loader.callback.onLoadFailed(error.getErrorDesc());
    }
}
