/*
 * Pairs a feed card with the MediaDataObject to play and how it is played. Its predicates treat a
 * null mediaData as having no video, no URL and no shrink page.
 */
package com.sina.weibo.xianzhi.video.model;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;

public final class PlayItem {
    public MBlogCardInfo cardInfo;
    public MediaDataObject mediaData;
    public VideoPlayManager.PlayType playType;
    private boolean isActive;

    public PlayItem(MBlogCardInfo cardInfo, MediaDataObject data,
                    VideoPlayManager.PlayType playType) {
        this.cardInfo = cardInfo;
        this.mediaData = data;
        this.isActive = true;
        this.playType = playType;
    }

    public final boolean isNormalPlay() {
        return playType == VideoPlayManager.PlayType.NORMAL;
    }

    public final boolean isAutoPlay() {
        return playType == VideoPlayManager.PlayType.AUTO;
    }

    public final boolean isShrinkPage() {
        // Returns false when there is no mediaData, like hasVideoUrl.
        return mediaData != null && MediaController.PageType.SHRINK == mediaData.pageType;
    }

    public final boolean hasVideoUrl() {
        return mediaData != null && !TextUtils.isEmpty(mediaData.mVideoUrl);
    }

    public final String getVideoUrl() {
        // Returns "" rather than null when mediaData is missing; mVideoUrl itself may still be
        // null.
        return mediaData != null ? mediaData.mVideoUrl : "";
    }
}
