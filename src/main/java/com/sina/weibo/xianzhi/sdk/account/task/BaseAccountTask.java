/*
 * Base for the account background tasks. It holds the host activity weakly, so a running task does
 * not keep it alive, and gates UI work on that activity still existing and not finishing. Loading
 * is shown and dismissed through CustomToast only while taskListener is null. That field is
 * private and never assigned in this class, so the gate always passes here. Cancelling a task
 * dismisses the loading indicator.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import android.app.Activity;

import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

import java.lang.ref.WeakReference;

public abstract class BaseAccountTask<Params, Progress, Result>
        extends ExtendedAsyncTask<Params, Progress, Result> {
    public interface TaskListener {

    }

    protected WeakReference<BaseActivity> activityRef;
    private TaskListener taskListener = null;

    public BaseAccountTask(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }

    protected final boolean isActive() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            return true;
        }

        return false;
    }

    protected final void showLoading(int resId) {
        if (taskListener == null && isActive()) {
            Activity activity = activityRef.get();
            CustomToast.showLoading(activityRef.get(), activity.getResources().getString(resId));
        }
    }

    protected final void dismissLoading() {
        if (taskListener == null) {
            CustomToast.dismissLoading();

        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissLoading();
    }
}
