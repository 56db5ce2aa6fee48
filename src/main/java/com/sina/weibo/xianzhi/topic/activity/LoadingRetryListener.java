/*
 * Retries loading for the similar-topics list. Tapping the no-data or no-network placeholder, or a
 * load error, reloads the host's feed list with a null argument. State changes go straight to the
 * base listener.
 */
package com.sina.weibo.xianzhi.topic.activity;

import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;

  final class LoadingRetryListener extends LoadingInterface.SimpleLoadingListener {
     final TopicSimilarActivity host;

    LoadingRetryListener(TopicSimilarActivity host) {
        this.host = host;
    }

    @Override
    public void onNoDataClick() {
        host.feedList.reloadFeedList(null);
    }

    @Override
    public void onNoNetClick() {
        host.feedList.reloadFeedList(null);
    }

    @Override
    public void onLoadError() {
        host.feedList.reloadFeedList(null);
    }

    @Override
    public void onStateChanged(LoadType type) {
        super.onStateChanged(type);
    }
}
