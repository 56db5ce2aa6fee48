package com.sina.weibo.xianzhi.view.widget;

import android.view.View;

public final class TopicCardPopup$2 implements View.OnClickListener {
    final TopicCardPopup popup;

    public TopicCardPopup$2(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onClick(View v) {
        if (popup.listener != null) {
            popup.listener.onPrimaryClick();
        }
        popup.popupWindow.dismiss();
    }
}
