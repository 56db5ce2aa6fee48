/*
 * Holds the per-card state used for autoplay, and reuses an existing instance as long as it
 * belongs to the same card id.
 */
package com.sina.weibo.xianzhi.sdk.autoplay;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.CardVideoInfo;

import java.util.List;

/**
 * 存放自动播放所需的卡片状态信息
 */
public final class AutoPlayInfo {

    public String cardId;

    public CardVideoInfo videoInfo;

    public List<CardImage> images;


    /**
     * Returns state unchanged when its cardId equals cardId (two nulls count as equal), ignoring
     * the passed videoInfo and images; otherwise it builds a fresh instance, so a null or
     * mismatched state is never modified.
     */
    public static AutoPlayInfo obtain(AutoPlayInfo state, String cardId,
            CardVideoInfo videoInfo, List<CardImage> images) {
        if(state == null || !TextUtils.equals(state.cardId, cardId)) {
            state = new AutoPlayInfo();
            state.cardId = cardId;
            state.videoInfo = videoInfo;
            state.images = images;
        }
        return state;
    }

}
