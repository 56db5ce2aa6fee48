/*
 * Runnable that carries the arguments of an upload request, so the logger's single-thread executor
 * can run uploadLogs off the caller's thread, in order with queued record tasks.
 */
package com.sina.push.utils;

import com.sina.push.task.PushTask;

class LogUploadTask implements Runnable {
	final PushLogger logger;
	final PushTask pushTask;
	final String mfluxAndroid;
	final String mfluxWeiway;
	final String deviceId;

	LogUploadTask(PushLogger logger, PushTask pushTask, String mflux_android,
			String mflux_weiway, String deviceId) {
		this.logger = logger;
		this.pushTask = pushTask;
		this.mfluxAndroid = mflux_android;
		this.mfluxWeiway = mflux_weiway;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		this.logger.uploadLogs(this.pushTask, this.mfluxAndroid, this.mfluxWeiway, this.deviceId);
	}
}
