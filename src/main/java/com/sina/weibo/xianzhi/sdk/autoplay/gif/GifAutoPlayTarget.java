/*
 * Extends AutoPlayTarget with GIF-specific queries: whether a playable view exists, where GIF
 * views sit on screen, and which image URLs they show.
 */
package com.sina.weibo.xianzhi.sdk.autoplay.gif;

import android.graphics.Rect;

import com.sina.weibo.xianzhi.sdk.autoplay.target.AutoPlayTarget;

import java.util.List;

/**
 * gif自动播放的目标需要实现的接口
 */

public interface GifAutoPlayTarget extends AutoPlayTarget {
    public boolean hasAutoPlayView();

    /**
     * gif图片的区域列表
     * */
    public List<Rect> getGifViewRectList();

    public List<String> getGifImageUrlList();
}
