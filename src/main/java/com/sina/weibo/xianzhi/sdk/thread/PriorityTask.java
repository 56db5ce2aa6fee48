/*
 * Runnable wrapper that carries an ordering priority and a sequence number for TaskScheduler's
 * priority queue. run sets threadPriority on the current thread only when ProcessUtils reports the
 * arcane process, then runs the wrapped task if one is present. compareTo orders by the priority
 * field alone, against either another PriorityTask or an ExtendedAsyncTask.PriorityEntry; any
 * other object compares as equal.
 */
package com.sina.weibo.xianzhi.sdk.thread;

import java.util.concurrent.atomic.AtomicLong;

public final class PriorityTask implements Comparable<Object>, Runnable {

    private int threadPriority;
    private Runnable task;

    /**
     * TaskScheduler's comparator sorts this ascending, so a smaller value leaves the queue first.
     */
    public int priority;

    /**
     * Tie-breaker that TaskScheduler's comparator reads only when two priorities are equal; the
     * lower value comes first.
     */
    long sequence;

    private static final AtomicLong sequenceCounter = new AtomicLong(0);

    @Override
    public final void run() {
        // The priority is set on the pool thread that runs the task and stays on that thread for
        // later tasks.
        if (ProcessUtils.isArcaneProcess()) {
            // 此方法只接受 android.os 下的 Process 类
            android.os.Process.setThreadPriority(threadPriority);
        }
        if (task != null) {
            task.run();
        }
    }

    @Override
    public final int compareTo(Object another) {
        int result = 0;
        // The sequence number is not consulted here, so equal priorities give 0.
        if (another instanceof ExtendedAsyncTask.PriorityEntry) {
            ExtendedAsyncTask.PriorityEntry priorityObj = (ExtendedAsyncTask.PriorityEntry) another;
            if (priority < priorityObj.priority) {
                result = -1;
            } else if (priority > priorityObj.priority) {
                result = 1;
            } else {
                result = 0;
            }
        } else if (another instanceof PriorityTask) {
            PriorityTask priorityObj = (PriorityTask) another;
            if (priority < priorityObj.priority) {
                result = -1;
            } else if (priority > priorityObj.priority) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }
}
