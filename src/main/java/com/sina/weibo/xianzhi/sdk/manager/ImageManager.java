package com.sina.weibo.xianzhi.sdk.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.sina.weibo.xianzhi.gifautoplay.GifAutoPlayController;
import com.sina.weibo.xianzhi.sdk.imageloader.GlideImageLoader;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageLoader;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.ResourceCallback;

import java.io.File;

/**
 * The app's entry to image loading: one GlideImageLoader, plus the gif auto-play controller the
 * application installs.
 */
public final class ImageManager {
    private static ImageManager instance;

    public ImageLoader imageLoader = new GlideImageLoader();
    public GifAutoPlayController autoPlayController;

    private ImageManager() {
    }

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * Shows url in imageView with the options' placeholder, error image and transformation.
     */
    public void loadWithListener(Context context, String url, ImageView imageView, ImageOptions options) {
        imageLoader.displayWithOptions(context, url, imageView, options);
    }

    /**
     * Shows url in imageView with the default options.
     */
    public void loadWithPlaceholders(Context context, String url, ImageView imageView) {
        imageLoader.displayWithOptions(context, url, imageView, new ImageOptions.Builder().build());
    }

    /**
     * Loads url as a bitmap at its original size and hands it to callback.
     */
    public void download(Context context, String url, ResourceCallback callback) {
        imageLoader.loadBitmap(context, url, callback);
    }

    public void downloadWithListener(Context context, String url, ImageOptions options, ResourceCallback callback) {
        imageLoader.loadBitmapWithOptions(context, url, options, callback);
    }

    /**
     * Downloads url into Glide's disk cache and hands the file to target.
     */
    public void downloadToFile(Context context, String url, Target<File> target) {
        imageLoader.downloadToFile(context, url, target);
    }

    /**
     * Stops the gif that is auto-playing, if any.
     */
    public void stopAutoPlay() {
        if (autoPlayController != null) {
            autoPlayController.onAutoPlayReset();
        }
    }
}
