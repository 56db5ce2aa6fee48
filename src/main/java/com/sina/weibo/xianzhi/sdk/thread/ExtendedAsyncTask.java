package com.sina.weibo.xianzhi.sdk.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * A task run on a given executor with its result delivered on the main thread, in the manner of
 * AsyncTask: onPreExecute, doInBackground, then onPostExecute or onCancelled.
 */
public abstract class ExtendedAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private Params[] params;
    /** Parameters set before the task is handed to AsyncExecutor, which runs it with them. */
    Params[] mParams;
    private final FutureTask<Result> future;

    public ExtendedAsyncTask() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (Exception e) {
                }
                final Result finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult);
                    }
                });
            }
        };
    }

    @SafeVarargs
    public final void setmParams(Params... params) {
        this.mParams = params;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs onPreExecute on the calling thread, then doInBackground on executor. A task runs once.
     */
    @SafeVarargs
    public final ExtendedAsyncTask<Params, Progress, Result> execute(Executor executor, Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        executor.execute(new PriorityEntry(future));
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future.cancel(mayInterruptIfRunning);
    }

    private void finish(Result result) {
        if (cancelled) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /**
     * What the executor's queue holds for a task; PriorityTask orders itself against its priority.
     */
    public static final class PriorityEntry implements Runnable {
        public int priority;
        private final Runnable runnable;

        PriorityEntry(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }
}
