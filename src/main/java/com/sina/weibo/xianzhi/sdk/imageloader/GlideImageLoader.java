/*
 * Implements ImageLoader on top of Glide. Each method builds one Glide request from a Context and
 * URL and caches the downloaded source data on disk (DiskCacheStrategy.SOURCE). The result is then
 * put into an ImageView, handed to a ResourceCallback as a Bitmap, or delivered as a cached File.
 * Glide's RequestListener is adapted to ResourceCallback, and returning false from the listener
 * lets Glide go on to deliver the resource to its target. Clearing, pausing, resuming and memory
 * trimming are forwarded to Glide.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 图片加载器的多态实现，借助于Glide框架实现
 *
 */
public final class GlideImageLoader implements ImageLoader {

    @Override
    public final void displayWithListener(final Context context, String url, final ImageView imageView, final ResourceCallback requestCallback) {
        // Glide delivers a drawable here rather than a Bitmap, so the callback only learns that
        // loading finished: it receives null and 0 by 0. requestCallback must not be null, since
        // both outcomes call it.
        Glide.with(context).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener() {
            @Override
            public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                requestCallback.onResourceError(e);
                return false;
            }

            @Override
            public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                requestCallback.onResourceReady(null, 0, 0);
                return false;
            }
        }).into(new GlideDrawableImageViewTarget(imageView));
    }

    @Override
    public final void loadBitmap(final Context context, String url, final ResourceCallback requestCallback) {
        // Integer.MIN_VALUE for both sizes is Glide's original-size marker (Target.SIZE_ORIGINAL),
        // so the bitmap is decoded at full size with no view involved, and the reported width and
        // height are read from that bitmap.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener() {
            @Override
            public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                Bitmap bitmap = (Bitmap) resource;
                requestCallback.onResourceReady(bitmap, bitmap.getWidth(), bitmap.getHeight());
                return false;
            }

            @Override
            public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                requestCallback.onResourceError(e);
                return false;
            }
        }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public final void loadBitmapWithOptions(final Context context, String url, ImageOptions options, final ResourceCallback requestCallback) {
        // A width or height of 0 in options means no size was set and becomes the original-size
        // marker; for example width 300 and height 0 request 300 wide at the original height.
        int width = options.width == 0 ? Integer.MIN_VALUE : options.width;
        int height = options.height == 0 ? Integer.MIN_VALUE : options.height;
        Glide.with(context).load(url).asBitmap().placeholder(options.placeholderRes).transform(options.transformation).error(options.errorRes).fallback(options.fallbackRes).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener() {
            @Override
            public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Unlike the other listeners, the callback's result is returned to Glide: true
                // tells Glide the resource was handled, so the target's own delivery is skipped.
                return requestCallback.onResourceReady((Bitmap) resource, ((Bitmap) resource).getWidth(), ((Bitmap) resource).getHeight());
            }

            @Override
            public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                requestCallback.onResourceError(e);
                return false;
            }
        }).into(width, height);
    }

    @Override
    public final void displayWithOptions(Context context, String url, ImageView imageView, ImageOptions options) {
        // No listener and no dontAnimate here, so Glide's default transition applies; placeholder,
        // error and fallback resources all come from options.
        Glide.with(context).load(url).asBitmap().placeholder(options.placeholderRes).transform(options.transformation).error(options.errorRes).fallback(options.fallbackRes).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    @Override
    public final void displayResized(Context context, String url, ImageView imageView, int... sizes) {
        // Missing sizes stay 0: a single value sets only the width, and no value leaves both at 0.
        int[] realSizes = {0, 0};
        System.arraycopy(sizes, 0, realSizes, 0, sizes.length);
        Glide.with(context).load(url).asBitmap().override(realSizes[0], realSizes[1]).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    @Override
    public final void clearMemory(Context context) {
        try {
            // Glide only allows clearMemory on the main thread, so on any other thread this call
            // does nothing; any exception is printed instead of thrown.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context.getApplicationContext()).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void downloadToFile(Context context, String url, Target<File> target) {
        // Only the source data is fetched into the disk cache, and the target receives the
        // resulting File.
        Glide.with(context).load(url).downloadOnly(target);
    }

    @Override
    public final File getCachedFile(Context context, String url) {
        File imageFile = null;
        try {
            // get() blocks the calling thread until the file is downloaded or found in the cache;
            // any failure, including interruption, is printed and null is returned.
            imageFile = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    @Override
    public final void clearView(ImageView imageView) {
        Glide.clear(imageView);
    }

    @Override
    public final void pauseRequests(Context context) {
        // Requests tied to this Context stay queued until resumeRequests is called with the same
        // Context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public final void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
