/*
 * Turns the push task's exceptions, durations and messages into "mpslog" records and passes them
 * to the shared PushLogger.
 */
package com.sina.push.utils;

import android.content.Context;

import com.sina.push.model.LogRecord;

/**
 * Writes the push task's events to the push log ("mpslog" records, see PushLogger).
 */
public class LogReporter {

    private final PushLogger logger;

    public LogReporter(Context context) {
        this.logger = PushLogger.getInstance(context);
    }

    public void reportException(Exception e) {
        logger.recordLog(new LogRecord("mpslog", "exception")
                .put("type", e.getClass().getName())
                .put("msg", String.valueOf(e.getMessage())));
    }

    public void reportDuration(String name, long duration, String unit) {
        logger.recordLog(new LogRecord("mpslog", "duration")
                .put("name", name).put("duration", duration).put("unit", unit));
    }

    public void reportMessage(String message) {
        logger.recordLog(new LogRecord("mpslog", "message").put("msg", message));
    }
}
