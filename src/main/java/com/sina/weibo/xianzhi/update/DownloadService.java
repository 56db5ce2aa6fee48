/*
 * A started service that downloads a file from the URL and file name given in its start intent.
 * Start and reset actions check the extras and hand the work to the DownloadNotifier singleton,
 * with a DownloadServiceListener that reports back. The cancel action stops the notifier and the
 * service. The downloading flag is shared with that listener, which clears it when the download
 * ends.
 */
package com.sina.weibo.xianzhi.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.StringUtils;

/**
 * 负责下载文件
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Package-private so DownloadServiceListener can reset it; while it is true, new start or
     * reset requests only show a toast.
     */
    boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; that case just
        // stops the service.
        if (intent == null)
            stopSelf();
        else {
            switch (intent.getAction()) {
                case "com.sina.weibo.xianzhi.update.downloadservice.start":
                case "com.sina.weibo.xianzhi.update.downloadservice.reset":
                    if (downloading)
                        CustomToast.showTextToast(AppContext.application, "正在下载");
                    else {
                        String updatedFileName = intent.getStringExtra("download_file_name");
                        String updatedUrl = intent.getStringExtra("download_path");
                        // An empty file name or a URL that fails the pattern shows a toast and
                        // stops the service without starting a download.
                        if (!StringUtils.isNotEmpty(updatedFileName)) {
                            CustomToast.showTextToast(AppContext.application, "文件名称有误");
                            stopSelf();
                        } else if (!StringUtils.matches("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?", updatedUrl)) {
                            CustomToast.showTextToast(AppContext.application, "链接有误");
                            stopSelf();
                        } else {
                            downloading = true;
                            DownloadNotifier notifier = DownloadNotifier.getInstance();
                            // The listener is replaced on each new download, so callbacks reach
                            // the service instance that started it.
                            notifier.listener = new DownloadServiceListener(this);
                            notifier.run(updatedUrl, updatedFileName);
                        }
                    }
                    break;
                case "com.sina.weibo.xianzhi.update.downloadservice.cancel":
                    downloading = false;
                    DownloadNotifier.getInstance().cancel(true);
                    stopSelf();
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancels the download when the app's task is removed from recents.
        DownloadNotifier.getInstance().cancel(true);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
