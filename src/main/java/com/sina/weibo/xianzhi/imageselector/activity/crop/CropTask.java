/*
 * Crops and saves in three steps. onPreExecute grabs the crop from cropView on the main thread.
 * doInBackground writes it as JPEG. onPostExecute reports the outcome. cropView and callback must
 * be set before execute. Each run overwrites the same file.
 */
package com.sina.weibo.xianzhi.imageselector.activity.crop;

import android.graphics.Bitmap;

import com.sina.weibo.xianzhi.imageselector.activity.ImageCropView;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops cropView's square on the main thread, writes it as JPEG to <imageDir>/topicphoto.jpg in
 * the background and reports the outcome to callback.
 */
public final class CropTask extends ExtendedAsyncTask<Object, Object, Boolean> {
    public ImageCropView cropView;
    public CropCallback callback;
    private Bitmap cropped;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cropping reads the view's state, so it runs here on the main thread; a missing view
        // leaves cropped null and the task fails.
        cropped = cropView != null ? cropView.crop() : null;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (cropped == null) {
            return false;
        }
        File file = new File(FileUtils.getImageDir() + File.separator + "topicphoto.jpg");
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // The result is compress's own success flag; quality 90 of 100.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            // Runs after success or failure alike, so the bitmap cannot be used once the task has
            // run.
            cropped.recycle();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            // A null result counts as failure.
            callback.onCropFinished(success != null && success);
        }
    }
}
