/*
 * Receives the splash-ad block of the settings reply, saves its fields and decides whether the ad
 * may show: update writes type, title, link and duration at once, then either reuses a kept image
 * or downloads a new one on a background thread before enabling it, while clear wipes the fields
 * and the kept image. sAdGeneration, guarded by the class lock, ties each download to the update
 * that started it, so a later update or clear keeps an older download from enabling its image.
 */
package com.sina.weibo.xianzhi.ad;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the splash ad that xz/setting returns under "ads" ({type, title, jump_url, duration,
 * download_url}) in AppSettings, and downloads its image into JsonCacheStore.getAdsDir(). The ad is
 * shown (isShowOpenScreenPage) only once its image is on the device.
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * Counts every update and clear; a download may commit only while the count still equals the
     * value it took at its start.
     */
    private static int sAdGeneration;

    public static void update(JSONObject ads) {
        // A null block means no ad and is handled the same as clear.
        if (ads == null) {
            clear();
            return;
        }
        final int generation;
        synchronized (AdManager.class) {
            generation = ++sAdGeneration;
        }
        final AppSettings settings = ManagerProvider.getPrimaryManager();
        final String downloadUrl = ads.optString("download_url");
        settings.openScreenAdsType.set(ads.optString("type"));
        settings.openScreenAdsTitle.set(ads.optString("title"));
        settings.openScreenAdsJumpUrl.set(ads.optString("jump_url"));
        // A missing duration falls back to 3000, which SplashAdManager passes on as milliseconds.
        settings.openScreenAdsDuration.set(ads.optInt("duration", 3000));
        // Without an image url the text fields stay saved but the ad is switched off.
        if (TextUtils.isEmpty(downloadUrl)) {
            settings.isShowOpenScreenPage.set(false);
            settings.applyChanges();
            return;
        }
        // The image file is named after the url's hash, e.g. a url whose hashCode is -42 is saved
        // as "42".
        final String fileName = String.valueOf(Math.abs(downloadUrl.hashCode()));
        final File file = new File(JsonCacheStore.getAdsDir(), fileName);
        // The same image already kept needs no new download.
        if (downloadUrl.equals(settings.openScreenAdsDownloadUrl.value) && file.exists()) {
            settings.isShowOpenScreenPage.set(true);
            settings.applyChanges();
            return;
        }
        // The flag stays off while the new image downloads, so meanwhile SplashAdManager falls
        // back to the countdown instead of showing an old or partial image.
        settings.isShowOpenScreenPage.set(false);
        settings.applyChanges();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(downloadUrl, file)) {
                    synchronized (AdManager.class) {
                        // A newer update or clear ran during the download; its state wins and this
                        // image is left unrecorded.
                        if (generation != sAdGeneration) {
                            return;
                        }
                        // The url and file name are saved only after a complete download, and they
                        // are what the reuse check above compares against.
                        settings.openScreenAdsDownloadUrl.set(downloadUrl);
                        settings.openScreenAdsFileName.set(fileName);
                        settings.isShowOpenScreenPage.set(true);
                        settings.applyChanges();
                    }
                }
            }
        }, "splash-ad-download").start();
    }

    /**
     * Forgets the kept ad and deletes its image.
     */
    public static void clear() {
        synchronized (AdManager.class) {
            sAdGeneration++;
        }
        AppSettings settings = ManagerProvider.getPrimaryManager();
        String fileName = settings.openScreenAdsFileName.value;
        if (!TextUtils.isEmpty(fileName)) {
            new File(JsonCacheStore.getAdsDir(), fileName).delete();
        }
        settings.isShowOpenScreenPage.set(false);
        settings.openScreenAdsFileName.set("");
        settings.openScreenAdsType.set("");
        settings.openScreenAdsTitle.set("");
        settings.openScreenAdsJumpUrl.set("");
        settings.openScreenAdsDownloadUrl.set("");
        settings.applyChanges();
    }

    private static boolean download(String url, File file) {
        // Writes to a .tmp sibling and renames on success, so the real name only ever holds a
        // whole image.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns false before anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            // Any failure removes the partial temp file and reports false.
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
