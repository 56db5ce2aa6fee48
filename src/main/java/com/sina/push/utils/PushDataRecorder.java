package com.sina.push.utils;

import android.content.Context;

import com.sina.push.model.LogRecord;

/**
 * Records each packet received on the push connection ("gdlog" records, see PushLogger).
 */
public class PushDataRecorder {

    private final PushLogger logger;

    public PushDataRecorder(Context context) {
        this.logger = PushLogger.getInstance(context);
    }

    public void record(String uri) {
        logger.recordLog(new LogRecord("gdlog", "recv").put("uri", uri));
    }
}
