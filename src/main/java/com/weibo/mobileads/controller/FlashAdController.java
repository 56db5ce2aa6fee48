/*
 * Runs a full-screen flash ad. loadAd checks for a context, ad enablement and permissions, then
 * starts a loader for FlashAd views. load() checks the per-user display limit, records the view,
 * and adds the ad layout to the container, plus a ClickView overlay when the ad has click
 * rectangles. Clicks and visibility changes record counters and start FlashStatsTask, which builds
 * request params and uploads them with an AdFetchTask when there are counters to send. There is no
 * timed refresh: update() only resets flags, and each failure path in loadAd and load ends in
 * show().
 */
package com.weibo.mobileads.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdClickDb;
import com.weibo.mobileads.AdCloseDao;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.AdPvDao;
import com.weibo.mobileads.AdRefreshDao;
import com.weibo.mobileads.AdRequestFactory;
import com.weibo.mobileads.ClickTracker;
import com.weibo.mobileads.markers.Marker;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;
import com.weibo.mobileads.util.MonitorInfoParser;
import com.weibo.mobileads.util.SdkClickConfig;
import com.weibo.mobileads.view.AdViewBuilder;
import com.weibo.mobileads.view.AdViewCallback;
import com.weibo.mobileads.view.ClickView;
import com.weibo.mobileads.view.FlashAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FlashAdController extends BaseAdController {
    /**
     * -1 marks no interval; the constructor raises any other value below MIN_INTERVAL to
     * MIN_INTERVAL.
     */
    public static int UNSET_INTERVAL = -1;
    public static int MIN_INTERVAL = 300000; // 5 min

    // Refresh control
    private boolean refreshPending = true;
    private long interval;

    private boolean clicked = false;

    // Logging
    private AdFetchTask statsTask = null;

    /**
     * Construct AdController
     */
    public FlashAdController(Context context, AdViewCallback adView, String adUnitId, Marker adConfig, int interval) {
        super(context, adView, null, adUnitId, adConfig);

        this.interval = interval;
        // For example, 60000 becomes 300000, -1 stays -1, and 600000 is kept.
        if (this.interval != UNSET_INTERVAL && this.interval < MIN_INTERVAL) {
            this.interval = MIN_INTERVAL;
        }
        AdUtil.registerConnectionReceiver(context.getApplicationContext());
    }
    
    @Override
    public final synchronized void release() {
        // FlashAd views skip the base release; any posted callback is still removed.
        if (!(adView instanceof FlashAd))
            super.release();

        if (handler != null)
            handler.removeCallbacks(callbackHandler);
    }

    @Override // from BaseAdController
    public final Map<String, Object> buildRequestParams() {
        Map<String, Object> requestParams = super.buildRequestParams();        

        if (getUserId() != null) {
            requestParams.put("uid", getUserId());
        }

        String actionJson = buildActionJson();
        if (actionJson != null) {
            requestParams.put("action", actionJson);
        }
        
        Map<String, Map<String, List<Long>>> rfCountsMap = AdRefreshDao.getInstance(
        		context.getApplicationContext()).getRefreshCounts(posId);
        JSONObject refreshCountJson = new JSONObject();
        for (Map.Entry<String, Map<String, List<Long>>> entry : rfCountsMap.entrySet()) {
        	Map<String, List<Long>> timesMap = entry.getValue();
        	if (timesMap == null)
        		continue;
        	JSONObject value = new JSONObject();
        	try {
        		for (Map.Entry<String, List<Long>> e : timesMap.entrySet()) {
        			JSONArray times = new JSONArray(e.getValue());
                	value.put(e.getKey(), times);
        		}
           		refreshCountJson.put(entry.getKey(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        requestParams.put("refreshcount", refreshCountJson);

        return requestParams;
    }

    /**
     * Returns null when the store has no ads or none for this position. Only stored ads are
     * reported, never the in-memory adInfo, and each entry also carries adword.
     */
    private String buildActionJson() {
        List<AdInfo> adInfos = AdCacheDb.getInstance(this.context.getApplicationContext()).getAllAds();

        if (adInfos.isEmpty())
            return null;

        List<AdInfo> saveAdInfos = new ArrayList<AdInfo>();
        for (AdInfo i : adInfos) {
            if (posId.equals(i.posId)) {
                saveAdInfos.add(i);
            }
        }

        if(saveAdInfos.isEmpty()) {
            return null;
        }

        JSONArray actionJson = new JSONArray();
        try {
            for (AdInfo i : saveAdInfos) {
                // 如果点击,展现和关闭都是0次 跳过上报状态
                if (i.currentClickCount <= 0 && i.currentDisplayCount <= 0 && i.currentCloseCount <= 0) {
                    continue;
                }

                JSONObject o = new JSONObject();
                o.put("adid", i.adId);
                o.put("posid", i.posId);
                o.put("aduserid", DeviceUtil.getImei(context));
                o.put("adword", i.adWord);
                o.put("adwordid", i.adWordId);
                o.put("close", i.currentCloseCount);
                o.put("displaycount", i.currentDisplayCount);
                o.put("clickcount", i.currentClickCount);
                o.put("format", SdkClickConfig.urlParams.get(i.posId));
                o.put("sdkversion", "4.1.0");
                actionJson.put(o);
            }
        } catch (Exception e) {

        }
        return actionJson.toString();
    }

    @Override
    public final void onAdDisplayed() {
        this.clicked = true;
        final Context context = this.context;

        if (adInfo == null || context == null) return;

        // Skip tracking when the close-ad link was used
        if (!"wbad://closead".equalsIgnoreCase(lastAdUrl)) {
            final String monitorJson = adInfo.monitorUrl;
            AdUtil.trackAdImpression(adInfo.adId);
            if (!TextUtils.isEmpty(monitorJson)) {
                WeiboAdTracking.getInstance().reportClickUrls(
                        MonitorInfoParser.parseMonitors(monitorJson));
            }
        }

        ClickTracker clickTracker = new ClickTracker(SdkClickConfig.ClickUrl.getClickUrl(),
                                     buildAdParams(this.posId, adInfo, this.context), this.context);
        Thread clickThread = new Thread(clickTracker);
        // Unlike the banner controller, creating and starting this thread is not wrapped in a try.
        clickThread.start();

        // Record click
        AdClickDb.getInstance(this.context.getApplicationContext()).recordClick(posId, adInfo);
        AdInfo.TimeSlot slot = adInfo.getActiveTime();

        // BANNERAD_UNLIMITED ads are never saved here. Other ads use the daily cap dayClickNum
        // when no time slot is active, or else the slot's allowClickCount; for example, with
        // dayClickNum 3 and currentClickCount 3, saveAdInfo runs.
        if(adInfo.closeButtonType.code != AdInfo.CloseButtonType.BANNERAD_UNLIMITED.code){
            if(slot == null) {
                if(adInfo.currentClickCount >= adInfo.dayClickNum) {
                    saveAdInfo(adInfo);
                }
            }
            else {
                if(slot.currentClickCount >= slot.allowClickCount) {
                    saveAdInfo(adInfo);
                }
            }
        }

        startStatsTask();
    }
    
    /**
     * Does nothing without adInfo; unlike the other handlers, it does not check context.
     */
    public final void handleVisibility(boolean closed) {
    	if (adInfo == null)
    		return;
    	if (closed) {
    		// A close is recorded only when closed is true. The shown callback and stats upload
    		// run in both cases.
    		AdCloseDao.getInstance(this.context.getApplicationContext()).recordClose(posId, adInfo);
    	} 
		onAdShown();
        startStatsTask();
    }

    @Override
    public final void onAdClicked() {
        final Context context = this.context;
        if (adInfo == null || context == null) return;

        AdCacheDb.getInstance(this.context.getApplicationContext()).increaseTimeoutCount(
                posId, adInfo);
    }

    /**
     * Returns at once while a loader exists. A missing context, disabled ads, missing permissions
     * or any exception each end in show(), and adRequest is replaced only after those checks pass.
     */
    public final synchronized void loadAd(AdRequest adRequest) {
        try {
            if (hasAdLoader()) return;

            Context context = this.context;
            if (context == null) {
                show();
                return;
            }

            if (!AdUtil.isEnabled()) {
                show();
                return;
            }

            if (!AdUtil.hasRequiredPermissions(context)) {
                show();
                return;
            }

            this.adRequest = adRequest;
            startPreload();

            if (adView instanceof FlashAd) {
                withholdLoad = false;
                adLoader = AdRequestFactory.createRequest(this);
                adLoader.start3();
            }
        } catch (Exception e) {
            show();
        }
    }

    @Override
    public final synchronized void update() {
        refreshPending = false;
        this.clicked = false;
    }

    @Override
    public final synchronized void show() {
        refreshPending = false;
        adLoader = null;
    }

    @Override
    public final boolean isShowLimitReached() {
        final String flashId = adInfo.adId;
        int showcount = adInfo.currentDisplayCount;
        if (!TextUtils.isEmpty(flashId)) {
            // use the stored show count of the current user
            String key = "show_times_" + AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid() + "_" + flashId;
            showcount = AdPrefs.getInt2(context, key);
        }

        int limit = adInfo.displayNum;
        AdInfo.TimeSlot slot = adInfo.getActiveTime();
        if(slot != null){
            limit = slot.allowDisplayCount;
        }

        if (showcount >= limit)
            return true;

        return false;
    }

    @Override
    public final void load() {
        this.withholdLoad = true;
        if (adInfo == null) {
            show();
        } else {
            if (isShowLimitReached()) {
                saveAdInfo(adInfo);
                show();
            } else {
                refreshPending = false;
                if (!TextUtils.isEmpty(adInfo.imageUrl)) {
                    final String monitorJson = adInfo.monitorUrl;

                    // The pv, impression and monitor reports happen before the view is built, so
                    // they are recorded even if building fails.
                    AdPvDao.getInstance(context.getApplicationContext()).recordPv(getUid(), posId, adInfo, handler);
                    AdUtil.trackAdImpression(adInfo.adId);
                    if (!TextUtils.isEmpty(monitorJson)) {
                        WeiboAdTracking.getInstance().reportMonitorUrls(
                                MonitorInfoParser.parseMonitors(monitorJson));
                    }

                    adLoader = null;
                    View loadedLayout = AdViewBuilder.getInstance(context).build(adInfo, this);
                    getContainer().addView(loadedLayout, 0);

                    // The overlay is added after the layout, so it sits on top. For video layouts
                    // showSwitchUI is the negation of isSwitchBackground; for any other layout it
                    // is forced true.
                    if (adInfo.clickRects != null && adInfo.clickRects.size() > 0) {
                        boolean showSwitchUI = AdUtil.negate(((FlashAd) adView)
                                .isSwitchBackground());

                        if (!AdInfo.AdType.VIDEO.equals(loadedLayout.getTag())) {
                            showSwitchUI = true;
                        }
                        
                        final ClickView clickView = new ClickView(context, 
                                adInfo, showSwitchUI);
                        clickView.setOnFlashAdClickListener((FlashAd) adView);
                        getContainer().addView(clickView);
                    }

                    getContainer().setVisibility(View.VISIBLE);
                } else {
                    show();
                }
            }
        }
    }
    
	/**
	 * Get uid
	 */
	private synchronized String getUid() {
		return getUserId();
	}
    /**
     * Restart refresh
     */
    private synchronized void restartRefresh() {
        refreshPending = true;
        if (callbackHandler != null)
            handler.removeCallbacks(callbackHandler);

        if (hasAdLoader()) return;
        update();
    }
    public final void setAdRequest(AdRequest adRequest) {
        this.adRequest= adRequest;
    }

    @Override
    public final synchronized void onAdSkipped() {
    }

    @Override
    public final synchronized void onAdFinished() {
    }

    @Override
    public final AdInfo getAdInfo() {
        return this.adInfo;
    }

    @Override
    public final void setAdInfo(AdInfo adInfo) {
        this.clicked = false;
        this.adInfo = adInfo;
    }

    @Override
    public final boolean isAdVisible() {
        return this.clicked;
    }

    @Override
    public final synchronized void onAttach() {
        super.onAttach();
    }
    
    @Override
    public final synchronized void enableAutoRefresh() {
        restartRefresh();
    }

    @Override
    public final void onAdReady() {
        onAdSkipped();
    }

    @Override
    public final void onAdFailed(AdRequest.ErrorCode error) {
        onAdFinished();
    }

    /**
     * Unlike BannerStatsTask, when the previous upload is still running it cancels that upload and
     * returns, so this round's counters are not sent.
     */
    final class FlashStatsTask extends AdAsyncTask {
        @Override
        protected final Object doInBackground(Object... urls) {
            return buildRequestParams();
        }
        
        @Override
        protected final void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            Map<String, Object> reportParams = (Map<String, Object>) result;

            super.onPostExecute(result);

            if (statsTask != null && statsTask.status == Status.RUNNING) {
                // skip or cancel previous task
                statsTask.cancel();
                return;
            }

            if (adRequest != null && reportParams != null) {
                try {
                    if (reportParams.get("action") != null 
                            && !reportParams.get("action").equals("[]")) {
                        statsTask = new AdFetchTask(context.getApplicationContext(), posId, reportParams, true);
                        statsTask.execute2();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }
    /**
     * Each call creates a new task; the local variable shadows the statsTask field, which holds
     * the AdFetchTask upload.
     */
    private synchronized void startStatsTask() {
        FlashStatsTask statsTask = new FlashStatsTask();
        statsTask.execute2();
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            getContainer().setVisibility(View.VISIBLE);
        } else {
            getContainer().setVisibility(View.GONE);
        }
    }
}
