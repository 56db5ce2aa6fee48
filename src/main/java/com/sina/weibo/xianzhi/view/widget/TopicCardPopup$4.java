package com.sina.weibo.xianzhi.view.widget;

import android.view.View;

public final class TopicCardPopup$4 implements View.OnClickListener {


    final TopicCardPopup popup;

    public TopicCardPopup$4(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onClick(View v) {
        if (popup.listener != null) {
            popup.listener.onSecondaryClick();
        }
        popup.popupWindow.dismiss();
    }
}
