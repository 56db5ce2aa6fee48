/*
 * Defines the image operations the app uses, independent of any loading library: showing a URL in
 * an ImageView, with options, a listener or a fixed size; decoding a Bitmap for a callback;
 * downloading or reading the cached file; and pausing, resuming, clearing and trimming requests.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.io.File;

public interface ImageLoader {

    void displayWithListener(Context context, String url, ImageView imageView, ResourceCallback requestCallback);

    void loadBitmap(Context context, String url, ResourceCallback requestCallback);

    void loadBitmapWithOptions(Context context, String url, ImageOptions options, ResourceCallback requestCallback);

    void displayWithOptions(Context context, String url, ImageView imageView, ImageOptions options);

    /**
     * sizes gives the width first and the height second.
     */
    void displayResized(Context context, String url, ImageView imageView, int... sizes);

    void clearMemory(Context context);

    void downloadToFile(Context context, String url, Target<File> target);

    File getCachedFile(Context context, String url);

    void pauseRequests(Context context);

    void resumeRequests(Context context);

    void clearView(ImageView imageView);
}
