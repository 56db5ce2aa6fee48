/*
 * Offers save and share actions for a single card image. create only builds the dialog for a
 * BaseActivity host; the constructor wires six buttons to onClick and hides the three
 * picture-share buttons for type-three images. Each action downloads the original image through
 * ImageManager and copies it into FileUtils.getImageDir(). The copy is named after the downloaded
 * file plus a .gif or .jpg suffix, and the action then shows a toast or passes the path to a
 * SocialShareManager. The dialog is dismissed as soon as an action starts, so the download
 * callbacks finish after it is gone and work through activity or getContext().
 */
package com.sina.weibo.xianzhi.share.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.SimpleResourceCallback;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.share.QqShareListener;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentEmoji;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentPicture;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

import java.io.File;

public final class ImageShareDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private TextView saveButton;
    private TextView wechatFriendButton;
    private TextView wechatMomentsButton;
    private TextView qqButton;
    private TextView cancelButton;
    private TextView wechatEmojiButton;
    private CardImage cardImage;
    /**
     * Replaced on every share click and read inside that click's download callback, so a later
     * click changes the manager an earlier callback still waiting will use.
     */
    private SocialShareManager shareManager;

    /**
     * contentView must contain all six button ids; cardImage must be non-null, because it is
     * dereferenced right away.
     */
    private ImageShareDialog(Activity activity, View contentView, CardImage cardImage) {
        super(activity, contentView);

        this.activity = activity;
        this.cardImage = cardImage;
        saveButton = (TextView) contentView.findViewById(R.id.qg);
        wechatFriendButton = (TextView) contentView.findViewById(R.id.qk);
        wechatMomentsButton = (TextView) contentView.findViewById(R.id.qi);
        qqButton = (TextView) contentView.findViewById(R.id.qj);
        cancelButton = (TextView) contentView.findViewById(R.id.qf);
        wechatEmojiButton = (TextView) contentView.findViewById(R.id.qh);

        saveButton.setOnClickListener(this);
        wechatEmojiButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Type-three images, which are saved with a .gif suffix, keep only save, emoji share and
        // cancel.
        if (this.cardImage.isTypeThree()) {
            wechatMomentsButton.setVisibility(View.GONE);
            wechatFriendButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);

        } else {
            wechatMomentsButton.setVisibility(View.VISIBLE);
            wechatFriendButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns null when the activity is not a BaseActivity, so callers must check before showing.
     */
    public static ImageShareDialog create(Activity activity, CardImage cardImage) {
        ImageShareDialog dialog = null;
        if (activity instanceof BaseActivity) {
            View contentView = View.inflate(activity, R.layout.cf, null);
            dialog = new ImageShareDialog(activity, contentView, cardImage);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save: the downloaded file is copied once into the image directory. If a file of that
            // name is already there, only the first success toast is shown and nothing is copied.
            case R.id.qg:
                CustomToast.showLoading(activity, "正在下载");
                ImageManager.getInstance().downloadToFile(activity, cardImage.originUrl, new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        File file = (File) resource;
                        CustomToast.dismissLoading();
                        String suffix = cardImage.isTypeThree() ? ".gif" : ".jpg";
                        // Every dot is removed from the downloaded file's name before the suffix
                        // is added; for example, "a1b2.0" becomes "a1b20.jpg", or "a1b20.gif" for
                        // a type-three image.
                        String fileName = file.getName().replace(".", "") + suffix;
                        String targetPath = FileUtils.getImageDir() + "/" + fileName;
                        File targetFile = new File(targetPath);
                        if (FileUtils.isFileExists(targetFile)) {
                            CustomToast.showSuccessToast(getContext(), "已保存");
                        } else {
                            FileUtils.copyFile(file.getAbsoluteFile(), targetFile);
                            Uri uri = Uri.fromFile(targetFile);
                            // Asks the media scanner to index the new file so other apps can see
                            // it.
                            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            CustomToast.showSuccessToast(getContext(), ResourceUtil.getString2(R.string.au));
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        CustomToast.dismissLoading();
                        CustomToast.showTextToast(activity, "下载失败");
                    }

                });
                // falls through: the dialog closes once the download has started
            case R.id.qf:
                dismiss();
                break;
            // Emoji share: after the install check, it first fetches the image as a Bitmap, then
            // inside that callback fetches it again as a file. Both the bitmap and the copied path
            // go into ShareContentEmoji. The loading toast is cleared either in the file callback
            // or on the bitmap error.
            case R.id.qh:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(activity, "请先安装微信");
                } else {
                    CustomToast.showLoading(activity, "正在下载");
                    shareManager = SocialShareManager.createWeixin(activity);
                    ImageManager.getInstance().download(activity, cardImage.originUrl, new SimpleResourceCallback() {
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, int userWidth, int userHeight) {
                            ImageManager.getInstance().downloadToFile(activity, cardImage.originUrl, new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                    File file = (File) resource;
                                    CustomToast.dismissLoading();
                                    String suffix = cardImage.isTypeThree() ? ".gif" : ".jpg";
                                    String fileName = file.getName().replace(".", "") + suffix;
                                    String targetPath = FileUtils.getImageDir() + "/" + fileName;
                                    File targetFile = new File(targetPath);
                                    if (!FileUtils.isFileExists(targetFile)) {
                                        FileUtils.copyFile(file.getAbsoluteFile(), targetFile);
                                    }
                                    ShareContentEmoji content = new ShareContentEmoji(bitmap, targetPath);
                                    shareManager.shareToWeixin(activity, content, 0);
                                }

                            });
                            return true;
                        }

                        @Override
                        public boolean onResourceError(Exception e) {
                            CustomToast.dismissLoading();
                            CustomToast.showTextToast(activity, "下载失败");
                            // Returning false on error and true on success is what this callback
                            // passes back to ImageManager.
                            return false;
                        }
                    });
                }
                // Runs whether or not the install check passed, so the dialog closes even when
                // only the install toast was shown.
                dismiss();
                break;
            // Picture share to Weixin with scene argument 0; no loading toast is shown, and the
            // SimpleTarget here does not override onLoadFailed.
            case R.id.qk:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(activity, "请先安装微信");
                } else {
                    shareManager = SocialShareManager.createWeixin(activity);
                    ImageManager.getInstance().downloadToFile(activity, cardImage.originUrl, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            File file = (File) resource;
                            String suffix = cardImage.isTypeThree() ? ".gif" : ".jpg";
                            String fileName = file.getName().replace(".", "") + suffix;
                            String targetPath = FileUtils.getImageDir() + "/" + fileName;
                            File targetFile = new File(targetPath);
                            if (!FileUtils.isFileExists(targetFile)) {
                                FileUtils.copyFile(file.getAbsoluteFile(), targetFile);
                            }
                            // Only the file path is passed; the bitmap argument is null for
                            // picture shares.
                            ShareContentPicture content = new ShareContentPicture(null, targetPath);
                            shareManager.shareToWeixin(activity, content, 0);
                        }
                    });
                }
                dismiss();
                break;
            // Same flow as the previous case, but the scene argument passed to shareToWeixin is 1.
            case R.id.qi:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(activity, "请先安装微信");
                } else {
                    shareManager = SocialShareManager.createWeixin(activity);
                    ImageManager.getInstance().downloadToFile(activity, cardImage.originUrl, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            File file = (File) resource;
                            String suffix = cardImage.isTypeThree() ? ".gif" : ".jpg";
                            String fileName = file.getName().replace(".", "") + suffix;
                            String targetPath = FileUtils.getImageDir() + "/" + fileName;
                            File targetFile = new File(targetPath);
                            if (!FileUtils.isFileExists(targetFile)) {
                                FileUtils.copyFile(file.getAbsoluteFile(), targetFile);
                            }
                            ShareContentPicture content = new ShareContentPicture(null, targetPath);
                            shareManager.shareToWeixin(activity, content, 1);
                        }
                    });
                }
                dismiss();
                break;
            // QQ picture share: checks for the QQ package, copies the file the same way, and then
            // shares with a QqShareListener built on the activity.
            case R.id.qj:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mobileqq")) {
                    CustomToast.showTextToast(activity, "请先安装QQ");
                } else {
                    shareManager = SocialShareManager.createQq(activity);
                    ImageManager.getInstance().downloadToFile(activity, cardImage.originUrl, new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            File file = (File) resource;
                            String suffix = cardImage.isTypeThree() ? ".gif" : ".jpg";
                            String fileName = file.getName().replace(".", "") + suffix;
                            String targetPath = FileUtils.getImageDir() + "/" + fileName;
                            File targetFile = new File(targetPath);
                            if (!FileUtils.isFileExists(targetFile)) {
                                FileUtils.copyFile(file.getAbsoluteFile(), targetFile);
                            }
                            ShareContentPicture content = new ShareContentPicture(null, targetPath);
                            // Goes through the QQ manager created for this click, with 1 as the
                            // third argument.
                            shareManager.shareToQq(activity, content, 1, new QqShareListener(activity));
                        }
                    });
                }
                dismiss();
                break;
        }
    }
}
