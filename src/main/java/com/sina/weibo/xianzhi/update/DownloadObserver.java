/*
 * Receives the download outcome on the main thread and puts the shared notification into its final
 * state. On success it asks UpdateListener first, then either removes the notification or replaces
 * the progress with an install intent. On failure it shows a retry view whose tap sends the file
 * name and url back to DownloadService.
 */
package com.sina.weibo.xianzhi.update;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

final class DownloadObserver implements Observer<File> {
    final DownloadNotifier notifier;
    final String fileName;
    final String url;

    DownloadObserver(DownloadNotifier notifier, String fileName, String url) {
        this.notifier = notifier;
        this.fileName = fileName;
        this.url = url;
    }


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(File file) {
        // A true result means the listener handled the file, so the notification is removed and no
        // install prompt is posted.
        boolean cancel = notifier.listener != null && notifier.listener.onDownloaded(file);
        if (cancel) {
            notifier.cancel(false);
            return;
        }

        if (!notifier.notificationsEnabled) {
            notifier.cancel(false);
            return;
        }

        if (notifier.remoteViews != null) {
            notifier.remoteViews.setViewVisibility(R.id.ji, View.GONE);
            notifier.remoteViews.setViewVisibility(R.id.ri, View.GONE);
        }

        Intent intent = ApkInstallIntent.create(file);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(AppContext.application, 0, intent, 0);
        if (notifier.builder == null) {
            notifier.createBuilder();
        }

        notifier.builder.setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .build();
        notifier.updateNotification();
    }

    @Override
    public void onError(Throwable e) {
        if (notifier.listener != null) {
            notifier.listener.onError();
        }
        // With notifications off, the failure is reported by a toast instead.
        if (!notifier.notificationsEnabled) {
            notifier.cancel(false);
            CustomToast.showTextToast(AppContext.application, ResourceUtil.getString2(R.string.af) + "下载失败");
            return;
        }

        if (notifier.remoteViews != null) {
            notifier.remoteViews.setViewVisibility(R.id.ji, View.GONE);
            notifier.remoteViews.setViewVisibility(R.id.ri, View.GONE);
            notifier.remoteViews.setViewVisibility(R.id.q3, View.GONE);
            // Hides progress, status and file name and shows R.id.s3, the view the retry intent is
            // bound to below.
            notifier.remoteViews.setViewVisibility(R.id.s3, View.VISIBLE);
        }

        Intent intent = new Intent(AppContext.application, DownloadService.class);
        intent.setAction("com.sina.weibo.xianzhi.update.downloadservice.reset");
        // These extras carry this download's file name and url to DownloadService along with the
        // reset action.
        intent.putExtra("download_file_name", fileName);
        intent.putExtra("download_path", url);
        PendingIntent pendingIntent =
                PendingIntent.getService(AppContext.application, 0, intent, 0);
        if (notifier.builder == null) {
            notifier.createBuilder();
        }
        notifier.remoteViews.setOnClickPendingIntent(R.id.s3, pendingIntent);
        // Re-attaches the cancel tap and reposts, so the failed notification offers both retry and
        // cancel.
        notifier.setCancelAction();
        notifier.updateNotification();
    }

    @Override
    public void onComplete() {
    }
}
