/*
 * Holds a picture to share under type code 4, given as a Bitmap, a file path or both. The text,
 * title, link, card id and mid getters all return null, and the constructor sets the picture URL
 * to null, so getPictureUrl always returns null.
 */
package com.sina.weibo.xianzhi.sdk.share.content;

import android.graphics.Bitmap;

public class ShareContentEmoji extends ShareContent {

    private Bitmap pictureBitmap;
    private String pictureUrl;
    private String pictureFilePath;

    public ShareContentEmoji(Bitmap pictureBitmap, String pictureFilePath) {
        this.pictureBitmap = pictureBitmap;
        this.pictureUrl = null;
        this.pictureFilePath = pictureFilePath;
    }

    @Override
    public final int getType() {
        // Type code 4 sets this content apart from the picture content (2) and the webpage content
        // (3).
        return 4;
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
