/*
 * A started service that hands each URL it receives to the system DownloadManager, saves the file
 * to the public Downloads folder under the given name, and drops other unfinished downloads of the
 * same URL. A receiver registered in onCreate listens for download-complete broadcasts. When a
 * finished file's local URI ends in .apk, it opens the package installer for it. The service keeps
 * no download ids of its own, so the receiver looks each finished download up by the id carried in
 * the broadcast.
 */
package com.sina.weibo.xianzhi.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * <p>
 *     一个简单的下载服务
 * </p>
 */
public class SimpleDownloadService extends Service {

    /**
     * No id is compared against this service's requests, so any successful download whose local
     * URI ends in .apk triggers the installer.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Defaults to -1 when the broadcast carries no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor cur = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));

            if (cur != null && cur.moveToNext()) {
                int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));

                String localUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                if (status == DownloadManager.STATUS_SUCCESSFUL && !TextUtils.isEmpty(localUri) && localUri.endsWith(".apk")) {

                    Uri apkUri = Uri.parse(localUri);
                    try {
                        Intent viewDownloadIntent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, not an Activity.
                        viewDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        viewDownloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        viewDownloadIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(viewDownloadIntent);
                    } catch (Exception e) {
                    }

                }
            }
            // The cursor is closed whether or not a row was found.
            if (cur != null) {
                cur.close();
            }


        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both extras are required: a null url makes Uri.parse throw, and the name becomes both
        // the saved file name and the notification title.
        String downloadUrl = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("name");

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Downloads run over mobile or Wi-Fi only, never while roaming. The MIME type is guessed
        // from the URL's extension and may be null when the extension is unknown.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        // The new id is excluded from the cleanup below, so only the other entries for this URL
        // can be removed.
        long downloadId = downloadManager.enqueue(request);

        removeDuplicateDownloads(downloadUrl, downloadId);
        // If the process dies, the system restarts the service with the same intent and the
        // download is enqueued again. The duplicate cleanup then drops the earlier copy if it is
        // still unfinished.
        return START_REDELIVER_INTENT;
    }

    /**
     * 将同一地址未完成的其他下载从队列中删除
     */
    private void removeDuplicateDownloads(String url, long excludeId) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String exUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            long exId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            // Any status other than successful counts, so pending, running, paused and failed
            // entries are removed. Example: a URL enqueued as id 7 and later as 9; with excludeId
            // 9, entry 7 is removed unless it already succeeded.
            if (status != DownloadManager.STATUS_SUCCESSFUL && url.equals(exUrl) && excludeId != exId) {
                downloadManager.remove(exId);
            }
        }
        cursor.close();
    }
}
