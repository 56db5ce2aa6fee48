/*
 * Holds the state of one ad slot: the current ad, load flags, a lazily built web view and
 * container, and a handler on the main looper. Subclasses supply load, show, update and
 * setVisible, and the web view client reports back through onResult. buildRequestParams and
 * buildAdParams build the key/value maps sent with ad requests and ad events from device, display,
 * app and network data. Show counts are kept in preferences keyed by user id and ad id. onAdShown
 * raises them and, once the limit is reached, saveAdInfo hides the ad in the cache or its time
 * store.
 */
package com.weibo.mobileads.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdRefreshDao;
import com.weibo.mobileads.AdRequestFactory;
import com.weibo.mobileads.AdRequestListener;
import com.weibo.mobileads.AdTimeStore;
import com.weibo.mobileads.AdWebView;
import com.weibo.mobileads.AdWebViewClient;
import com.weibo.mobileads.DxUrlDispatcher;
import com.weibo.mobileads.SwitchTimeStore;
import com.weibo.mobileads.markers.Marker;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.model.Counters;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;
import com.weibo.mobileads.util.NetworkUtil;
import com.weibo.mobileads.util.SdkClickConfig;
import com.weibo.mobileads.view.AdViewBuilder;
import com.weibo.mobileads.view.AdViewCallback;
import com.weibo.mobileads.view.FlashAd;
import com.weibo.mobileads.view.WeiboBannerAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public abstract class BaseAdController implements Handler.Callback, AdViewHost, AdRequestListener, AdViewBuilder.AdViewCallback {
  /**
   * Static, so one value is shared by every controller; buildAdParams sends it as the adurl of
   * flash ads.
   */
  public static String lastAdUrl;

  /**
   * Request key under which the web view user agent is sent.
   */
  private static final String DXUA = "dxua";
  /**
   * The ad currently held; setAdInfo writes it, and onAdShown and isShowLimitReached read it
   * without a null check.
   */
  protected volatile AdInfo adInfo;
  protected com.weibo.mobileads.view.AdViewCallback adView;
  public Context context;
  private DisplayMetrics displayMetrics;
  protected Handler handler;
  protected boolean loaded;
  protected boolean loading;
  protected boolean withholdLoad;
  protected long lastUpdateTime;
  protected String posId;
  protected Marker marker;
  protected AdRequest adRequest;
  protected AdRequestFactory.RequestCallback adLoader;
  protected TrackingCallback listener;
  protected AdSize adSize;
  protected ViewGroup container;
  protected String userAgent;
  protected WeakControllerTask callbackHandler;
  protected AdWebViewClient webViewClient;
  /**
   * Set to 1 in the constructor and only read through getDisplayState here.
   */
  private int displayState;
  /**
   * Starts true; only enableAutoRefresh and disableAutoRefresh change it.
   */
  private boolean autoRefresh;
  private AdWebView webView;
  private AdInfo.ClickRect pendingInfo;

  /**
   * Resets every field and builds a fresh AdRequest; marker is cleared first and only assigned the
   * argument at the end.
   */
  protected BaseAdController(Context context, AdViewCallback adView, AdSize adSize, String posId, Marker marker) {
    displayState = 1;
    adInfo = null;
    loading = false;
    adRequest = null;
    container = null;
    userAgent = null;
    this.marker = null;
    autoRefresh = true;
    pendingInfo = null;

    displayMetrics = DeviceUtil.getDisplayMetrics2(context);
    this.context = context;
    this.adView = adView;
    this.adSize = adSize;
    this.posId = posId;
    adRequest = new AdRequest();
    adLoader = null;
    listener = null;
    loaded = false;
    // Without a main looper handler stays null, and post then does nothing.
    if (Looper.getMainLooper() != null) {
      handler = new Handler(Looper.getMainLooper());
    }
    lastUpdateTime = 0;
    callbackHandler = new WeakControllerTask(this);
    this.marker = marker;
  }

  /**
   * Skips null values, so missing optional data is left out of the map rather than sent as null.
   */
  private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
    if (value != null) {
      map.put(key, value);
    }
  }

  /**
   * Puts each entry's count2 into one JSON array string; for example, values 3 and 7 give [3,7]. A
   * null or empty list gives null, so the caller adds no key.
   */
  private static String buildBackgroundDelayJson(ArrayList<Counters> list) {
    if (list != null && list.size() > 0) {
      JSONArray jSONArray = new JSONArray();
      Iterator it = list.iterator();
      while (it.hasNext()) {
        jSONArray.put(((Counters) it.next()).count2);
      }
      return jSONArray.toString();
    }
    return null;
  }


  public final Marker getMarker() {
    return marker;
  }

  protected final String getUserId() {
    return AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid();
  }

  /**
   * Builds the web view on first use; if context is null or initWebView fails, this can still
   * return null.
   */
  public final synchronized AdWebView getWebView() {
    if (webView == null) {
      initWebView();
    }
    return webView;
  }

  /**
   * Creates the wrap-content RelativeLayout once, using the builder's context rather than the
   * controller's; after clearContainer the next call builds a new one.
   */
  public final synchronized ViewGroup getContainer() {
    if (container == null) {
      AdViewBuilder builder = AdViewBuilder.getInstance(context);
      RelativeLayout relativeLayout = new RelativeLayout(builder.context);
      RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      relativeLayout.setLayoutParams(rl);
      container = relativeLayout;
    }
    return container;
  }

  public final synchronized void clearContainer() {
    container = null;
  }

  /**
   * Drops the listener first so no callback reaches it during teardown, then stops loading and
   * destroys the web view; teardown errors are printed and swallowed.
   */
  public synchronized void release() {
    listener = null;
    stopLoading();
    if (webView != null) {
      try {
        webView.stopLoading();
        webView.removeAllViews();
        webView.clearCache(true);
        webView.destroyDrawingCache();
        webView.destroy();
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  public final void setListener(TrackingCallback trackingCallback) {
    listener = trackingCallback;
  }

  /**
   * Reads the user agent, then builds a hidden web view sized to adSize whose client sends URLs to
   * the shared dispatcher handlers and reports to this controller. Errors are printed, not thrown.
   */
  public final synchronized void initWebView() {
    if (context != null) {
      try {
        userAgent = AdUtil.getUserAgent(context);
        webView = new AdWebView(context, adSize);
        webView.setVisibility(View.GONE);
        webViewClient = new AdWebViewClient(this, DxUrlDispatcher.handlers);
        webView.setWebViewClient(webViewClient);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only drops the loader reference, so hasAdLoader then returns false, and stops the web view's
   * page load.
   */
  public final synchronized void stopLoading() {
    if (adLoader != null) {
      adLoader = null;
    }
    if (webView != null) {
      webView.stopLoading();
    }
  }


  @Override
  public final String getTokenId() {
    return posId;
  }

  @Override
  public final com.weibo.mobileads.view.AdViewCallback getAdView() {
    return adView;
  }

  @Override
  public final AdSize getAdExtra() {
    return adSize;
  }

  public final synchronized int getDisplayState() {
    return displayState;
  }

  public final synchronized boolean isLoaded() {
    return loaded;
  }

  protected final synchronized boolean hasAdLoader() {
    return adLoader != null;
  }

  /**
   * These hooks do nothing here; onAttach can be overridden, while onDetach and onReset are final.
   */
  public synchronized void onAttach() {
  }

  public final synchronized void onDetach() {
  }

  public final synchronized void onReset() {
  }

  public final synchronized AdRequestFactory.RequestCallback getAdLoader() {
    return adLoader;
  }

  public final synchronized void resetLoaded() {
    loaded = false;
  }

  public abstract void load();

  public abstract void show();

  public abstract void update();

  public abstract void setVisible(boolean visible);

  /**
   * Called when the ad's content (image or HTML5 page) has loaded or failed: a loaded ad is ready
   * to show and its container is shown, a failed one is hidden.
   */
  @Override
  public synchronized void onResult(boolean success) {
    loaded = success;
    // setVisible is the subclass hook, and it runs while this controller's lock is held.
    setVisible(success);
  }

  /**
   * Without a context the map is empty; otherwise it starts from the request's own params and adds
   * platform, display, locale, app, device and network values.
   */
  public Map<String, Object> buildRequestParams() {
    Map<String, Object> map;
    if (context == null) {
      map = new HashMap();
    } else {
      map = adRequest.buildParams();
      putIfNotNull(map, "platform", "android");
      String weiboAid = AdUtil.getWeiboAid(context);
      if (!TextUtils.isEmpty(weiboAid)) {
        putIfNotNull(map, "aid", weiboAid);
      }
      DisplayMetrics display = DeviceUtil.getDisplayMetrics2(context);
      putIfNotNull(map, "density", display.density);
      String lang = Locale.getDefault().getLanguage();
      putIfNotNull(map, "hl", lang);
      // Screen size in density-independent units: a 1080x1920 display at density 3.0 gives sw 360
      // and sh 640.
      int heightInPixels = (int) (((float) display.heightPixels) / display.density);
      int widthInPixels = (int) (((float) display.widthPixels) / display.density);
      putIfNotNull(map, "sh", (Object) Integer.valueOf(heightInPixels));
      putIfNotNull(map, "sw", (Object) Integer.valueOf(widthInPixels));
      // Flash ads send the full screen pixel size and a format of switch or flash, chosen by the
      // background mode; other views send tips with adSize in pixels.
      if (adView instanceof FlashAd) {
        putIfNotNull(map, "format", (Object) (((FlashAd) adView).isSwitchBackground() ? "switch" : "flash"));
        putIfNotNull(map, "size", display.widthPixels + "x" + display.heightPixels);
      } else {
        String sizeStr = this.adSize.getWidthInPixels(context) + "x" + this.adSize.getHeightInPixels(context);
        putIfNotNull(map, "format", "tips");
        putIfNotNull(map, "size", sizeStr);
      }
      String packageName = context.getPackageName();
      PackageInfo info = null;
      try {
        info = context.getPackageManager().getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // Sent as versionCode.android.package, for example 120.android.com.example.app.
      putIfNotNull(map, "app_name", (Object) (info.versionCode + ".android." + context.getPackageName()));
      String cap = AdUtil.getCapabilities(context);
      if (!(cap == null || cap.length() == 0)) {
        putIfNotNull(map, "cap", (Object) cap);
      }
      putIfNotNull(map, "u_audio", (Object) Integer.valueOf(AdUtil.getAudioMode(context).ordinal()));
      putIfNotNull(map, "u_so", (Object) AdUtil.getOrientation(context));
      putIfNotNull(map, "aduserid", (Object) DeviceUtil.getAndroidId(context));
      putIfNotNull(map, "posid", (Object) posId);
      // Reuses the user agent read by initWebView; otherwise it is read here and kept for later
      // calls.
      if (userAgent == null) {
        userAgent = AdUtil.getUserAgent(context);
      }
      putIfNotNull(map, DXUA, (Object) userAgent);
      putIfNotNull(map, "sdkversion", (Object) "4.1.0");
      // net is the ordinal of the config value and net_type the network generation, both sent as
      // strings.
      String net = "" + AdUtil.getConfig(context).ordinal();
      String net_type = "" + NetworkUtil.getNetworkGeneration(context);
      putIfNotNull(map, "net", net);
      putIfNotNull(map, "net_type", net_type);
      putIfNotNull(map, "carrier", (Object) DeviceUtil.getOperator(context));
      putIfNotNull(map, "imei", (Object) DeviceUtil.getImei(context));
      putIfNotNull(map, "mac", (Object) DeviceUtil.getMacAddress2(context));
      if (this instanceof AdViewHost) {
        Set<String> invisibleAdIds = AdCacheDb.getInstance(context.getApplicationContext()).getInvisibleAdIds(getTokenId());
        if (!invisibleAdIds.isEmpty()) {
          Iterator it = invisibleAdIds.iterator();
          StringBuilder sb = new StringBuilder();
          while (it.hasNext()) {
            String adId = (String) it.next();
            sb.append(adId).append(",");
          }
          // Removes the trailing comma, so ids a and b become a,b.
          sb.deleteCharAt(sb.length() - 1);
        }
      }
      // The unuploaded switch times are stored in a static field of SdkClickConfig that every
      // controller shares, and they are sent as background_delay_times only when the list is not
      // empty.
      SdkClickConfig.cachedEntries = SwitchTimeStore.getInstance(context.getApplicationContext()).getUnuploadedSwitchTimes();
      String buildBackgroundDelayJson = buildBackgroundDelayJson(SdkClickConfig.cachedEntries);
      if (!TextUtils.isEmpty(buildBackgroundDelayJson)) {
        map.put("background_delay_times", (Object) buildBackgroundDelayJson);
      }
    }
    return map;
  }

  /**
   * The runnable runs later on the main thread.
   */
  public final void post(Runnable runnable) {
    if (handler != null) {
      handler.post(runnable);
    }
  }

  public void disableAutoRefresh() {
    autoRefresh = false;
  }

  public void enableAutoRefresh() {
    autoRefresh = true;
  }

  /**
   * Handles no messages; returning false lets the handler's own handleMessage run.
   */
  @Override
  public boolean handleMessage(Message message) {
    return false;
  }


  /**
   * The parameters shadow the fields of the same names. With a null adInfo only the request's own
   * params come back. Device ids and the user agent become empty strings when null, whereas
   * buildRequestParams leaves such keys out.
   */
  public final synchronized Map<String, Object> buildAdParams(String posId, AdInfo adInfo, Context context) {
    String str;
    String str2 = null;
    Map<String, Object> buildParams = adRequest.buildParams();
    if (adInfo != null) {
      str = null;
      String weiboAid = AdUtil.getWeiboAid(context);
      if (!TextUtils.isEmpty(weiboAid)) {
        buildParams.put("aid", weiboAid);
      }
      buildParams.put("posid", posId);
      buildParams.put("adid", adInfo.adId);
      buildParams.put("type", adInfo.adType.ordinal());
      buildParams.put("adword", adInfo.adWord);
      buildParams.put("adwordid", adInfo.adWordId);
      buildParams.put("tokenid", adInfo.tokenId);
      // Flash ads take the screen size and the static lastAdUrl; banner ads take adSize in pixels
      // and the ad's own URL; any other view sends a null size and an empty adurl.
      if (adView instanceof FlashAd) {
        DisplayMetrics display = DeviceUtil.getDisplayMetrics2(context);
        str = display.widthPixels + "x" + display.heightPixels;
        str2 = lastAdUrl;
      } else if (adView instanceof WeiboBannerAd) {
        str = this.adSize.getWidthInPixels(context) + "x" + this.adSize.getHeightInPixels(context);
        str2 = adInfo.adUrl;
      }
      buildParams.put("size", str);
      if (str2 != null) {
        buildParams.put("adurl", str2);
      } else {
        buildParams.put("adurl", "");
      }
      // uid is added only when the cache knows a user.
      if (getUserId() != null) {
        buildParams.put("uid", getUserId());
      }
      buildParams.put("platform", "android");
      if (DeviceUtil.getAndroidId(context) == null) {
        str = "";
      } else {
        str = DeviceUtil.getAndroidId(context);
      }
      buildParams.put("aduserid", str);
      if (DeviceUtil.getImei(context) == null) {
        str = "";
      } else {
        str = DeviceUtil.getImei(context);
      }
      buildParams.put("imei", str);
      if (DeviceUtil.getMacAddress2(context) == null) {
        str = "";
      } else {
        str = DeviceUtil.getMacAddress2(context);
      }
      buildParams.put("mac", str);
      if (AdUtil.getUserAgent(context) == null) {
        str = "";
      } else {
        str = AdUtil.getUserAgent(context);
      }
      buildParams.put("ua", str);
      buildParams.put("sdkversion", "4.1.0");
      buildParams.put("net_type", "" + NetworkUtil.getNetworkGeneration(context));
    }
    return buildParams;
  }

  /**
   * Records a refresh for this user and position on a new thread, passing the main handler along,
   * so the database work stays off the calling thread.
   */
  public final void startPreload() {
    new Thread() {
      @Override
      public final void run() {
        if (context != null) {
          AdRefreshDao.getInstance(context.getApplicationContext()).recordRefresh(context, getUserId(), posId, handler);
        }
      }
    }.start();
  }

  @Override
  public final Context getContext() {
    return context;
  }

  /**
   * A null ad is ignored. The runnable runs at once on the calling thread while the lock is held;
   * it is not posted to the handler.
   */
  public final synchronized void saveAdInfo(final AdInfo adInfo) {
    if (adInfo != null) {
      final AdInfo.TimeSlot timeSlot = adInfo.getActiveTime();
      // Hides the ad, either as a whole or only for its active time slot.
      new Runnable() {
        @Override
        public final void run() {
          // With no active slot, visible 0 is written to this position's row in the cache.
          if (timeSlot == null) {
            adInfo.visible = 0;
            AdCacheDb.getInstance(context.getApplicationContext()).updateVisible(posId, adInfo);
            return;
          }
          timeSlot.visible = 0;
          AdTimeStore.getInstance(context.getApplicationContext()).setAdVisible(posId, adInfo, timeSlot);
        }
      }.run();
    }
  }

  /**
   * Adds one to the stored show count for this user and ad, and hides the ad once the count
   * reaches the limit. With an empty ad id, currentDisplayCount is compared unchanged. Example:
   * with a limit of 3 and 2 stored shows, 3 is stored and saveAdInfo runs.
   */
  public final synchronized void onAdShown() {
    String str = adInfo.adId;
    int i = adInfo.currentDisplayCount;
    if (!TextUtils.isEmpty(str)) {
      String weiboUid = AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid();
      i = AdPrefs.getInt2(this.context, "show_times_" + weiboUid + "_" + str) + 1;
      AdPrefs.putInt2(this.context, "show_times_" + weiboUid + "_" + str, i);
    }
    AdInfo.TimeSlot activeTime = adInfo.getActiveTime();
    // The limit is the active slot's allowDisplayCount, or displayNum when no slot is active.
    if (i >= (activeTime == null ? adInfo.displayNum : activeTime.allowDisplayCount)) {
      saveAdInfo(adInfo);
    }
  }

  @Override
  public synchronized void setAdInfo(AdInfo adInfo) {
    loading = false;
    this.adInfo = adInfo;
  }

  /**
   * Marks this ad as temporarily visible for the position; clearCache below marks the whole
   * position temporarily invisible.
   */
  public final synchronized void cacheAdInfo(AdInfo adInfo) {
    AdCacheDb.getInstance(context.getApplicationContext()).markTempVisible(posId, adInfo);
  }

  public final synchronized void clearCache() {
    AdCacheDb.getInstance(context.getApplicationContext()).markTempInvisible(posId);
  }

  /**
   * Uses the same count and limit as onAdShown but changes nothing; for example, a stored count of
   * 3 against a displayNum of 3 gives true.
   */
  public boolean isShowLimitReached() {
    int i;
    String str = this.adInfo.adId;
    int i2 = this.adInfo.currentDisplayCount;
    if (TextUtils.isEmpty(str)) {
      i = i2;
    } else {
      i = AdPrefs.getInt2(context, "show_times_" + AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid() + "_" + str);
    }
    AdInfo.TimeSlot activeTime = adInfo.getActiveTime();
    return i >= (activeTime == null ? this.adInfo.displayNum : activeTime.allowDisplayCount);
  }
}
