package com.sina.weibo.xianzhi.sdk.manager;

import android.content.Context;

import com.sina.weibo.xianzhi.sdk.AppContext;

/**
 * The one app-wide flag telling whether the app is in the foreground. Activities flip it as they
 * resume and stop.
 */
public final class ForegroundTracker {
    private static ForegroundTracker instance;

    public boolean foreground;
    public Context context;

    private ForegroundTracker() {
        this.context = AppContext.application;
    }

    public static synchronized ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
