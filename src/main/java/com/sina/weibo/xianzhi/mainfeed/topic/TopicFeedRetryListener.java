package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;

/**
 * Every error, no-network and no-data retry restarts from an empty list through isListEmpty.
 */
final class TopicFeedRetryListener extends LoadingInterface.SimpleLoadingListener {
  final TopicFeedFragment fragment;

  TopicFeedRetryListener(TopicFeedFragment topicfeedfragment) { super();fragment =topicfeedfragment; }
  @Override
  public final void onLoadError() {
    fragment.isListEmpty();
  }

  @Override
  public final void onNoNetClick() {
    fragment.isListEmpty();
  }

  @Override
  public final void onNoDataClick() {
    fragment.isListEmpty();
  }
}
