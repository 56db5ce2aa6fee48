/*
 * Callback pair that receives a card's AutoPlayInfo together with its GifAutoPlayTarget;
 * implementations supply the decision logic.
 */
package com.sina.weibo.xianzhi.sdk.autoplay.gif;

import com.sina.weibo.xianzhi.sdk.autoplay.AutoPlayInfo;

public interface AutoPlayListener {

    /**
     * 是否应该自动播放
     * */
    public boolean shouldAutoPlay(AutoPlayInfo autoPlayInfo, GifAutoPlayTarget autoPlayTarget);

    /**
     * 重置自动播放状态
     * */
    public void onAutoPlayReset();
}
