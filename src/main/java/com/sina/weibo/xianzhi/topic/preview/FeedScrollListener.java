/*
 * Toggles the topic title in the fragment's title bar as the preview list scrolls, keeping the
 * fragment's titleVisible flag in step with what the bar shows. The flag guards each branch, so
 * the title name and divider are reset only when the state changes, not on every scroll event.
 * onScrollStateChanged ignores state changes.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

final class FeedScrollListener implements BaseFeedList.ScrollListener {

    private final TopicPreviewFragment fragment;

    FeedScrollListener(TopicPreviewFragment topicPreviewFragment) {
        fragment = topicPreviewFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy, int newState) {
        // Show the topic title in the title bar once the header has scrolled out of view
        if (dx == 0) {
            // When dx is 0, the view at adapter position 0 is measured. With ei at 120 px, a top
            // of -150 gives 150 ≥ 120 and shows the title, while -80 hides it; any other dx shows
            // the title.
            View view = recyclerView.getLayoutManager().findViewByPosition(dx);
            if (-view.getTop() >= ResourceUtil.getDimension2(R.dimen.ei)) {
                if (!fragment.titleVisible) {
                    fragment.titleVisible = true;
                    fragment.titleView.setTitleName(fragment.title);
                    fragment.titleView.showOrHideDivider(fragment.titleVisible);
                }
            } else if (fragment.titleVisible) {
                fragment.titleVisible = false;
                fragment.titleView.setTitleName("");
                fragment.titleView.showOrHideDivider(fragment.titleVisible);
            }
        } else if (!fragment.titleVisible) {
            fragment.titleVisible = true;
            fragment.titleView.setTitleName(fragment.title);
            fragment.titleView.showOrHideDivider(fragment.titleVisible);
        }
    }

    @Override
    public final void onScrollStateChanged(int newState) {
    }
}
