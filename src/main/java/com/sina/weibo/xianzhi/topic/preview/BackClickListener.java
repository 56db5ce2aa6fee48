/*
 * Click handler for the title bar's back icon; it forwards to the host activity's onBackPressed,
 * just as the separate back button does.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private final TopicPreviewFragment fragment;

    BackClickListener(TopicPreviewFragment topicPreviewFragment) {
        fragment = topicPreviewFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
