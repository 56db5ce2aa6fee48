/*
 * Carries the settings for one load: placeholder, error and fallback resource ids, a bitmap
 * transformation and a target size. Values are copied once from a Builder, whose defaults apply to
 * any field that is not set.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.UnitTransformation;

import android.graphics.Bitmap;
import com.sina.weibo.xianzhi.sdk.AppResources;

/**
 * 图片加载参数，占位图，加载中图，变换等属性
 * 
 */
public final class ImageOptions {

    int placeholderRes;
    int errorRes;
    int fallbackRes;
    Transformation<Bitmap> transformation;
    /**
     * Width and height of 0 mean no size was requested; GlideImageLoader then loads at the
     * original size.
     */
    int width;
    int height;

    public ImageOptions(Builder builder) {
        this.transformation = builder.transformation;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.fallbackRes = builder.fallbackRes;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static final class Builder {
        /**
         * By default the transformation leaves the bitmap unchanged, the placeholder is
         * anim_empty, and the error and fallback ids are 0; placeholder and fallback can only be
         * changed from this package.
         */
        public Transformation<Bitmap> transformation = UnitTransformation.get();
        int placeholderRes = AppResources.AnimRes.anim_empty;
        public int errorRes = 0;
        int fallbackRes = 0;
        public int width;
        public int height;

        public final ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
