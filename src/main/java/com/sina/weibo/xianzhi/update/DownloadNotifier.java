/*
 * Keeps one process-wide download notification and performs the download behind it. run builds an
 * RxJava stream whose DownloadEmitter calls downloadApk on an IO thread, which streams the
 * response to disk and redraws the shared RemoteViews whenever the whole percent changes, while
 * DownloadObserver shows the outcome on the main thread. The cancelled and notificationsEnabled
 * flags, the builder and the single Notification are shared across those threads and classes, and
 * every post uses id 1000, so each replaces the last.
 */
package com.sina.weibo.xianzhi.update;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.push.NotificationMgr;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public class DownloadNotifier {


    static final String TAG = DownloadNotifier.class.getSimpleName();

    /**
     * Lazily created by getInstance and never reset, so every download shares its views, builder
     * and flags.
     */
    private static DownloadNotifier instance;
    /**
     * Custom progress layout, created in the constructor; the download loop, setCancelAction and
     * DownloadObserver all edit this same object before reposting.
     */
    RemoteViews remoteViews;
    Notification.Builder builder;
    NotificationManager notificationManager;
    private Notification notification;

    UpdateListener listener;
    /**
     * Written by cancel on the caller's thread and read after each chunk on the IO thread, hence
     * volatile; DownloadEmitter clears it at the start of each download.
     */
    volatile boolean cancelled = false;
    /**
     * Set by DownloadEmitter before the transfer; when false the loop removes the notification
     * instead of drawing progress, and DownloadObserver skips the final notification.
     */
    volatile boolean notificationsEnabled = true;

    public interface UpdateListener {
        /**
         * Returning true means the caller has handled the file, and DownloadObserver then removes
         * the notification instead of offering the install.
         */
        boolean onDownloaded(File file);

        void onError();
    }


    public static DownloadNotifier getInstance() {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Downloads url into the apk folder as fileName on a worker thread; progress and the result go
     * to the notification and to listener on the main thread.
     */
    public final void run(String url, String fileName) {
        Observable.create(new DownloadEmitter(this, fileName, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DownloadObserver(this, fileName, url));
    }

    public static String getApkFileName(long version) {
        return "xianzhi_" + version + ".apk";
    }

    private DownloadNotifier() {
        notificationManager = (NotificationManager) AppContext.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before any O+ builder, since createBuilder refers to it by the
        // same "download" id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download", ResourceUtil.getString2(R.string.d3), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("下载通知，关闭后不能显示下载进度");
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        getRemoteViews();
    }

    private RemoteViews getRemoteViews() {
        return remoteViews != null ? remoteViews : (remoteViews = new RemoteViews(AppContext.application.getPackageName(), R.layout.eo));
    }

    final void createBuilder() {
        // Only the first call builds; later calls, including those from updateNotification, keep
        // the existing builder and notification.
        if (builder == null) {
            // O+ needs the channel id, N+ uses setCustomContentView and older releases setContent,
            // all with the same remoteViews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(AppContext.application, "download").setCustomContentView(getRemoteViews());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder = new Notification.Builder(AppContext.application).setCustomContentView(getRemoteViews());
            } else {
                builder = new Notification.Builder(AppContext.application).setContent(getRemoteViews());
            }
            buildNotification();
        }

    }

    private void buildNotification() {
        while (builder == null) {
            createBuilder();
        }
        builder.setSmallIcon(NotificationMgr.getNotifySmallIcon())
                .setTicker("正在下载")
                .setContentTitle(ResourceUtil.getString2(R.string.af))
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .build();

        notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }

    final void setCancelAction() {
        // Does nothing until the views exist; otherwise it sets an intent carrying the cancel
        // action to DownloadService as the click handler of R.id.oc and reposts.
        if (remoteViews != null) {
            Intent intent = new Intent(AppContext.application, DownloadService.class);
            intent.setAction("com.sina.weibo.xianzhi.update.downloadservice.cancel");
            PendingIntent pendingIntent =
                    PendingIntent.getService(AppContext.application, 0, intent, 0);

            if (builder == null) {
                createBuilder();
            }
            remoteViews.setOnClickPendingIntent(R.id.oc, pendingIntent);
            updateNotification();
        }
    }


    public final void cancel(boolean delApk) {
        if (delApk) {
            clearCachedApk();
        }
        // A running loop sees this after its next chunk, deletes the partial file and returns
        // without emitting, so DownloadObserver gets neither onNext nor onError.
        cancelled = true;
        if (notificationManager != null && builder != null) {
            notificationManager.cancel(1000);
        }
    }


    final void updateNotification() {
        // Makes sure notification exists, then posts it under id 1000, replacing any earlier post
        // with that id.
        createBuilder();
        notificationManager.notify(1000, notification);
    }


    /**
     * Runs synchronously on the subscribing thread and ends by emitting the file, emitting an
     * error, or, after a cancel, returning without emitting.
     */
    static void downloadApk(DownloadNotifier notifier, ObservableEmitter<File> observable, String url, File destFile, String fileName) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            // A timeout throws and is reported through onError by the catch below.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                // -1 marks an unknown size: the storage check then cannot fail for a non-negative
                // free-space value, percent stays "0" and the progress bar is indeterminate.
                int contentLength = -1;
                try {
                    contentLength = Integer.parseInt(connection
                            .getHeaderField("accept-length"));
                } catch (Exception e) {
                    // length stays -1 when the header is missing or malformed
                }
                // The apk directory is emptied and destFile recreated only once the server has
                // answered 200, so a failed request leaves earlier downloads in place.
                clearCachedApk();
                FileUtils.recreateFile(destFile);
                if (FileUtils.getAvailableStorage() < contentLength) {
                    observable.onError(new Throwable("SD卡内存不足"));
                    return;
                }
                inputStream = connection.getInputStream();
                if (inputStream != null) {
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    fileOutputStream = new FileOutputStream(destFile);

                    byte[] buffer = new byte[2048];
                    int len;
                    int loadedSize = 0;

                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    String percent;
                    String oldPercent = "-1";

                    long startTime = System.currentTimeMillis();
                    boolean first = true;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        loadedSize += len;
                        // Example: 512000 of 2048000 bytes gives 25.0, formatted with no fraction
                        // digits as "25"; with an unknown length it is always "0".
                        percent = contentLength > 0 ? numberFormat.format((float) loadedSize / contentLength * 100.0F) : "0";
                        // Checked after the write, so one more buffer lands on disk before the
                        // partial file is deleted.
                        if (notifier.cancelled) {
                            FileUtils.deleteFile(destFile);
                            return;
                        }

                        // Redraws only when the whole percent changes, so there are about a
                        // hundred posts instead of one per 2048-byte chunk; oldPercent starts at
                        // "-1", which no format yields, so the first chunk always passes.
                        if (TextUtils.equals(percent, oldPercent)) {
                            continue;
                        }

                        // With notifications off or no views, the notification is kept removed,
                        // and oldPercent still advances so this branch runs once per percent step.
                        if (notifier.remoteViews == null || !notifier.notificationsEnabled) {
                            notifier.notificationManager.cancel(1000);
                            oldPercent = percent;
                            continue;
                        }
                        // The first drawn step shows the progress, status and file-name views,
                        // hides R.id.s3, which DownloadObserver.onError shows, and attaches the
                        // cancel tap.
                        if (first) {
                            first = false;
                            notifier.remoteViews.setViewVisibility(R.id.ji, View.VISIBLE);
                            notifier.remoteViews.setViewVisibility(R.id.ri, View.VISIBLE);
                            notifier.remoteViews.setViewVisibility(R.id.q3, View.VISIBLE);
                            notifier.remoteViews.setViewVisibility(R.id.s3, View.GONE);
                            notifier.remoteViews.setTextViewText(R.id.q3, fileName);
                            notifier.setCancelAction();
                        }
                        notifier.remoteViews.setProgressBar(R.id.ji, Math.max(0, contentLength), loadedSize, contentLength <= 0);
                        // bytes per millisecond, kept above zero so the estimate never divides by zero
                        long elapsed = Math.max(1L, System.currentTimeMillis() - startTime);
                        // Example: 512000 bytes after 2000 ms gives 256 per ms, so (2048000 -
                        // 512000) / 256 = 6000 is passed to TimeUtils.formatTimeAgo.
                        long speed = Math.max(1L, loadedSize / elapsed);
                        notifier.remoteViews.setTextViewText(R.id.ri, contentLength > 0
                                ? percent + "%  " + "剩余" + TimeUtils.formatTimeAgo((contentLength - loadedSize) / speed)
                                : "正在下载");
                        notifier.updateNotification();
                        oldPercent = percent;
                    }
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                destFile.setReadable(true, false);
                observable.onNext(destFile);
                observable.onComplete();
            } else {
                observable.onError(new Throwable("HTTP " + connection.getResponseCode()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Wraps any failure, including timeouts and stream errors, as a Throwable for
            // DownloadObserver.onError.
            observable.onError(new Throwable(e));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    static void clearCachedApk() {
        File file = new File(FileUtils.getApkDir());
        // Clears only an existing, non-empty directory; it runs before every download and from
        // cancel(true).
        if (file.exists() && FileUtils.getDirSize(file) > 0) {
            JsonCacheStore.clearDirectory(file);
        }
    }

    // checks OP_POST_NOTIFICATION through reflection, as AppOpsManager hides it
    static boolean canPostNotifications() {
        AppOpsManager ops = (AppOpsManager) AppContext.application.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = AppContext.application.getApplicationInfo();
        String pkg = AppContext.application.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean result = false;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The argument is ignored because the field is static; any reflection failure leaves
            // result false, so notifications then count as disabled.
            int value = (int) opPostNotification.get(Integer.class);
            result = ((int) checkOpNoThrowMethod.invoke(ops, new Object[]{value, uid, pkg}) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
