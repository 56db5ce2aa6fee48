/*
 * Android Service that refuses binding: onBind returns null, so it can only be started.
 */
package com.sina.weibo.xianzhi.sdk.leakcanary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LeakUploadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
