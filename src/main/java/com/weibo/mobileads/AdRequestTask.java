/*
 * Runs one ad request on a worker thread. start3 starts a thread that calls run, which checks the
 * controller's context and calls executeAdRequest. That method reads cached ads for the
 * controller's token id and filters them by allowed network type. It asks AdSelector for one ad
 * and drops any ad whose cached media is missing, repeating until an ad passes or none remain. The
 * result goes back through the controller: on success its ad info is set and a load task is
 * posted, otherwise the info is cleared and a cleanup task is posted.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.view.View;

import com.weibo.mobileads.controller.AdViewHost;
import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.controller.BannerAdController;
import com.weibo.mobileads.controller.FlashAdController;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.FileUtil;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.view.FlashAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a cached ad for the controller and posts the result to the main thread as a runnable:
 * SuccessTask loads the ad, ErrorCleanupTask reports the failure.
 */
public final class AdRequestTask implements AdRequestFactory.RequestCallback, Runnable {

    /**
     * Declared as BaseAdController because the constructor casts the AdViewHost it receives; a
     * host of any other type throws ClassCastException there.
     */
    BaseAdController controller;
    /**
     * Checked by ErrorCleanupTask: the web view is hidden and stopped only when this is true.
     */
    boolean viewAttached;

    /**
     * Failure code of the latest request; executeAdRequest resets it to null and notifyError sets
     * it.
     */
    AdRequest.ErrorCode errorCode = null;

    public AdRequestTask(AdViewHost controller) {
        this.controller = (BaseAdController) controller;
        errorCode = null;
        viewAttached = false;
    }

