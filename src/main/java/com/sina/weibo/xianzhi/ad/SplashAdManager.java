/*
 * Reads the ad fields AdManager saved and calls exactly one of the callback's two methods,
 * synchronously on the calling thread.
 */
package com.sina.weibo.xianzhi.ad;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.storage.preference.AppSettings;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import java.io.File;

/**
 * Answers the splash screen from the ad that AdManager keeps: the ad when its image is on the
 * device, otherwise the plain countdown.
 */
public final class SplashAdManager {

    /**
     * The splash screen implements this; showAd gets a fully filled ad, and startCountdown means
     * no ad is shown.
     */
    public interface AdCallback {
        void showAd(SplashAd ad);

        void startCountdown();
    }

    private SplashAdManager() {
    }

    public static void requestAd(AdCallback callback) {
        AppSettings settings = ManagerProvider.getPrimaryManager();
        String fileName = settings.openScreenAdsFileName.value;
        // Both the flag and the file must hold: the flag only says a download finished, and the
        // image may since have been deleted.
        if (settings.isShowOpenScreenPage.value && !TextUtils.isEmpty(fileName)) {
            File file = new File(JsonCacheStore.getAdsDir(), fileName);
            if (file.exists()) {
                SplashAd ad = new SplashAd();
                ad.type = settings.openScreenAdsType.value;
                ad.file = file;
                ad.text = settings.openScreenAdsTitle.value;
                ad.clickUrl = settings.openScreenAdsJumpUrl.value;
                ad.durationMillis = settings.openScreenAdsDuration.value;
                callback.showAd(ad);
                return;
            }
        }
        // Reached when the flag is off, no file name is kept, or the file is gone.
        callback.startCountdown();
    }
}
