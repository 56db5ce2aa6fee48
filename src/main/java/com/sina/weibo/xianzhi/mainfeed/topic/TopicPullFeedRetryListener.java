package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;

/**
 * Each retry from the error, no-network or no-data page reloads the whole list instead of
 * appending to it.
 */
final class TopicPullFeedRetryListener extends LoadingInterface.SimpleLoadingListener {
  final TopicPullFeedFragment fragment;

  TopicPullFeedRetryListener(TopicPullFeedFragment topicpullfeedfragment) { super();fragment = topicpullfeedfragment; }
  @Override
  public final void onLoadError() {
    fragment.feedList.reloadFeedList(null);
  }

  @Override
  public final void onNoNetClick() {
    fragment.feedList.reloadFeedList(null);

  }

  @Override
  public final void onNoDataClick() {
    fragment.feedList.reloadFeedList(null);
  }

  @Override
  public final void onStateChanged(LoadType state) {
    super.onStateChanged(state);
    if(state == LoadType.NoData){
    }

  }
}
