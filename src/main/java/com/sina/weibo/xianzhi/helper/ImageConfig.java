package com.sina.weibo.xianzhi.helper;

import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;

/**
 * Shared image options: the default options (empty placeholder, no transformation) and a builder
 * preset the same way for callers that change a field before building.
 */
public final class ImageConfig {

    private static final ImageConfig instance = new ImageConfig();

    private final ImageOptions defaultOptions = newBuilder().build();

    public static ImageConfig getInstance() {
        return instance;
    }

    public static ImageOptions.Builder newBuilder() {
        return new ImageOptions.Builder();
    }

    public ImageOptions getDefaultOptions() {
        return defaultOptions;
    }
}
