/*
 * Opens a share dialog built from the fragment's topic card at tap time; the fragment sets it as
 * the title bar's right-side click handler.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.view.View;

import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;

final class ShowDialogClickListener implements View.OnClickListener {
    final TopicDetailFragment2 fragment;

    ShowDialogClickListener(TopicDetailFragment2 g){
        fragment = g;
    }

    @Override
    public final void onClick(View v) {
        ShareDialog
                .createWithCard(fragment.activity, fragment.topicCardInfo)
                .show();
    }
}
