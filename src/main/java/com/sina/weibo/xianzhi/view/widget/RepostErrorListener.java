/*
 * Error callback for the repost request: whatever NetError arrives, it shows the same error toast,
 * using string R.string.gu and the popup's context.
 */
package com.sina.weibo.xianzhi.view.widget;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

final class RepostErrorListener implements ErrorListener {


    final TopicCardPopup popup;

    RepostErrorListener(TopicCardPopup topicCardPopup) {
        this.popup = topicCardPopup;
    }

    @Override
    public final void onError(NetError error) {
        CustomToast.showErrorToast(popup.context, popup.context.getResources().getString(R.string.gu));
    }
}
