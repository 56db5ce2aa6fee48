/*
 * Shows a full-screen square-crop screen for one picked image, then uploads the cropped result and
 * returns its address to the caller. onCreate exits at once with RESULT_CANCELED unless the shared
 * ImageSelectConfig asks for cropping. Otherwise it waits for the crop view's first layout before
 * loading the image passed in the intent. Pressing confirm runs a CropTask on a background
 * executor. Its callback reads a fixed image file, uploads it with FileUploader, and finishes with
 * RESULT_OK and the upload token on success, or shows a failure toast.
 */
package com.sina.weibo.xianzhi.imageselector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.imageselector.activity.crop.CropCallback;
import com.sina.weibo.xianzhi.imageselector.activity.crop.CropTask;
import com.sina.weibo.xianzhi.imageselector.helper.CleanupHelper;
import com.sina.weibo.xianzhi.imageselector.helper.InstanceStateHelper;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.entity.ImageItem;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.upload.FileUploader;
import com.sina.weibo.xianzhi.upload.callback.UploadCallback;
import com.sina.weibo.xianzhi.upload.info.UploadToken;

import java.io.File;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ImageCropActivity.class.getSimpleName();
    protected TextView confirmButton;
    protected TextView backButton;
    /**
     * Bound to this activity; it writes into the outgoing bundle in onSaveInstanceState.
     */
    protected final InstanceStateHelper stateHelper = new InstanceStateHelper(this);
    ImageCropView cropView;
    /**
     * The same singleton instance that onCreate checks for needCrop, kept after the check so its
     * orientation can be applied.
     */
    protected ImageSelectConfig cropConfig;
    /**
     * Released in onDestroy, after the superclass has torn down.
     */
    private CleanupHelper cleanupHelper = new CleanupHelper();

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the enter animation is already set when the window is
        // created.
        overridePendingTransition(R.anim.aj, R.anim.a1);
        super.onCreate(savedInstanceState);
        // When cropping is off, the activity finishes here without inflating a layout, so
        // cropView, the buttons and cropConfig all stay null.
        if (!ImageSelectConfig.Holder.getInstance().needCrop) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setContentView(R.layout.a1);
            // Hides the status bar so the crop view can use the whole screen height.
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
            cropConfig = ImageSelectConfig.Holder.getInstance();
            if (cropConfig.hasOrientation()) {
                this.setRequestedOrientation(cropConfig.orientation);
            }
            View contentView = this.findViewById(android.R.id.content);
            contentView.setBackgroundColor(ResourceUtil.getColor2(R.color.a));
            backButton = (TextView) findViewById(R.id.qd);
            confirmButton = (TextView) findViewById(R.id.ak);
            cropView = (ImageCropView) findViewById(R.id.ia);
            backButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            // The image to crop comes from the "extra_item" parcelable. If it is missing, no image
            // is loaded and the screen shows only the overlay-less view.
            final ImageItem parcelableExtra = getIntent().getParcelableExtra("extra_item");
            if (parcelableExtra != null) {
                // During onCreate the view has not been measured yet, so both sizes are normally 0
                // and the listener path runs. The direct load only happens if the view already has
                // a size.
                if (cropView.getWidth() == 0 && cropView.getHeight() == 0) {
                    // Wait for the first layout so the view has its size before loading
                    if (cropView.getViewTreeObserver().isAlive()) {
                        cropView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public final void onGlobalLayout() {
                                        if (cropView.getViewTreeObserver().isAlive()) {
                                            // Unregisters itself first, so the image is loaded
                                            // only once even though later layouts would fire the
                                            // listener again.
                                            cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                        loadItemImage(parcelableExtra);
                                    }
                                }
                        );
                    }
                } else {
                    loadItemImage(parcelableExtra);
                }
            }
        }
    }

    /**
     * Passes the item's URI string and the crop view as the target to ImageManager, using default
     * options built from ImageConfig.
     */
    final void loadItemImage(ImageItem currentItem) {
        ImageOptions options = ImageConfig.newBuilder().build();
        ImageManager.getInstance().loadWithListener(activity, currentItem.uri.toString(), cropView, options);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the helper's state before super, so it is in the bundle along with the framework's
        // view state.
        this.stateHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cleanupHelper.release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qd) {
            onBackPressed();
        } else if (v.getId() == R.id.ak) {
            // The local copy captures the view as it is at click time for the task.
            ImageCropView cropView = this.cropView;
            CropCallback callback = new CropCallback() {
                @Override
                public final void onCropFinished(boolean success) {
                    if (success) {
                        // The crop result is read from a fixed file name in the image directory.
                        // This file must be written by the time the callback reports success, or
                        // the missing-file branch shows the failure toast.
                        String path = FileUtils.getImageDir() + File.separator + "topicphoto.jpg";
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (!file.exists()) {
                                CustomToast.showFailedToast(activity, "头像上传失败");
                            } else {
                                CustomToast.showLoading(activity, "图片上传中");
                                // A new uploader is made on each confirm. Its listener must be set
                                // before upload() is called.
                                FileUploader uploader = new FileUploader(path);
                                uploader.listener = new UploadCallback() {
                                    @Override
                                    public final void onSuccess(UploadToken uploadToken) {
                                        CustomToast.dismissLoading();
                                        // Both key and token must be non-empty, otherwise the
                                        // upload counts as failed. The token string is what is
                                        // returned as the cropped image address.
                                        if (uploadToken != null && !TextUtils.isEmpty(uploadToken.key) && !TextUtils.isEmpty(uploadToken.token)) {
                                            String imageUrl = uploadToken.token;
                                            Intent intent = new Intent();
                                            if (!TextUtils.isEmpty(imageUrl)) {
                                                intent.putExtra("extra_cropped_url", imageUrl);
                                            }
                                            setResult(RESULT_OK, intent);
                                            // Finishes only after setResult, so the caller
                                            // receives RESULT_OK and the "extra_cropped_url"
                                            // extra.
                                            ActivityUtils.finishWithTranslationAnim(activity);
                                        } else {
                                            CustomToast.showFailedToast(activity, "头像上传失败");
                                        }
                                    }

                                    @Override
                                    public final void onError(String error) {
                                        // The loading toast is dismissed on every outcome of the
                                        // upload, not only on success.
                                        CustomToast.dismissLoading();
                                        CustomToast.showFailedToast(activity, "头像上传失败");
                                    }
                                };
                                uploader.upload();
                            }
                        }
                    } else {
                        CustomToast.showFailedToast(activity, "裁剪失败");
                    }
                }
            };
            CropTask task = new CropTask();
            task.cropView = cropView;
            task.callback = callback;
            // The crop runs through the executor's legacy path. The callback above decides between
            // the crop-failed toast and the upload.
            AsyncExecutor.InstanceHolder.getInstance().executeLegacy(task);
        }
    }
}
