/*
 * Callback pair for an ad request: ready to display, or failed with an error code.
 */
package com.weibo.mobileads;

import com.weibo.mobileads.model.AdRequest;

public interface AdRequestListener {

    /**
     * 准备好数据可以显示广告了
     */
    void onAdReady();

    /**
     * 广告无法显示
     * @param requestStatus 错误码
     */
    void onAdFailed(AdRequest.ErrorCode requestStatus);
}
