package com.sina.weibo.xianzhi.sdk.statistics.page;

import android.content.Context;
import android.content.Intent;

/**
 * Intent for pages opened from outside the app's own screens (notifications).
 */
public class LuiIntent extends Intent {

    public LuiIntent() {
        super();
    }

    public LuiIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }
}
