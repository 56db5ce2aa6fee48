/*
 * Decides once, when the class loads, whether the current process is named
 * "com.sina.weibo.arcane", and offers a helper that changes the calling thread's priority. The
 * static block finds this pid among ActivityManager's running processes and compares that
 * process's name case-insensitively. PriorityTask reads the cached flag before it sets a thread
 * priority.
 */
package com.sina.weibo.xianzhi.sdk.thread;

import android.app.ActivityManager;
import android.content.Context;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.priority.DebugChecks;

import java.util.List;

public final class ProcessUtils {

    private static volatile boolean arcaneProcess = false;

    static {
        // Runs once at class load and needs AppContext.application set before that. If no running
        // process matches this pid, the default name makes the result true.
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)AppContext.application
                .getSystemService(Context.ACTIVITY_SERVICE);
        String process = "com.sina.weibo.arcane";
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo != null && procInfo.pid == myPid) {
                    process = procInfo.processName;
                    break;
                }
            }
        }

        // Example: a process named "com.sina.weibo" gives false, while a pid with no match keeps
        // the default name and gives true.
        arcaneProcess = "com.sina.weibo.arcane".equalsIgnoreCase(process);
    }

    public static boolean isArcaneProcess() {
        return arcaneProcess;
    }

    //设置线程的优先级
    public static void applyThreadPriority(int threadPriority) {
        // Asserts that the caller is off the main thread and that the value is positive. On
        // Android's nice scale a positive value means a lower priority for the calling thread.
        DebugChecks.assertNotMainThread();
        DebugChecks.assertTrue(threadPriority > 0);
        android.os.Process.setThreadPriority(threadPriority);
    }
}
