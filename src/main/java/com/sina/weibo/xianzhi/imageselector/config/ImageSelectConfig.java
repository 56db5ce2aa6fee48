package com.sina.weibo.xianzhi.imageselector.config;

import android.content.pm.ActivityInfo;

import com.sina.weibo.xianzhi.imageselector.MimeType;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;

import java.util.List;
import java.util.Set;

/**
 * Settings of the current image selection, shared by the selector screens through Holder.
 */
public class ImageSelectConfig {
    /**
     * When set and one picture is picked (maxCount 1), the picture goes through ImageCropActivity,
     * and the uploaded crop is returned as "extra_result_profile_photo".
     */
    public boolean needCrop;
    /** A screen orientation constant, or SCREEN_ORIENTATION_UNSPECIFIED to keep the default. */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean showCamera;
    /** The MIME types listed; null lists every image. */
    public Set<MimeType> mimeTypes;
    /** When set, each check mark shows the pick's number in selection order. */
    public boolean countable;
    public int maxCount = 1;
    /** When set, a tap on a picture opens it in AlbumPreviewActivity; the check mark still picks it. */
    public boolean enablePreview;
    /** Expected width of a grid cell in pixels; the grid gets as many columns as fit. */
    public int gridSize;
    public FileProviderConfig fileProviderConfig;
    public ImageLoaderAdapter imageLoader;
    public OnImagesSelectedListener onSelectedListener;
    public CancelCallback cancelCallback;

    public final boolean hasOrientation() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static final class Holder {
        private static ImageSelectConfig instance = new ImageSelectConfig();

        public static ImageSelectConfig getInstance() {
            return instance;
        }

        /**
         * Starts a new selection with default settings.
         */
        public static ImageSelectConfig reset() {
            instance = new ImageSelectConfig();
            return instance;
        }
    }

    public interface OnImagesSelectedListener {
        void onSelected(List<String> pathList);
    }

    public interface CancelCallback {
    }
}
