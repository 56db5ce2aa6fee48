package com.sina.weibo.xianzhi.sdk.actionlog;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

public final class LogReporter {
    /**
     * Created lazily without locking, so getInstance should be called from one thread only.
     */
    private static LogReporter instance;
    public final String tag = getClass().getSimpleName();
    public boolean running = false;
    private int intervalSeconds = 10;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable reportTask;

    public static LogReporter getInstance() {
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }

    /**
     * Converts the interval to milliseconds; 10 seconds gives 10000.
     */
    public final int getIntervalMillis() {
        return intervalSeconds * 1000;
    }

    /**
     * Sends every cached record in one request. Only on success is the whole "actlog" file
     * cleared. With no error listener, a failed send leaves the records for the next round.
     */
    public final void reportLocalActions() {
        String localActions = LocalActionUploader.collectLocalActions();
        if (!TextUtils.isEmpty(localActions)) {
            LocalActionUploader uploader = new LocalActionUploader(localActions);
            uploader.execute(tag, new SuccessListener() {
                @Override
                public void onSuccess(Object response) {
                    SharedPreferences.Editor edit = AppContext.application.getSharedPreferences("actlog", 0).edit();
                    edit.clear();
                    edit.apply();
                }
            }, null);
        }
    }
}
