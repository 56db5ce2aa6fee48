/*
 * Keeps the save button in step with the title field. After each edit, empty text switches the
 * right title text to R.color.eo and disables the first child of the right container. Any
 * non-empty text switches to R.color.en and re-enables it. The before and on-change hooks do
 * nothing.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

final class TitleTextWatcher implements TextWatcher {
    final TopicTitleUpdateActivity host;

    TitleTextWatcher(TopicTitleUpdateActivity host) {
        this.host = host;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
                                    int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // A null Editable leaves the button's color and enabled state as they were.
        if (s != null) {
            if (TextUtils.isEmpty(s.toString())) {
                host.titleView.getTvRight().setTextColor(
                        ResourceUtil.getColor2(R.color.eo));
                host.titleView.getRightContainer().getChildAt(0)
                        .setEnabled(false);
            } else {
                host.titleView.getTvRight().setTextColor(
                        ResourceUtil.getColor2(R.color.en));
                host.titleView.getRightContainer().getChildAt(0)
                        .setEnabled(true);
            }
        }
    }
}
