package com.sina.weibo.xianzhi.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.xianzhi.imageselector.activity.AlbumActivity;
import com.sina.weibo.xianzhi.imageselector.config.FileProviderConfig;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;

import java.util.Set;

/**
 * Collects the settings of one selection into a fresh shared ImageSelectConfig and starts
 * AlbumActivity. The album returns "extra_result_selection" (ArrayList of Uri),
 * "extra_result_selection_path" (ArrayList of String) and "extra_result_selection_item"
 * (ArrayList of ImageItem), or "extra_result_profile_photo" (the uploaded crop url) when cropping.
 */
public final class SelectionBuilder {
    private final Activity activity;
    public final ImageSelectConfig config;
    /** Passed to the album as "extra_default_bundle"; its "state_selection" items start checked. */
    public Bundle extras;

    SelectionBuilder(Activity activity) {
        this.activity = activity;
        this.config = ImageSelectConfig.Holder.reset();
    }

    public SelectionBuilder choose(Set<MimeType> mimeTypes) {
        config.mimeTypes = mimeTypes;
        return this;
    }

    public SelectionBuilder countable() {
        config.countable = true;
        return this;
    }

    public SelectionBuilder showCamera() {
        config.showCamera = true;
        return this;
    }

    public SelectionBuilder fileProvider(FileProviderConfig fileProviderConfig) {
        config.fileProviderConfig = fileProviderConfig;
        return this;
    }

    public SelectionBuilder maxCount(int maxCount) {
        config.maxCount = maxCount;
        return this;
    }

    public SelectionBuilder imageLoader(ImageLoaderAdapter imageLoader) {
        config.imageLoader = imageLoader;
        return this;
    }

    public SelectionBuilder setOnSelectedListener(ImageSelectConfig.OnImagesSelectedListener listener) {
        config.onSelectedListener = listener;
        return this;
    }

    public SelectionBuilder enablePreview() {
        config.enablePreview = true;
        return this;
    }

    public SelectionBuilder enableCrop() {
        config.needCrop = true;
        return this;
    }

    public SelectionBuilder setCancelCallback(ImageSelectConfig.CancelCallback cancelCallback) {
        config.cancelCallback = cancelCallback;
        return this;
    }

    public SelectionBuilder gridSize(int gridSize) {
        config.gridSize = gridSize;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        if (extras != null) {
            intent.putExtra("extra_default_bundle", extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
