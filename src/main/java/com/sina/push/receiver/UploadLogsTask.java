/*
 * Runnable posted by ScreenMonitorReceiver. When it runs, it asks the receiver's
 * ResponseDispatcher to upload logs, or logs an error if none was set.
 */
package com.sina.push.receiver;

import com.sina.push.utils.LogUtil;

class UploadLogsTask implements Runnable {

    final ScreenMonitorReceiver receiver;
    
    UploadLogsTask(final ScreenMonitorReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public void run() {
        // taskManager is read when the task runs, not when it is posted.
        if(receiver.taskManager != null) {
            receiver.taskManager.uploadLogs();
        } else {
            LogUtil.error("TaskManager = null, uploadLogs Failed");
        }
    }
    
}
