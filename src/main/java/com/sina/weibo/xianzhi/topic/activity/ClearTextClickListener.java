/*
 * Empties the host activity's title field when tapped. The field's TitleTextWatcher then sees
 * empty text and disables the save button.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {
    final TopicTitleUpdateActivity host;

    ClearTextClickListener(TopicTitleUpdateActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        host.titleEditText.setText("");
    }
}
