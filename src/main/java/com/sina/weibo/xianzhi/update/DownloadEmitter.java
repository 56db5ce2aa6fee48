/*
 * Performs one APK download when its Observable is subscribed, on the subscribing IO thread: it
 * clears the shared notifier's cancel flag, creates the apk directory if absent, records whether
 * notifications may be shown, and hands the emitter to DownloadNotifier.downloadApk, which emits
 * the file or an error.
 */
package com.sina.weibo.xianzhi.update;

import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Build;

import java.io.File;

final class DownloadEmitter implements ObservableOnSubscribe<File> {

    final DownloadNotifier notifier;
    final String fileName;
    final String url;

    DownloadEmitter(DownloadNotifier notifier, String fileName, String url) {
        this.notifier = notifier;
        this.fileName = fileName;
        this.url = url;
    }


    @Override
    public void subscribe(ObservableEmitter<File> e) {
        notifier.cancelled = false;
        File dir = new File(FileUtils.getApkDir());
        if (!dir.exists()) {
            FileUtils.makeDirs(dir);
        }
        boolean enabled;
        // N+ asks the manager directly; below KitKat notifications count as allowed, and in
        // between the hidden app-op is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enabled = notifier.notificationManager != null && notifier.notificationManager.areNotificationsEnabled();
        } else {
            enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || DownloadNotifier.canPostNotifications();
        }
        notifier.notificationsEnabled = enabled;
        File destFile = new File(FileUtils.getApkDir(), fileName);
        DownloadNotifier.downloadApk(notifier, e, url, destFile, fileName);
    }
}
