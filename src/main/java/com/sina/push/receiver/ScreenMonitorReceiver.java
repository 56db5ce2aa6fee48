/*
 * On screen-on broadcasts, asks PushCommands to check the connection. If a ResponseDispatcher was
 * supplied and the time since the last upload has reached the stored interval, it schedules a log
 * upload five seconds later on a Handler. The delayed UploadLogsTask reads taskManager back
 * through this receiver when it runs.
 */
package com.sina.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.sina.push.core.PushCommands;
import com.sina.push.task.ResponseDispatcher;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

public class ScreenMonitorReceiver extends BroadcastReceiver{

    /**
     * Package-visible so UploadLogsTask can reach it; when null, no upload is ever scheduled.
     */
    ResponseDispatcher taskManager = null;
    
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
     * receiver must be created on a thread that has one.
     */
    private Handler handler = new Handler();
    
    public ScreenMonitorReceiver(final ResponseDispatcher taskManager) {
        this.taskManager = taskManager;
    }
    
    /**
     * The delay is 5 * 1000L = 5000 ms. Each call posts a new task, so several screen-on events
     * within the delay can queue several uploads.
     */
    private void scheduleUploadLogs() {
        handler.postDelayed(new UploadLogsTask(this), 5 *
        		1000L);
    }
     
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.info("ScreenMonitor receive action = "+ action);
        if(intent.getAction() != null && action.equals(Intent.ACTION_SCREEN_ON)){   
            LogUtil.debug("屏幕点亮，检测长连接是否正常");
            PushCommands.checkConnection(context); 
            if(taskManager != null) {
                // The stored interval is multiplied into milliseconds, so a stored 30 becomes 30 *
                // 60 * 1000 = 1,800,000 ms.
                long interval = PreferenceUtil.getInstance(context).getUploadTimeInterval() * 60 *
                		1000;
                // Measured with elapsedRealtime, so the stored last upload time must come from the
                // same clock. Example: last upload 1,000,000 and now 2,900,000 gives a diff of
                // 1,900,000, which is ≥ 1,800,000, so an upload is scheduled.
                long diff = SystemClock.elapsedRealtime() -
                	PreferenceUtil.getInstance(context).getLastUploadTime();
                LogUtil.debug("uploadLogs Triggered，time diff = " + diff +
                        "Interval = " + interval + "");
                if(diff >= interval) {
                    scheduleUploadLogs();
                }
            }
           
        }
    }
}
