/*
 * Carries a picture to share under type code 2, given as a Bitmap, a file path or both;
 * ScreenShotShareView builds one with only a file path. The text, title, link, card id and mid are
 * always null, and so is the picture URL.
 */
package com.sina.weibo.xianzhi.sdk.share.content;

import android.graphics.Bitmap;

public class ShareContentPicture extends ShareContent {

    private int pictureResource;
    private Bitmap pictureBitmap;
    private String pictureUrl;
    private String pictureFilePath;

    public ShareContentPicture(Bitmap pictureBitmap, String pictureFilePath) {
        this.pictureBitmap = pictureBitmap;
        pictureUrl = null;
        this.pictureFilePath = pictureFilePath;
    }

    @Override
    public final int getType() {
        // Returns type code 2, which differs from the emoji code (4) and the webpage code (3).
        return 2;
    }

    @Override
    public final String getContent() { return null; }

    @Override
    public final String getTitle() { return null; }

    @Override
    public final String getUrl() { return null; }

    @Override
    public final Bitmap getPictureBitmap() {
        return pictureBitmap;
    }

    @Override
    public final String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public final String getPictureFilePath() {
        return pictureFilePath;
    }

    @Override
    public final String getCardId() { return null; }

    @Override
    public final String getMid() { return null; }
}
