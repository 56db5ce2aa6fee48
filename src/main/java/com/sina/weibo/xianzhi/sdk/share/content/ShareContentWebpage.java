/*
 * Describes a link to share under type code 3: a title, body text, URL, preview picture URL, card
 * id and mid, plus a width and height set at construction. It keeps no local file path, so
 * getPictureFilePath always returns null.
 */
package com.sina.weibo.xianzhi.sdk.share.content;

import android.graphics.Bitmap;

public class ShareContentWebpage extends ShareContent {
    private String title;
    private String content;
    private String url;
    private Bitmap pictureBitmap;
    private String pictureUrl;
    private String cardId;
    private String mid;

    /**
     * These two fields are public and mutable, unlike the other fields, so callers read or change
     * the size directly after construction. The class itself never uses them.
     */
    public int width;
    public int height;

    public ShareContentWebpage(String title, String content, String url, String pictureUrl, String cardId, String mid, int width, int height)  {
        this.title = title;
        this.content = content;
        this.url = url;
        this.pictureUrl = pictureUrl;
        this.cardId = cardId;
        this.mid = mid;
        this.width = width;
        this.height = height;
    }

    @Override
    public final int getType() { return 3; }

    @Override
    public final String getContent() {
        return content;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getUrl() {
        return url;
    }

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
        return null;
    }

    @Override
    public final String getCardId() {
        return cardId;
    }

    @Override
    public final String getMid() {
        return mid;
    }
}
