/*
 * Keeps one shared ad controller that collects every ad slot registered by its hosts, builds one
 * request-parameter map from device data, stored counters and the collected slot fields, and
 * starts a fetch whose results come back to this object. registerAd must run before requestAd,
 * because parameter building and the fetch use the context of the last registered host. A request
 * goes through AdParamsTask, which builds the map off the main thread and starts an AdFetchTask in
 * onPostExecute. onAdReady or onAdFailed notifies the pending hosts and listeners, then queues the
 * next refresh on the Handler. Registered token ids and their formats are shared through the
 * static SdkClickConfig.urlParams map.
 */
package com.weibo.mobileads.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdLinkTipsDao;
import com.weibo.mobileads.AdPvDao;
import com.weibo.mobileads.AdRefreshDao;
import com.weibo.mobileads.AdRequestListener;
import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.SwitchTimeStore;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.Counters;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.util.SdkClickConfig;
import com.weibo.mobileads.view.FlashAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager implements AdRequestListener {

    /**
     * Created lazily by the first registerAd call; until then setRefreshDelay has no effect.
     */
    private static AdManager instance = null;

    /**
     * The most recently registered host; every parameter build and fetch uses its context.
     */
    private AdViewHost currentAd;
    /**
     * Holds comma-joined posid, size and format values, one position per newly seen slot. For
     * example, a tips slot "A" at 320x50 and then a flash slot "B" on a 1080x1920 screen give
     * posid "A,B", size "320x50,1080x1920" and format "tips,flash".
     */
    private final Map<String, Object> extras = new ConcurrentHashMap<String, Object>();

    // 广告接口请求间隔
    public static int refreshInterval = 300000;
    // 首次请求的延迟
    public static int retryDelay = 15000;
    /**
     * Copied from the static field at construction, so later changes to refreshInterval do not
     * reach an existing instance.
     */
    private int refreshIntervalMs = refreshInterval;

    private AdRequest adRequest;

    /**
     * Hosts told about each result; being a set, a host registered twice is stored once.
     */
    private Set<AdViewHost> pendingAds = new HashSet<>();
    /**
     * Created with the instance, so it posts to the looper of the thread that made the first
     * registerAd call.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance is kept so scheduleRefresh can cancel the pending run before
     * posting a new one.
     */
    private static final class RefreshRunnable implements Runnable {
        private AdManager manager;

        public RefreshRunnable(AdManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            manager.requestAd();
        }
    }

    /**
     * Outside listeners, notified after the pending hosts on every result.
     */
    LinkedList<AdRequestListener> listeners = new LinkedList<>();
    private RefreshRunnable refreshRunnable = new RefreshRunnable(this);
    /**
     * Replaced by each onPostExecute with the newest fetch task.
     */
    private AdFetchTask adTask = null;

    /**
     * The first call creates the instance and queues its first request after retryDelay (15000 ms
     * by default). Every call makes the host current, adds it to the pending set and replaces the
     * stored request. Slot fields are appended only for a token id not yet in urlParams.
     */
    public static synchronized AdManager registerAd(AdViewHost host, AdRequest request) {
        if (instance == null) {
            instance = new AdManager();
            instance.scheduleRefresh(retryDelay);
        }

        AdManager manager = instance;
        manager.currentAd = host;

        manager.pendingAds.add(host);
        // urlParams serves as the set of token ids already seen, so one slot never adds its fields
        // to extras twice.
        if (!(SdkClickConfig.urlParams.containsKey(host.getTokenId()))) {

            if (manager.extras.get("posid") == null) {
            	manager.extras.put("posid", host.getTokenId());
            } else {
            	manager.extras.put("posid", manager.extras.get("posid") + "," + host.getTokenId());
            }

            String format;
            String size;
            // A FlashAd reports "switch" or "flash" with the full screen size in pixels; any other
            // view reports "tips" with its AdSize converted to pixels.
            if (host.getAdView() instanceof FlashAd) {
                format = (((FlashAd) host.getAdView()).isSwitchBackground()) ? "switch" : "flash";
                Context context = host.getContext();
                if (context != null) {
                    DisplayMetrics metrics = DeviceUtil.getDisplayMetrics2(context);
                    size = metrics.widthPixels + "x" + metrics.heightPixels;
                } else {
                    // A missing context leaves size null, which is written as the text "null" so
                    // the comma lists keep one entry per slot.
                    size = null;
                }
            } else {
                format = "tips";
                AdSize adSize = host.getAdExtra();
                size = adSize.getWidthInPixels(host.getContext()) + "x" + adSize.getHeightInPixels(host.getContext());
            }


            // size and format are set or appended together, keeping their entries aligned with the
            // posid list.
            if (manager.extras.get("size") == null) {
            	manager.extras.put("size", String.valueOf(size));
            	manager.extras.put("format", format);
            } else {
            	manager.extras.put("size", manager.extras.get("size") + "," + size);
                manager.extras.put("format", manager.extras.get("format") + "," + format);
            }
            // Recording the format here marks the token as seen and lets buildActionJson label
            // each ad's actions.
            SdkClickConfig.urlParams.put(host.getTokenId(), format);
        }

        // 保存最新的adRequest
        manager.adRequest = request;
        return instance;
    }

    /**
     * Replaces any pending refresh with one that runs after the given delay.
     */
    public static void setRefreshDelay(int delay) {
        if (instance != null) {
            instance.scheduleRefresh(delay);
        }
    }

    private static void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Builds the map in this order: base fields from the stored AdRequest, device and app fields,
     * action history, refresh counts, background switch times, and finally extras, which overwrite
     * any earlier value with the same key.
     */
    private Map<String, Object> buildParams() {
        // Without a context no fields can be read, so an empty map is returned and the fetch still
        // starts.
        if (currentAd.getContext() == null) {
            return new ConcurrentHashMap<>();
        }

        Context context = currentAd.getContext();

        Map<String, Object> params = new HashMap<>();
        if (adRequest != null) {  // 将AdRequest中的请求参数添加进去
            // The request's own map replaces the empty default, so every field below is added to
            // that map.
            params = adRequest.buildParams();
        }

        // WeiboUid and aid
        String curWeiboUid = AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid();
        if (curWeiboUid != null) {
            putIfNotNull(params, "uid", curWeiboUid);
        }
        String aid = AdUtil.getWeiboAid(currentAd.getContext());
        if (!TextUtils.isEmpty(aid)) {
            putIfNotNull(params, "aid", aid);
        }

        putIfNotNull(params, "platform", "android");

        // screen size
        if (context != null) {
            DisplayMetrics dm = DeviceUtil.getDisplayMetrics2(context);
            float density = dm.density;
            putIfNotNull(params, "density", dm.density);
            // Screen size in density-independent units, e.g. 1920 px at density 3.0 gives sh =
            // 640.
            putIfNotNull(params, "sh", (int)(dm.heightPixels / density));
            putIfNotNull(params, "sw", (int)(dm.widthPixels / density));
        }

        String locale = Locale.getDefault().getLanguage();
        putIfNotNull(params, "hl", locale);

        String pkgName = context.getPackageName();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Built as versionCode + ".android." + package name, e.g. 120 and com.example.app give
        // "120.android.com.example.app".
        String appName = pkgInfo.versionCode + ".android." + context.getPackageName();
        putIfNotNull(params, "app_name", appName);

        String cap = AdUtil.getCapabilities(context);
        if (cap != null && cap.length() != 0) {
            putIfNotNull(params, "cap", cap);
        }
        putIfNotNull(params, "u_audio", AdUtil.getAudioMode(context).ordinal());
        putIfNotNull(params, "u_so", AdUtil.getOrientation(context));
        putIfNotNull(params, "aduserid", DeviceUtil.getAndroidId(context));
        // android UA
        putIfNotNull(params, "dxua", AdUtil.getUserAgent(context));

        putIfNotNull(params, "sdkversion", "4.1.0");

        // Both network fields are always sent, as the string form of the enum ordinal and of the
        // generation value.
        params.put("net", String.valueOf(AdUtil.getConfig(context).ordinal()));
        params.put("net_type", String.valueOf(NetworkUtil.getNetworkGeneration(context)));

        putIfNotNull(params, "carrier", DeviceUtil.getOperator(context));
        putIfNotNull(params, "imei", DeviceUtil.getImei(context));
        putIfNotNull(params, "mac", DeviceUtil.getMacAddress2(context));

        // The action key is left out when there is no click, display or close history to report.
        String actionJson = buildActionJson();
        if (actionJson != null) {
            params.put("action", actionJson);
        }

        // Turns per-slot maps of key to time lists into a JSON object of arrays; null entries are
        // skipped, and a JSONException drops only the current slot.
        Map<String, Map<String, List<Long>>> refreshCounts =
                AdRefreshDao.getInstance(context.getApplicationContext()).getRefreshCounts((String)extras.get("posid"));
        JSONObject refreshCountObj = new JSONObject();
        for (Map.Entry<String, Map<String, List<Long>>> entry : refreshCounts.entrySet()) {
            Map<String, List<Long>> values = entry.getValue();
            if (null == values)
                continue;

            JSONObject jsonObject = new JSONObject();
            try {
                for (Map.Entry<String, List<Long>> entry2 : values.entrySet()) {
                    jsonObject.put(entry2.getKey(), new JSONArray(entry2.getValue()));
                }
                refreshCountObj.put(entry.getKey(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("refreshcount", refreshCountObj);

        // 切换到后台的延迟时间
        ArrayList<Counters> list = SwitchTimeStore.getInstance(currentAd.getContext().getApplicationContext()).getUnuploadedSwitchTimes();
        SdkClickConfig.cachedEntries = list;
        String switchTimes = toJsonString(list);
        if (!TextUtils.isEmpty(switchTimes)) {
            params.put("background_delay_times", switchTimes);
        }
        // Added last so the collected posid, size and format lists win over any same-named field
        // from the request.
        params.putAll(extras);
        return params;
    }

    /**
     * Returns null for a null or empty list so the caller omits the key; otherwise returns a JSON
     * array of each counter's count2 value.
     */
    private static String toJsonString(ArrayList<Counters> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (Counters counter : list) {
            array.put(counter.count2);
        }
        return array.toString();
    }

    // 广告点击行为
    private synchronized String buildActionJson() {
        List<AdInfo> ads = AdCacheDb.getInstance(currentAd.getContext().getApplicationContext()).getAllAds();
        if (ads.isEmpty())
            return null;

        String posId = (String) extras.get("posid");
        List<AdInfo> actionAds = new ArrayList<>();
        for (AdInfo ad : ads) {
            if (SdkClickConfig.urlParams.containsKey(ad.posId)) {
                actionAds.add(ad);
            }
        }

        if (actionAds.isEmpty())
            return null;

        List<AdInfo> completed = new ArrayList<>();
        for (int i = 0; i < actionAds.size(); i++) {
            AdInfo ad = actionAds.get(i);
            if (ad.currentCloseCount != 0 || ad.currentTimeoutCount != 0) {
                completed.add(ad);
            }
        }

        // 广告曝光的时间
        Map<String, List<Long>> displayTimes = AdPvDao.getInstance(currentAd.getContext().getApplicationContext()).getPvTimes(posId);

        Map<String, Integer> mapLinkCount = AdLinkTipsDao.getInstance(currentAd.getContext().getApplicationContext()).getLinkTipsCounts();

        JSONArray ar = new JSONArray();
        try {
            long closequicklytime = AdPrefs.getLong2(currentAd.getContext(), "closequicklytime");
            for (AdInfo ad : actionAds) {
                if (ad.currentClickCount > 0 || ad.currentDisplayCount > 0 || ad.currentCloseCount > 0 || closequicklytime > 0) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("adid", ad.adId);
                    jsonObject.put("posid", ad.posId);
                    jsonObject.put("aduserid", DeviceUtil.getImei(currentAd.getContext()));
                    jsonObject.put("adwordid", ad.adWordId);
                    jsonObject.put("close", ad.currentCloseCount);
                    jsonObject.put("displaycount", ad.currentDisplayCount);
                    jsonObject.put("clickcount", ad.currentClickCount);
                    jsonObject.put("format", SdkClickConfig.urlParams.get(ad.posId));
                    // A stored value of 2 for attention or forward is sent as 1.
                    if (ad.showAttention == 2) {
                        jsonObject.put("attention", 1);
                    }
                    if (ad.showForward == 2) {
                        jsonObject.put("forward", 1);
                    }
                    // Exposure times and link counts are added only for ads that have them, and
                    // link counts only when positive.
                    if (displayTimes.containsKey(ad.adId)) {
                        jsonObject.put("displaytimes", new JSONArray(displayTimes.get(ad.adId)));
                    }
                    if (mapLinkCount.containsKey(ad.adId) && mapLinkCount.get(ad.adId) > 0) {
                        jsonObject.put("linkcount", mapLinkCount.get(ad.adId));
                    }
                    if (closequicklytime > 0) {
                        jsonObject.put("closequicklytime", closequicklytime);
                    }
                    jsonObject.put("sdkversion", "4.1.0");
                    ar.put(jsonObject);
                }
            }
        } catch (Exception e) {

        }
        return ar.toString();
    }

    /**
     * Each call starts a new task. Parameters are built in doInBackground, and the fetch is
     * started from onPostExecute.
     */
    public final synchronized void requestAd() {
        // Each call starts a new parameter task, even while an earlier one is still running.
        new AdParamsTask().execute2(new String[0]);
    }

    /**
     * Removing first keeps at most one refresh queued; e.g. setRefreshDelay(5000) cancels the
     * first 15000 ms request.
     */
    private void scheduleRefresh(int delay) {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

    @Override
    public final void onAdReady() {
        for (AdViewHost host : pendingAds) {
            host.onAdSkipped();
        }

        for (AdRequestListener adReadyListener : listeners) {
            if (adReadyListener != null) {
                adReadyListener.onAdReady();
            }
        }

        if (AdUtil.trackingEnabled) {
            AdUtil.trackingEnabled = false;
        }

        scheduleRefresh(refreshIntervalMs);
        AdPrefs.putLong2(currentAd.getContext(), "last_featch_data_time", System.currentTimeMillis());
    }

    @Override
    public final void onAdFailed(AdRequest.ErrorCode errorCode) {
        for (AdViewHost host : pendingAds) {
            host.onAdFinished();
        }

        for (AdRequestListener listener : listeners) {
            if (listener != null) {
                listener.onAdFailed(errorCode);
            }
        }

        scheduleRefresh(refreshIntervalMs);
    }

    /**
     * Removes the host from the pending set only; its slot fields stay in extras and urlParams.
     */
    public final synchronized void removeAd(AdViewHost host) {
        if (host != null) {
            if (pendingAds != null && pendingAds.contains(host)) {
                try {
                    pendingAds.remove(host);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Runs buildParams in the background, then on the result thread starts the fetch with this
     * manager as listener, so results return to onAdReady or onAdFailed.
     */
    final class AdParamsTask extends AdAsyncTask {

        @Override
        protected final Object doInBackground(Object... params) {
            // This local shadows the extras field; it is the full request map.
            Map<String, Object> extras = AdManager.this.buildParams();
            return extras;
        }

        @Override
        protected final void onPostExecute(Object o) {
            Map map = (Map)o;
            super.onPostExecute(map);
            if (map != null) {
                // The comma-joined posid list is passed to the fetch task separately as well as
                // inside the map.
                adTask = new AdFetchTask(currentAd.getContext(), (String)extras.get("posid"), map);
                adTask.listener = AdManager.this;
                adTask.execute2(new Void[0]);
            }
        }
    }
}
