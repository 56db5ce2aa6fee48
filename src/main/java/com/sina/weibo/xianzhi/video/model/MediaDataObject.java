/*
 * Serializable description of one video to play: its URL, expiry, page type and display flags. The
 * single public constructor chains through the private ones, which set the owner id to "", mid to
 * null, duration to 0 and the controller to shown.
 */
package com.sina.weibo.xianzhi.video.model;

import com.sina.weibo.xianzhi.video.mediaplayer.MediaController;

import java.io.Serializable;

public class MediaDataObject implements Serializable {
    private static final long serialVersionUID = 2378856177799567333L;
    public String mVideoUrl;
    public String mName;
    public long mExpires;
    public String mid;
    public boolean mIsInternalConsumeClick;
    public String videoSize;
    public float mRatio = 0;

    public MediaController.PageType pageType;
    public String mMiduid;
    //视频时长
    public int mDuration;
    public boolean mIsShowController;

    private MediaDataObject(String videoUrl, long expires, MediaController.PageType type, String miduid) {
        this(videoUrl, expires, type, miduid, (byte) 0);
    }

    /**
     * The byte parameter only selects this overload; its value is never read.
     */
    private MediaDataObject(String videoUrl, long expires, MediaController.PageType type, String miduid, byte dummy) {
        this.mVideoUrl = videoUrl;
        this.mExpires = expires;
        this.mid = null;
        this.pageType = type;
        this.mDuration = 0;
        this.mMiduid = miduid;

        this.mIsInternalConsumeClick = false;
        mIsShowController = true;
    }

    public MediaDataObject(String videoUrl, long expires, MediaController.PageType type) {
        this(videoUrl, expires, type, "");
    }
}
