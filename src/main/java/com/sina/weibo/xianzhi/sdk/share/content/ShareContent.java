package com.sina.weibo.xianzhi.sdk.share.content;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What is shared: type 2 picture, 3 web page, 4 emoji. Serializable, so it can travel as an
 * Intent extra ("weibo_sharecontent").
 */
public abstract class ShareContent implements Serializable {

    public abstract int getType();

    public abstract String getContent();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract Bitmap getPictureBitmap();

    public abstract String getPictureUrl();

    public abstract String getPictureFilePath();

    public abstract String getCardId();

    public abstract String getMid();
}
