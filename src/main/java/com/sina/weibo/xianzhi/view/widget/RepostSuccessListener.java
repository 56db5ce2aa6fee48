/*
 * After a successful repost, asks a new RemoteFetcher to load notices with argument 1 and shows
 * the success toast R.string.gv in the popup's context. The response object is never read.
 */
package com.sina.weibo.xianzhi.view.widget;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.manager.RemoteFetcher;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

final class RepostSuccessListener implements SuccessListener {


    final TopicCardPopup popup;

    RepostSuccessListener(TopicCardPopup topicCardPopup) {
        popup = topicCardPopup;
    }

    @Override
    public final void onSuccess(Object response) {
        new RemoteFetcher().loadNotices(1);
        CustomToast.showSuccessToast(popup.context, popup.context.getResources().getString(R.string.gv));
    }
}
