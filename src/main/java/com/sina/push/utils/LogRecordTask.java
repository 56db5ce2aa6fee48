/*
 * Runnable queued on the logger's single-thread executor; running it passes the record to
 * writeLogAsync, which posts the actual file write as a separate task.
 */
package com.sina.push.utils;

import com.sina.push.model.LogRecord;

class LogRecordTask implements Runnable {
	final PushLogger logger;
	final LogRecord logRecord;

	LogRecordTask(PushLogger logger, LogRecord logRecord) {
		this.logger = logger;
		this.logRecord = logRecord;
	}

	@Override
	public void run() {
		this.logger.writeLogAsync(this.logRecord);
	}
}
