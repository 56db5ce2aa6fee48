/*
 * Tracks scroll distance for main feed tabs other than 0 and drives the one-time follow-button
 * guide. On each scroll, it sums the recorded heights of positions above the one that was first
 * visible last time, and subtracts that item's recorded top to get scrollOffset. It then records
 * the current first child's metrics. Past two content heights, it notifies the activity on each
 * scroll and, if the guide has not run yet, looks for a topic card followed by a BaseWeiboCardView
 * near the top.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.card.BaseWeiboCardView;
import com.sina.weibo.xianzhi.card.CardTopicFeedView;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.BubbleLayout;

final class MainFeedScrollListener implements BaseFeedList.ScrollListener {
    final MainFeedFragment fragment;

    MainFeedScrollListener(MainFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(int newState) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int position, int dx, int dy) {
        // 计算首页滚动偏移高度
        int scrollingHeight = 0;
        // For example, with heights 300 and 400 recorded for positions 0 and 1, currentPosition 2
        // and its recorded top -50, scrollOffset = 700 - (-50) = 750.
        for (int i = 0; i < fragment.currentPosition; i++) {
            MainFeedFragment.ChildMetrics childMetrics = fragment.itemMetrics.get(i);
            if (childMetrics != null) {
                scrollingHeight += childMetrics.height;
            }
        }
        MainFeedFragment.ChildMetrics m = fragment.itemMetrics.get(fragment.currentPosition);
        if (m == null) {
            m = fragment.new ChildMetrics();
        }
        fragment.scrollOffset = scrollingHeight - m.top;

        // The clamp to 0 applies only to this check; fragment.scrollOffset keeps the raw value.
        int scrollOffset = fragment.scrollOffset < 0 ? 0 : fragment.scrollOffset;
        // Beyond twice the content height, every scroll event sends ItemState position 4099 to the
        // activity.
        if (scrollOffset >= ScreenUtils.getContentHeight(fragment.activity) * 2) {
            ItemState state = new ItemState();
            state.position = 4099;
            fragment.activityCallback.onItemAction(fragment.parentFragment, state);
        }

        // Stored now so that the next call sums heights up to this position.
        fragment.currentPosition = position;
        View firstView = recyclerView.getChildAt(0);
        // An empty list has no child to measure, so the metrics and the guide check are skipped.
        if (firstView == null) return;
        int firstVisibleTop = firstView.getTop();

        MainFeedFragment.ChildMetrics metrics = fragment.itemMetrics.get(position);
        if (metrics == null) {
            metrics = fragment.new ChildMetrics();
        }
        metrics.height = firstView.getHeight();
        metrics.top = firstVisibleTop;
        // append stores the entry under position; for an existing key, it puts back the same
        // object that was just updated.
        fragment.itemMetrics.append(position, metrics);

        // 关注引导提示框
        if (!(Boolean) ManagerProvider.getPrimaryManager().isFollowBtnShowGuide.value &&
                fragment.scrollOffset >= ScreenUtils.getContentHeight(fragment.activity) * 2 &&
                fragment.recyclerView.getChildCount() > 0 && fragment.recyclerView.getChildAt(1) != null) {
            // The first branch pairs children 0 and 1 when the view type at position is 12 and
            // child 0's top sits no more than 18 dp above the padding top. Otherwise, children 1
            // and 2 are tried under the same top rule.
            if (fragment.feedAdapter.getItemViewType(position) == 12 &&
                    fragment.recyclerView.getChildAt(0).getTop() + ScreenUtils.dpToPx(18.0F) >= fragment.recyclerView.getPaddingTop() &&
                    fragment.recyclerView.getChildAt(0) instanceof CardTopicFeedView &&
                    fragment.recyclerView.getChildAt(1) instanceof BaseWeiboCardView) {
                fragment.topicFeedCardView = (CardTopicFeedView) fragment.recyclerView.getChildAt(0);
                fragment.followCardView = (BaseWeiboCardView) fragment.recyclerView.getChildAt(1);
            } else if (fragment.recyclerView.getChildAt(2) != null &&
                    fragment.recyclerView.getChildAt(1).getTop() + ScreenUtils.dpToPx(18.0F) >= fragment.recyclerView.getPaddingTop() &&
                    fragment.recyclerView.getChildAt(1) instanceof CardTopicFeedView &&
                    fragment.recyclerView.getChildAt(2) instanceof BaseWeiboCardView) {
                fragment.topicFeedCardView = (CardTopicFeedView) fragment.recyclerView.getChildAt(1);
                fragment.followCardView = (BaseWeiboCardView) fragment.recyclerView.getChildAt(2);
            }

            // If neither branch matched, the views chosen on an earlier scroll are still used.
            CardTopicFeedView topicFeedView = fragment.topicFeedCardView;
            BaseWeiboCardView cardView = fragment.followCardView;
            // The guide is shown only when the topic card's info says it is not followed.
            if (topicFeedView != null && cardView != null &&
                    (topicFeedView.getCardInfo() != null && !topicFeedView.getCardInfo().followed)) {
                View view = cardView.vsFollowBtnGuide.inflate();
                final BubbleLayout bl = (BubbleLayout) view.findViewById(R.id.a6);
                ((TextView) bl.findViewById(R.id.ob)).setText(fragment.getResources().getString(R.string.dg));
                bl.setLookPosition(ScreenUtils.dpToPx(70.0F));
                bl.playGuideAnimation();
                cardView.setShowingGuide(true);
                // Tapping the bubble plays its hide animation through GuideHideClickListener.
                bl.setOnClickListener(new GuideHideClickListener(fragment, bl));

                // The flag is persisted straight away, so the outer check stops the guide from
                // running again.
                ManagerProvider.getPrimaryManager().isFollowBtnShowGuide.set(true).commitChanges();
            }
        }
    }
}
