package com.sina.weibo.xianzhi.imageselector.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Keeps the image a selector screen works on ("extra_item") in its saved state.
 */
public class InstanceStateHelper {
    private final Activity activity;

    public InstanceStateHelper(Activity activity) {
        this.activity = activity;
    }

    public final void saveState(Bundle outState) {
        if (activity.getIntent() != null) {
            Parcelable item = activity.getIntent().getParcelableExtra("extra_item");
            if (item != null) {
                outState.putParcelable("extra_item", item);
            }
        }
    }
}
