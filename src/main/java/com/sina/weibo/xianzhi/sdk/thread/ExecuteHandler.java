/*
 * Handler bound to a given Looper that submits its fixed runnable to the scheduler's thread pool
 * for every message it receives. Sending a message therefore makes that submission happen on the
 * looper's thread, and a delayed message delays it.
 */
package com.sina.weibo.xianzhi.sdk.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ExecuteHandler extends Handler {

    final TaskScheduler scheduler;
    final Runnable runnable;

    ExecuteHandler(TaskScheduler scheduler, Looper looper, Runnable runnable) {
        super(looper);
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void handleMessage(Message msg) {
        scheduler.executor.execute(runnable);
        super.handleMessage(msg);
    }
}
