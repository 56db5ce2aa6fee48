/*
 * Runnable that uploads cached records, if any, while the reporter's running flag is set, then
 * reposts itself after the interval. Clearing running ends the loop at its next run.
 */
package com.sina.weibo.xianzhi.sdk.actionlog;

import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;

public final class ReportTask implements Runnable {
    final LogReporter logReporter;

    public ReportTask(LogReporter logReporter) {
        this.logReporter = logReporter;
    }

    @Override
    public void run() {
        if (logReporter.running) {
            if (ActLogUtils.getActLogCache().size() > 0) {
                logReporter.reportLocalActions();
            }
            // The repost happens only inside the running check, so a stopped reporter is never
            // rescheduled.
            logReporter.handler.postDelayed(this, logReporter.getIntervalMillis());
        }
    }
}
