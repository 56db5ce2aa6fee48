/*
 * Handles a failed topic delete started by CardTopicHeader by showing a failure toast, choosing
 * between two string resources depending on whether the device is connected to a network.
 */
package com.sina.weibo.xianzhi.card;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

final class DeleteErrorCallback implements ErrorListener {
    final CardTopicHeader header;

    DeleteErrorCallback(CardTopicHeader cardTopicHeader) {
        header = cardTopicHeader;
    }

    @Override
    public final void onError(NetError netError) {
        // Connectivity is checked through the header's card view context when the error arrives;
        // the NetError itself is not inspected.
        if (NetworkUtil.isNetworkConnected(
                header.cardView.getContext())) {
            CustomToast.showFailedToast(AppContext.application,
                    ResourceUtil.getString2(R.string.d8));
        } else {
            CustomToast.showFailedToast(AppContext.application,
                    ResourceUtil.getString2(R.string.an));
        }
    }

}
