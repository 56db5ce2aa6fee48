/*
 * Handles a successful topic delete started by CardTopicHeader: it posts a ConnectionConfig event
 * carrying the deleted post's mid on the default EventBus, then shows a success toast.
 */
package com.sina.weibo.xianzhi.card;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.model2.ConnectionConfig;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

final class DeleteSuccessCallback implements SuccessListener {
    final CardTopicHeader header;
    /**
     * Captured when the request is made, so the posted mid belongs to the deleted card even if the
     * header has been rebound since.
     */
    final MBlogCardInfo blogCardInfo;

    DeleteSuccessCallback(CardTopicHeader cardTopicHeader, MBlogCardInfo info) {
        header = cardTopicHeader;
        blogCardInfo = info;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The response object is ignored; only the captured mid is sent to subscribers.
        EventBus.getDefault().post(new ConnectionConfig(blogCardInfo.mid));
        CustomToast.showSuccessToast(AppContext.application,
                ResourceUtil.getString2(R.string.d9));
    }
}