    /**
     * Called from run with the task's lock held; anything it throws, including from cache file
     * deletion, becomes INTERNAL_ERROR in run.
     */
    private synchronized void executeAdRequest(Context context) {
        AdSelector adSelector = new AdSelector();

        final AdViewHost controller = this.controller;
        // lastInitTime starts at -1 for the whole process, so only the first request after class
        // load purges expired cache records; the timestamp blocks later purges.
        if (AdSelector.lastInitTime == -1){
            AdCacheDb.getInstance(context.getApplicationContext()).deleteExpiredRecords();
            AdSelector.lastInitTime = System.currentTimeMillis();
        }

        // repeat until a usable ad is found; ads whose cached files are missing get removed
        while (true) {
            // Only banner controllers filter by uid; every other controller passes null to the
            // cache query.
            String uid = null;
            if(controller instanceof BannerAdController){
                uid = ((BannerAdController)controller).getUid();
            }

            List<AdInfo> ads = AdCacheDb.getInstance(context.getApplicationContext()).getFilteredAds(controller.getTokenId(), uid);
            List<AdInfo> canshow = new ArrayList<AdInfo>();
            NetworkUtil.NetworkType configType = AdUtil.getConfig(context);

            // With an unknown network type, only a FlashAd view can still get an ad; any other
            // view gets none and the request ends as NO_FILL.
            if (configType == NetworkUtil.NetworkType.UNKNOW && !(controller.getAdView() instanceof FlashAd)){
                adSelector.selectedAd = null;
            }else {
                // An ad is kept when its allowNetwork value is All, or when it matches the current
                // type (GSM on GSM, WIFI on WIFI); any other value drops it. For example, on WIFI,
                // All and WIFI ads survive and GSM ads are removed.
                if (!ads.isEmpty()){
                    for (AdInfo ad : ads) {
                        switch (ad.allowNetwork) {
                            case All:
                                canshow.add(ad);
                                break;
                            case GSM:
                                if (configType == NetworkUtil.NetworkType.GSM) {
                                    canshow.add(ad);
                                }
                                break;
                            case WIFI:
                                if (configType == NetworkUtil.NetworkType.WIFI) {
                                    canshow.add(ad);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    ads = canshow;
                }
                // FlashAdController uses plain rotation through selectAd; every other controller
                // goes through selectFlashAd.
                if (controller instanceof FlashAdController){
                    adSelector.selectedAd = AdSelector.selectAd(controller, context, ads);
                }else {
                    adSelector.selectedAd = AdSelector.selectFlashAd(controller, context, ads, uid);
                }
            }

            if (adSelector.selectedAd == null){
                break;
            }

            String adwordId = adSelector.selectedAd.adWordId;
            // delete stays true only when the chosen ad passes its file check, and true ends the
            // loop. False means the record was removed or the type is unhandled, so the loop
            // queries and selects again.
            boolean delete = true;
            File file;
            switch (adSelector.selectedAd.adType){
                case IMAGE:
                case GIF:
                    file = new File(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl));
                    // A cached file shorter than 10 bytes counts as missing. For example, a 0-byte
                    // file causes both the cache record and the file to be removed, so the next
                    // pass cannot pick that ad again.
                    if (file.exists() && file.length() >= 10){
                        break;
                    }
                    AdCacheDb.getInstance(context.getApplicationContext()).deleteByPosIdAndAdwordId(controller.getTokenId(), adwordId);
                    FileUtil.deleteFileOrThrow(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl));
                    delete = false;
                    break;
                case VIDEO:
                    file = new File(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl));
                    if (file.exists() && file.length() >= 10){
                        break;
                    }
                    AdCacheDb.getInstance(context.getApplicationContext()).deleteByPosIdAndAdwordId(controller.getTokenId(), adwordId);
                    FileUtil.deleteFileOrThrow(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl));
                    delete = false;
                    break;
                case HTML5:
                    // An HTML5 ad is usable only if its cached directory holds
                    // WBAdRootDir/index.html.
                    if (!FileUtil.isFile(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl) + "/WBAdRootDir/index.html")){
                        AdCacheDb.getInstance(context.getApplicationContext()).deleteByPosIdAndAdwordId(controller.getTokenId(), adwordId);
                        FileUtil.deleteFileOrThrow(AdUtil.getCacheFilePath(adSelector.selectedAd.imageUrl));
                        delete = false;
                    }
                    break;
                case TEXT:
                    break;
                // EMPTY passes the file check but is turned into NO_FILL after the loop.
                case EMPTY:
                    break;
                // Unknown types are rejected without removing their record; the next pass asks the
                // selector again.
                default:
                    delete = false;
                    break;
            }
            if (delete){
                break;
            }
        }

        boolean error = adSelector.selectedAd == null || AdInfo.AdType.EMPTY.equals(adSelector.selectedAd.adType);

        errorCode = null;
        if (error) {
            errorCode = AdRequest.ErrorCode.NO_FILL;
        }

        if (errorCode != null){
            notifyError(errorCode);
        } else {
            // The ad info is set before the load task is posted, so load sees the selected ad.
            this.controller.setAdInfo(adSelector.selectedAd);
            this.controller.post(new SuccessTask());
        }
    }

    @Override
    public final synchronized void signal() {
        // notify needs this object's lock, which the synchronized method supplies; it wakes one
        // thread waiting on the task.
        notify();
    }

    private synchronized void notifyError(AdRequest.ErrorCode errorCode) {
        this.errorCode = errorCode;
        // Clearing the ad info keeps a stale ad from being loaded later.
        controller.setAdInfo(null);
        controller.post(new ErrorCleanupTask());
    }

    @Override
    public final void run() {
        Context context;
        // The whole request runs under the task's lock, so runs started by repeated start3 calls
        // execute one after another.
        synchronized (this) {
            context = controller.context;
            if (context == null) {
                notifyError(AdRequest.ErrorCode.INTERNAL_ERROR);
            }else {

                try {
                    executeAdRequest(context);
                } catch (Exception e) {
                    notifyError(AdRequest.ErrorCode.INTERNAL_ERROR);
                }
            }
        }
    }

    @Override
    public final void start3() {
        // Each call starts a new thread.
        new Thread(this).start();
    }

    private final class SuccessTask implements Runnable {

        @Override
        public final void run() {
            // Loads the ad info that executeAdRequest set just before posting this task.
            controller.load();
        }
    }

    private final class ErrorCleanupTask implements Runnable {
        @Override
        public final void run() {
            try {
                if (viewAttached) {
                    controller.getWebView().setVisibility(View.GONE);
                    controller.getWebView().stopLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // show is reached even if hiding the web view threw.
            controller.show();
        }
    }
}
