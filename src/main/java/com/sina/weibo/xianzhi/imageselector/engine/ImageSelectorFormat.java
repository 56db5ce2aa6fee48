package com.sina.weibo.xianzhi.imageselector.engine;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Grid format of the album on this device.
 */
public final class ImageSelectorFormat {

    private ImageSelectorFormat() {
    }

    /**
     * The expected cell width in pixels: a quarter of the screen width, so the grid has four
     * columns.
     */
    public static int gridSize(Context context) {
        return ScreenUtils.getScreenWidth(context) / 4;
    }
}
