/*
 * When the TopicCardPopup's popup window is dismissed, waits 200 ms on the main thread and then
 * restores popup.window's alpha to 1 and clears its FLAG_DIM_BEHIND.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final TopicCardPopup popup;

    public PopupDismissListener(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onDismiss() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Editing the attributes object alone does not update the window; the change takes
                // effect through setAttributes below.
                WindowManager.LayoutParams lp = popup.window.getAttributes();
                lp.alpha = 1.0f;
                popup.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                popup.window.setAttributes(lp);
            }
        }, 200);
    }
}
