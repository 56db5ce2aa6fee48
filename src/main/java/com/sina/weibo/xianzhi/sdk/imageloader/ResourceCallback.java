/*
 * Receives the outcome of one image load: a bitmap with its size, or an error.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import android.graphics.Bitmap;

public interface ResourceCallback {
    boolean onResourceError(Exception e);

    boolean onResourceReady(Bitmap bitmap, int width, int height);
}
