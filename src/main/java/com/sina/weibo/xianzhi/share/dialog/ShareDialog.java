/*
 * Shows a share sheet over a paired CommentCardDialog, captures a given view as a bitmap and hands
 * it to SocialShareManager's share calls. create() builds the sheet and links the two dialogs so
 * that dismissing either one dismisses the other. A click on any button except cancel first
 * renders targetView and writes a JPEG through saveScreenshot. The exception is a WeChat-style
 * button when the package com.tencent.mm is missing, which renders nothing. The switch then picks
 * the share call from the clicked view's id. Most paths end by dismissing both dialogs.
 */
package com.sina.weibo.xianzhi.share.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.QqShareListener;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentPicture;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Suffix added to the millisecond timestamp that names each saved image.
     */
    private static final String IMG_FMT = ".jpg";
    private Activity activity;
    private View targetView;
    /**
     * Paired dialog; create() links its dismissal to this sheet's, and the click paths also
     * dismiss it explicitly.
     */
    private CommentCardDialog parentDialog;
    private TextView saveButton;
    private TextView wechatTimelineButton;
    private TextView wechatFriendButton;
    private TextView moreButton;
    private TextView qzoneButton;
    private TextView weiboButton;
    private TextView titleView;
    private TextView cancelButton;

    private ShareDialog(Activity activity, View container, View targetView, CommentCardDialog parentDialog) {
        super(activity, container);
        this.activity = activity;
        this.targetView = targetView;
        this.parentDialog = parentDialog;
        // Clearing the dim flag leaves the content behind undarkened, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside this window pass to the windows behind it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        titleView = (TextView) findViewById(R.id.pm);
        saveButton = (TextView) findViewById(R.id.pu);
        // Set visible unconditionally, so the save option appears whatever the layout declares.
        saveButton.setVisibility(View.VISIBLE);
        wechatTimelineButton = (TextView) findViewById(R.id.pv);
        wechatFriendButton = (TextView) findViewById(R.id.pz);
        moreButton = (TextView) findViewById(R.id.q0);
        qzoneButton = (TextView) findViewById(R.id.py);
        weiboButton = (TextView) findViewById(R.id.px);
        cancelButton = (TextView) findViewById(R.id.ps);

        saveButton.setOnClickListener(this);
        wechatTimelineButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(ResourceUtil.getString2(R.string.aw));
        setCanceledOnTouchOutside(true);
    }


    /**
     * The parent must be non-null, because a listener is set on it at once. Each dialog's dismiss
     * listener dismisses the other, so closing either one closes both.
     */
    public static ShareDialog create(Activity activity, View targetView, final CommentCardDialog parentDialog) {
        View container = View.inflate(activity, R.layout.c8, null);
        final ShareDialog dialog = new ShareDialog(activity, container, targetView, parentDialog);
        parentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Every button except cancel and an uninstalled WeChat target renders targetView and
        // writes a JPEG before the switch.
        // The picture stays null when there is no targetView.
        ShareContentPicture shareContentPicture = null;
        String savedPath = null;
        // True only for the two ids whose cases call shareToWeixin. Both depend on the same
        // install check for the package com.tencent.mm.
        boolean wechat = view.getId() == R.id.pv || view.getId() == R.id.pz;
        if (targetView != null && view.getId() != R.id.ps
                && !(wechat && !AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm"))) {
            // The background is set before drawing so the capture includes it. The view must
            // already be laid out, because Bitmap.createBitmap rejects a zero width or height.
            targetView.setBackgroundResource(R.drawable.bf);
            Bitmap shareBitmap = Bitmap.createBitmap(
                    targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            targetView.draw(canvas);
            // saveScreenshot draws the view again into a separate bitmap for the file. shareBitmap
            // is the in-memory copy that goes to the share call, and savedPath is null if writing
            // failed.
            savedPath = saveScreenshot(targetView);
            shareContentPicture = new ShareContentPicture(shareBitmap, savedPath);
        }
        switch (view.getId()) {
            // Cancel renders nothing and breaks to the shared dismissal at the end.
            case R.id.ps:
                break;
            case R.id.pu:
                // The file was written before the switch. The toast only confirms that savedPath
                // came back non-null.
                if(savedPath != null){
                    CustomToast.showSuccessToast(activity, ResourceUtil.getString2(R.string.au));
                }
                dismiss();
                parentDialog.dismiss();
                return;
            case R.id.py:
                // This case and the next call shareToQq identically except for the integer mode, 2
                // here and 1 below.
                SocialShareManager.createQq(activity).shareToQq(activity, shareContentPicture, 2, new QqShareListener(activity));
                break;
            case R.id.px:
                SocialShareManager.createQq(activity).shareToQq(activity, shareContentPicture,1, new QqShareListener(activity));
                break;
            case R.id.pv:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    // Without the package, a toast replaces the share, and both dialogs still
                    // close.
                    CustomToast.showTextToast(activity, "请先安装微信");
                } else {
                    SocialShareManager.createWeixin(activity).shareToWeixin(activity, shareContentPicture, 1);
                }
                dismiss();
                parentDialog.dismiss();
                return;
            case R.id.q0:
                SocialShareManager.createWeibo(activity).shareToWeibo(shareContentPicture);
                break;
            case R.id.pz:
                if (!AppInfoUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(activity, "请先安装微信");
                } else {
                    SocialShareManager.createWeixin(activity).shareToWeixin(activity, shareContentPicture, 0);
                }
                dismiss();
                parentDialog.dismiss();
                return;
            // An id that no case matches returns without dismissing either dialog.
            default:
                return;
        }
        // Reached by cancel and by every case that breaks rather than returns.
        dismiss();
        parentDialog.dismiss();
    }

    /**
     * Returns the absolute path of the written JPEG. It returns null when targetView is null or
     * when any file step throws IOException.
     */
    private String saveScreenshot(View targetView) {
        //构建Bitmap
        String filePath = null;
        if (targetView != null) {
            targetView.setBackgroundResource(R.drawable.bf);
            Bitmap bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            targetView.draw(canvas);

            try {
                //图片名
                String fileName = System.currentTimeMillis() + IMG_FMT;
                // Timestamp naming gives one file per millisecond, for example <millis>.jpg under
                // FileUtils.getImageDir().
                String path = FileUtils.getImageDir() + "/" + fileName;
                File file = new File(path);
                // Parent directories are created first, because createNewFile fails when they are
                // missing.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fout = new FileOutputStream(file);
                //格式为JPEG
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                //刷新相册（保存后，新图片到相册中）
                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast registers the new file so gallery apps can list it.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                fout.flush();
                fout.close();
                //回收Bitmap占用的内存
                bitmap.recycle();
                // The path is assigned only after every write step succeeded. An exception skips
                // this and leaves the result null.
                filePath = path;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }
}
