/*
 * Watches the external image store and, when a freshly added image looks like a screenshot, posts
 * a ScreenshotSnackbarTask to the main thread. That task offers sharing on the top activity.
 * register keeps one shared instance and registers it with the content resolver. On each change,
 * onChange queries the newest-modified images, skips updates where the row count did not grow, and
 * then checks the first row's age and path.
 */
package com.sina.weibo.xianzhi.sdk.share.screenshot;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;

import com.sina.weibo.xianzhi.sdk.AppContext;

/**
 * Watches the media store and offers to share a screenshot that was just taken.
 */
public final class ScreenshotObserver extends ContentObserver {
    private Context context;
    private int lastImageCount;
    private static ScreenshotObserver instance;
    private ScreenshotObserver(Context context) {
        // A null handler means onChange is delivered on an arbitrary thread, so the UI work is
        // posted to the main looper.
        super(null);
        this.context = context;
    }

    public static void register(Context context) {
        if (instance == null) {
            instance = new ScreenshotObserver(context);
        }
        instance.context.getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, instance);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        String[] projection = new String[]{Media.DATE_ADDED, Media.DATA};
        try {
            cursor = this.context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");
            if (cursor != null) {
                int imageCount = cursor.getCount();
                // On the first change lastImageCount is still 0, so the count is only recorded and
                // the newest row is still examined. After that, a count that did not grow ends the
                // call.
                if (this.lastImageCount == 0) {
                    this.lastImageCount = imageCount;
                } else if (this.lastImageCount >= imageCount) {
                    return;
                }
                this.lastImageCount = imageCount;
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));
                    // DATE_ADDED is in seconds, hence the multiplication by 1000. For example, an
                    // image added at 1,000,000 s, checked at 1,000,001,200 ms, is 1,200 ms old;
                    // that is under 1,500, so it counts as new.
                    boolean isNewScreenshot = System.currentTimeMillis() - (dateTaken * 1000) < 1500;
                    if (isNewScreenshot) {
                        String lowerPath = filePath.toLowerCase();
                        boolean check = lowerPath.contains("screenshot") || lowerPath.contains("截屏") || lowerPath.contains("Screenshots");
                        if (check) {
                            Activity activity = AppContext.getTopActivity();
                            // The snackbar needs an activity to attach to, so the screenshot is
                            // skipped when no activity is on top.
                            if (activity != null) {
                                new Handler(Looper.getMainLooper()).post(new ScreenshotSnackbarTask(this, activity, filePath));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
