/*
 * Appends one log record to its log file on a background thread. It holds the logger's in-process
 * file lock so that finding the file and writing to it don't interleave with other writers that
 * take the same lock.
 */
package com.sina.push.utils;

import com.sina.push.model.LogRecord;

import java.io.File;

class LogFileWriteTask implements Runnable {
	final PushLogger logger;
	final LogRecord logRecord;

	LogFileWriteTask(PushLogger logger, LogRecord logRecord) {
		this.logger = logger;
		this.logRecord = logRecord;
	}

	@Override
	public void run() {
		synchronized (this.logger.fileLock) {
			File localFile = this.logger.getLogFile(this.logRecord);
			if (localFile != null) {
				LogUtil.verbose("logFile is not null");
				this.logger.writeToFile(localFile, this.logRecord);
			}
		}
	}
}
