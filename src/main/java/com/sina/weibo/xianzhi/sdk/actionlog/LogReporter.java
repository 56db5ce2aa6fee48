/*
 * Lazily created singleton holding the state of a repeating upload: the running flag, the
 * interval, a Handler on the main looper and the task to post. ReportTask reads these fields on
 * each round, and reportLocalActions performs the send.
 */
package com.sina.weibo.xianzhi.sdk.actionlog;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

public final class LogReporter {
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
     * The default of 10 seconds gives 10000 ms.
     */
    public final int getIntervalMillis() {
        return intervalSeconds * 1000;
    }

    /**
     * Sends every cached record in one request. Only on success are the sent records removed
     * from the "actlog" file. With no error listener, a failed send leaves the records for the next round.
     */
    public final void reportLocalActions() {
        // The snapshot is taken before sending. The success callback removes only keys whose
        // stored value still equals the snapshot. If an action gains another event during the
        // upload, its JSON changes, so it is kept and sent again next round with all its events.
        final Map<String, ?> sent = AppContext.application.getSharedPreferences("actlog", 0).getAll();
        String localActions = LocalActionUploader.collectLocalActions();
        // Nothing is sent when collectLocalActions returns null or an empty string.
        if (!TextUtils.isEmpty(localActions)) {
            LocalActionUploader uploader = new LocalActionUploader(localActions);
            uploader.execute(tag, new SuccessListener() {
                @Override
                public void onSuccess(Object response) {
                    SharedPreferences prefs = AppContext.application.getSharedPreferences("actlog", 0);
                    Map<String, ?> current = prefs.getAll();
                    SharedPreferences.Editor edit = prefs.edit();
                    for (Map.Entry<String, ?> entry : sent.entrySet()) {
                        Object value = entry.getValue();
                        if (value != null && value.equals(current.get(entry.getKey()))) {
                            edit.remove(entry.getKey());
                        }
                    }
                    edit.apply();
                }
            }, null);
        }
    }
}
