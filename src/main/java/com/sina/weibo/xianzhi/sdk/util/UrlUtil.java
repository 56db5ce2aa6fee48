/*
 * Routes a link either to the in-app BrowserActivity (http and https, passed as extra_url) or to
 * any app handling its scheme through ACTION_VIEW. Either way it is started for a result with the
 * caller's request code.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.browser.BrowserActivity;

/**
 * Opens a link: web pages in the in-app BrowserActivity, other schemes through the system.
 */
public final class UrlUtil {

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void openUrl(Activity activity, String url, int requestCode) {
        Intent intent;
        if (isHttpUrl(url)) {
            intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("extra_url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            // When no app handles the scheme, nothing opens and no error reaches the caller.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
        }
    }
}
