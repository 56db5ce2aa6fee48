package com.sina.weibo.xianzhi.application;

import android.content.Context;

import host.Host;

/**
 * Robolectric creates this in place of XianzhiApplication (its "Test" + application name rule), so
 * that what the OS and the install would give is there before the app's own onCreate runs: the
 * app's entry in the running-process list and the stored setting that points it at this machine's
 * local server. Everything else is XianzhiApplication's own.
 */
public class TestXianzhiApplication extends XianzhiApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Host.beforeOnCreate(this);
    }
}
