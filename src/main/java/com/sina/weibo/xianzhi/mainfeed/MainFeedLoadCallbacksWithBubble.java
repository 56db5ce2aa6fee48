/*
 * Refresh callbacks installed for pager tab 0. When a refresh starts, they may show a one-time
 * bubble anchored to the parent pager's search button. When it finishes, they show the response
 * message and play the refresh sound if it is enabled. Unlike MainFeedLoadCallbacks, they leave
 * scrollOffset and pendingScroll untouched.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.content.DialogInterface;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.model2.ObserverHolder;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;

final class MainFeedLoadCallbacksWithBubble implements BaseFeedList.EventCallback {
    final MainFeedFragment fragment;
    final ObserverHolder holder;

    MainFeedLoadCallbacksWithBubble(MainFeedFragment fragment, ObserverHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public ObserverHolder getEventData() {
        return holder;
    }

    @Override
    public void onRefreshStart() {
        // 两次刷新间隔不超过5秒时显示气泡提示
        long nowMills = System.currentTimeMillis();
        boolean clicked = (Boolean) ManagerProvider.getPrimaryManager().isSearchGuideShowed.value;
        // Shows the bubble only when this refresh starts within 5000 ms of the previous one, the
        // guide flag is still false, and the MainTabActivity is showing the pager fragment. For
        // example, refreshes at 10000 and 13000 ms are 3000 ms apart and show it; a first refresh
        // measured against lastBubbleTime 0 does not.
        if (nowMills - fragment.lastBubbleTime <= 5000 &&
                !clicked &&
                fragment.activity instanceof MainTabActivity &&
                ((MainTabActivity) fragment.activity).currentFragment instanceof MainFeedPagerFragment) {
            BubbleDialog dialog =
                    new BubbleDialog(fragment.getActivity(), fragment.getResources().getString(R.string.dh))
                            .setAnchorView(fragment.parentFragment.searchButton)
                            .setMargin(ScreenUtils.dpToPx(5.0F))
                            .setCornerRadius(5);
            dialog.offsetY = ScreenUtils.dpToPx(-8.0F);
            dialog.lookPosition = 117;
            dialog.autoDismiss = true;
            BubbleDialog builtDialog = dialog.build();
            builtDialog.position = BubbleDialog.Position.BOTTOM;
            fragment.followGuideDialog = builtDialog;
            fragment.followGuideDialog.showBubble();
            // Dismissing the bubble stores the guide flag as true, so the check above skips the
            // bubble from then on.
            fragment.followGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ManagerProvider.getPrimaryManager().isSearchGuideShowed.set(true).commitChanges();
                }
            });
        }
        // Updated on every refresh start, whether or not the bubble was shown, so the window is
        // always measured from the previous refresh.
        fragment.lastBubbleTime = nowMills;
    }

    @Override
    public void onRefreshFinished() {
        PushNoticeView.showText(fragment.activity, fragment.message, fragment.feedList);
        if ((Boolean) ManagerProvider.getPrimaryManager().isFeedRefreshSoundEnable.value) {
            fragment.soundPool.play(fragment.refreshSoundId, 1, 1, 0, 0, 1);
        }
    }
}
