// Stand-in for the sign-in SDK's com.sina.weibo.sdk.share.WbShareHandler (not served): hands a share message's image to
// the maker's app through the system send intent when it is installed; otherwise says it is not installed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message == null) {
            return;
        }
        if (WeiboAppManager.getInstance(activity).getWbAppInfo() == null) {
            Toast.makeText(activity, "Weibo is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WeiboAppManager.WEIBO_PACKAGE);
        if (message.imageObject != null && message.imageObject.bitmap != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), message.imageObject.bitmap, "share", null);
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
        }
        if (intent.getType() == null) {
            intent.setType("text/plain");
        }
        activity.startActivity(intent);
    }
}
