/*
 * Owns the thread pool behind AsyncExecutor: a ThreadPoolExecutor sized from the CPU count, whose
 * work queue is a PriorityBlockingQueue ordered by priorityComparator. execute hands an
 * ExtendedAsyncTask to that pool with its stored params. A rejected task raises the pool's maximum
 * by one and is submitted again. The constructor also starts the shared static HandlerThread the
 * first time any instance is built.
 */
package com.sina.weibo.xianzhi.sdk.thread;

import android.os.HandlerThread;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskScheduler {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Example: with 4 CPUs this gives 5 core threads, and maxPoolSize gives up to 9 threads.
     */
    private static final int corePoolSize = cpuCount + 1;

    private static final int maxPoolSize = cpuCount * 2 + 1;

    /**
     * Orders two PriorityTask instances by ascending priority, then by ascending sequence; any
     * other pair of Runnables compares as equal. Example: priorities 1 and 3 give -2, so the
     * priority 1 task is taken first.
     */
    private static final Comparator<Runnable> priorityComparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            int priorityDiff = 0;
            if (r1 instanceof PriorityTask && r2 instanceof PriorityTask) {
                PriorityTask pr1 = (PriorityTask) r1;
                PriorityTask pr2 = (PriorityTask) r2;
                priorityDiff = pr1.priority - pr2.priority;
                if (priorityDiff == 0) {
                    priorityDiff = (int) (pr1.sequence - pr2.sequence);
                }
            }
            return priorityDiff;
        }
    };

    ThreadPoolExecutor executor = null;

    /**
     * Shared by every instance; the NEW-state check in the constructor starts it only once.
     */
    static HandlerThread scheduleThread = new HandlerThread("schedule handler");

    public TaskScheduler() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    corePoolSize, maxPoolSize, 1,
                    TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(5, priorityComparator),
                    new GrowPoolRejectionHandler());
        }
        if (scheduleThread.getState() == Thread.State.NEW) {
            scheduleThread.start();
        }
    }

    public final void execute(ExtendedAsyncTask tasks) {
        // A null params field is replaced by an empty array, so the task always receives an array.
        tasks.execute(executor, tasks.mParams == null ? new Object[0] : tasks.mParams);
    }


    private static final class GrowPoolRejectionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPool) {
            // For a null or shut-down pool nothing happens, and the task is dropped.
            if (threadPool != null && !threadPool.isShutdown()) {
                // Raising the maximum by one lets the resubmitted execute add a thread instead of
                // hitting the same limit again.
                threadPool.setMaximumPoolSize(threadPool.getMaximumPoolSize() + 1);
                threadPool.execute(r);
            }
        }
    }
}
