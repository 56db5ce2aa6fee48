/*
 * Forwards a click on the secondary row to popup.listener, if one is set, and then always
 * dismisses popup.popupWindow.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.view.View;

public final class SecondaryRowClickListener implements View.OnClickListener {


    final TopicCardPopup popup;

    public SecondaryRowClickListener(TopicCardPopup topicCardPopup) {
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
