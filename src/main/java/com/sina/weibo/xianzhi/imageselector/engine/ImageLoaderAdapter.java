package com.sina.weibo.xianzhi.imageselector.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.sdk.manager.ImageManager;

/**
 * Loads the album's pictures through the app's image loader.
 */
public class ImageLoaderAdapter {

    /**
     * Loads uri into imageView, decoded at size x size pixels.
     */
    public void loadThumbnail(Context context, int size, Uri uri, ImageView imageView) {
        ImageManager.getInstance().imageLoader.displayResized(context, uri.toString(), imageView, size, size);
    }
}
