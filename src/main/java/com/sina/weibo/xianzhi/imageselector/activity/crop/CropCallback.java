package com.sina.weibo.xianzhi.imageselector.activity.crop;

/**
 * Told on the main thread whether CropTask wrote the cropped image.
 */
public interface CropCallback {
    void onCropFinished(boolean success);
}
