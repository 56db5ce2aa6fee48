package com.weibo.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's own background task: doInBackground runs on a worker thread, then onPostExecute runs
 * on the main thread with its result, unless the task was cancelled meanwhile.
 */
public abstract class AdAsyncTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public volatile Status status = Status.PENDING;

    private volatile boolean cancelled = false;

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    public final void execute2(final Object... params) {
        status = Status.RUNNING;
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The background work still runs to its end; only its onPostExecute is dropped.
     */
    public final void cancel() {
        cancelled = true;
    }
}
