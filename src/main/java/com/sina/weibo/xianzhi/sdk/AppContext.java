package com.sina.weibo.xianzhi.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sina.weibo.xianzhi.sdk.imageloader.ImageLoader;
import com.sina.weibo.xianzhi.sdk.lifecycle.ActivityTracker;

public final class AppContext {

    public static Application application;

    /**
     * Tracks the started activities; the last one is on top
     */
    public static ActivityTracker activityStack;

    public static ImageLoader imageLoader;

    /**
     * Returns the last tracked activity, or null when the list is null or empty. activityStack
     * must already be set before this is called.
     */
    public static Activity getTopActivity() {
        ActivityTracker tracker = activityStack;
        return tracker.activities != null && !tracker.activities.isEmpty()
                ? tracker.activities.get(tracker.activities.size() - 1) : null;
    }

    /**
     * @see ImageLoader#clearMemory(Context)
     */
    public static void clearImageCache() {
        // The cache is cleared only once imageLoader has been assigned.
        if (imageLoader != null) {
            imageLoader.clearMemory(application);
        }
    }

    public interface UrlHandler {
        public boolean handleUrl(Context context, String url, boolean openFromBrowser);
    }
}
