/*
 * Process-wide entry point that hands ExtendedAsyncTask instances to one TaskScheduler. The
 * instance lives in InstanceHolder's static field, so the scheduler and its thread pool are built
 * once, when that class is first initialized. executeLegacy behaves exactly like execute.
 */
package com.sina.weibo.xianzhi.sdk.thread;

public final class AsyncExecutor {

    private TaskScheduler scheduler = null;

    private AsyncExecutor() {
        if (scheduler == null) {
            scheduler = new TaskScheduler();
        }
    }

    public final void execute(ExtendedAsyncTask task) {
        scheduler.execute(task);
    }

    @Deprecated
    public final void executeLegacy(ExtendedAsyncTask task) {
        scheduler.execute(task);
    }

    public final static class InstanceHolder{
        private static AsyncExecutor instance = new AsyncExecutor();
        public static AsyncExecutor getInstance() {
            return instance;
        }
    }

}
