/*
 * Builds the row of share buttons that goes inside the screenshot snackbar and sends the
 * screenshot file to the service the user picks. The constructor inflates the layout and wires
 * four buttons to onClick. onClick wraps the file path in a ShareContentPicture, hands it to the
 * matching SocialShareManager sharer, and then dismisses the snackbar.
 */
package com.sina.weibo.xianzhi.sdk.share.screenshot;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.sdk.AppResources.DrawableRes;
import com.sina.weibo.xianzhi.sdk.AppResources.IdRes;
import com.sina.weibo.xianzhi.sdk.AppResources.LayoutRes;
import com.sina.weibo.xianzhi.sdk.share.QqShareListener;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentPicture;
import com.sina.weibo.xianzhi.sdk.util.SnackbarBuilder;

public class ScreenShotShareView extends RelativeLayout implements View.OnClickListener {
    private String filePath;
    /**
     * This is kept as an Activity, not a plain Context, because the sharers are created and called
     * with it.
     */
    private Activity context;

    public ScreenShotShareView(Activity context, String filePath) {
        super(context);
        this.context = context;
        this.filePath = filePath;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating attaches the layout to this view, so the findViewById calls below search the
        // inflated layout.
        inflate(context, LayoutRes.layout_share_screenshot_dialog, this);
        this.setBackground(this.getResources().getDrawable(DrawableRes.popup_background));
        findViewById(IdRes.iv_share_to_friendcircle).setOnClickListener(this);
        findViewById(IdRes.iv_share_to_wechat).setOnClickListener(this);
        findViewById(IdRes.iv_share_to_weibo).setOnClickListener(this);
        findViewById(IdRes.iv_share_to_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The picture is built with no Bitmap, so the sharers receive only the screenshot's file
        // path.
        ShareContentPicture shareContentPicture = new ShareContentPicture(null, filePath);

        int id = v.getId();
        if (id == IdRes.iv_share_to_wechat) {
            // The WeChat button passes 0 as the last argument, and the friend-circle button below
            // passes 1.
            SocialShareManager.createWeixin(context).shareToWeixin(context, shareContentPicture, 0);
        } else if (id == IdRes.iv_share_to_friendcircle) {
            SocialShareManager.createWeixin(context).shareToWeixin(context, shareContentPicture, 1);
        } else if (id == IdRes.iv_share_to_weibo) {
            SocialShareManager.createWeibo(context).shareToWeibo(shareContentPicture);
        } else if (id == IdRes.iv_share_to_qq) {
            SocialShareManager.createQq(context).shareToQq(context, shareContentPicture, 1, new QqShareListener(context));
        }

        // This runs after every click, even on an id that matches no branch, and closes the
        // snackbar that hosts this view.
        SnackbarBuilder.dismiss();
    }
}
