/*
 * Keeps one lazily created logger instance that owns a single-thread executor, so work handed to
 * it runs one task at a time in submission order. It also formats the current time with any date
 * pattern.
 */
package com.weibo.mobileads.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdLogger {
    private static AdLogger instance;
    private final String lineSeparator = "\r\n";

    ExecutorService executor;

    private AdLogger() {
        executor = Executors.newSingleThreadExecutor();
    }

    public synchronized static AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe, so
     * callers on different threads share no formatter.
     */
    static String formatDate(final String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(Calendar.getInstance().getTime());
    }
}
