/*
 * Connects DownloadNotifier's callbacks to DownloadService. Both success and error clear the
 * service's downloading flag and stop the service. On success, the downloaded file is first passed
 * to ApkInstallIntent.install.
 */
package com.sina.weibo.xianzhi.update;

import java.io.File;

/**
 * 下载监听
 */
final class DownloadServiceListener implements DownloadNotifier.UpdateListener {
    /**
     * 被调用的service
     */
    final DownloadService service;

    DownloadServiceListener(final DownloadService service) {
        this.service = service;
    }

    @Override
    public boolean onDownloaded(File result) {
        service.downloading = false;
        ApkInstallIntent.install(result);
        // 终止当前service
        service.stopSelf();
        return true;
    }

    @Override
    public void onError() {
        service.downloading = false;
        // 失败也得终止service
        service.stopSelf();
    }
}
