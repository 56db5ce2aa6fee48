package com.sina.weibo.xianzhi.imageselector;

import android.app.Activity;

/**
 * Entry of the image selector: ImageSelector.from(activity)...forResult(requestCode) opens the
 * album, and the result returns to that activity.
 */
public final class ImageSelector {

    private ImageSelector() {
    }

    public static SelectionBuilder from(Activity activity) {
        return new SelectionBuilder(activity);
    }
}
