/*
 * Click handler that hides a follow-guide bubble by playing its hide animation;
 * MainFeedScrollListener attaches one to each bubble it inflates.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.view.View;

import com.sina.weibo.xianzhi.view.widget.BubbleLayout;

final class GuideHideClickListener implements View.OnClickListener {
    final MainFeedFragment fragment;
    final BubbleLayout layout;

    GuideHideClickListener(MainFeedFragment fragment, BubbleLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.startAnimation(layout.animationSetHide);
    }
}
