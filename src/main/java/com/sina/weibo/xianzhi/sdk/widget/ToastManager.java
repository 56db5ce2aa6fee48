/*
 * Keeps one app-wide toast on its own looper thread. The constructor starts that thread and queues
 * the toast's creation on its handler. Tasks posted to the same handler afterwards run after that
 * creation, so toast is non-null for them.
 */
package com.sina.weibo.xianzhi.sdk.widget;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.sina.weibo.xianzhi.sdk.AppContext;

public final class ToastManager {
    Toast toast;
    private static ToastManager instance = new ToastManager();
    public Handler handler;
    private HandlerThread thread = new HandlerThread("toasthandler");

    private ToastManager() {
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.handler.post(new Runnable() {
            public final void run() {
                ToastManager.this.toast = Toast.makeText(AppContext.application, "", 0);
            }
        });
    }

    public static ToastManager getInstance() {
        return instance;
    }
}
