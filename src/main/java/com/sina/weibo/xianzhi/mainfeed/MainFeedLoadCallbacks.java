/*
 * Refresh callbacks for pager tabs other than 0. When a refresh finishes, it clears the fragment's
 * scroll state, sends ItemState position 4100 to the activity, shows the response message, and
 * plays the refresh sound if it is enabled.
 */
package com.sina.weibo.xianzhi.mainfeed;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.model2.ObserverHolder;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

final class MainFeedLoadCallbacks implements BaseFeedList.EventCallback {
    final MainFeedFragment fragment;
    final ObserverHolder holder;

    MainFeedLoadCallbacks(MainFeedFragment fragment, ObserverHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public ObserverHolder getEventData() {
        return holder;
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshFinished() {
        fragment.pendingScroll = 0;
        ItemState state = new ItemState();
        state.position = 4100;
        fragment.activityCallback.onItemAction(fragment.parentFragment, state);
        PushNoticeView.showText(fragment.activity, fragment.message, fragment.feedList);
        // The setting's value is cast to Boolean; play uses full volume on both channels, priority
        // 0, no loop and normal rate.
        if ((Boolean) ManagerProvider.getPrimaryManager().isFeedRefreshSoundEnable.value) {
            fragment.soundPool.play(fragment.refreshSoundId, 1, 1, 0, 0, 1);
        }
        fragment.scrollOffset = 0;
    }
}
