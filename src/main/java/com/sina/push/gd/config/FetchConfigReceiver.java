/*
 * Dynamically registered receiver that decides when to start the config fetch service through the
 * proxy. Screen-on, app-on and proxy-start broadcasts go to triggerIntentService. There, a shared
 * RateLimiter with a limit of 900 is checked first, then GuardPrefs.shouldFetchConfig compares the
 * current time with lastFetchTime. The SIB_UPDATE broadcast reloads lastFetchTime from
 * GuardPrefs.getRemoteFetchInterval. Registration, unregistration and onReceive all do nothing
 * when configConfig is null or enabled. The guard settings must also have at least one feature on
 * for a broadcast to be handled.
 */
package com.sina.push.gd.config;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sina.push.guard.GuardIntents;
import com.sina.push.guard.GuardPrefs;
import com.sina.push.gd.util.Logger;
import com.sina.push.gd.util.RateLimiter;
import com.sina.push.guard.model.ConfigConfig;
import com.sina.push.guard.model.LGuardConfig;

public class FetchConfigReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.getTag(FetchConfigReceiver.class);
    /**
     * Static, so every instance of this receiver shares one throttle.
     */
    private static RateLimiter intervalGate = new RateLimiter();
    /**
     * Null only when the constructor got null; configConfig is then also null and every entry
     * point returns early.
     */
    private LGuardConfig guardConfig;
    private ConfigConfig configConfig;
    private String proxyService;

    public FetchConfigReceiver(LGuardConfig guardConfig, String proxyService) {
        this.guardConfig = guardConfig;
        if(this.guardConfig != null) {
            this.configConfig = this.guardConfig.getConfigConfig();
        }
        this.proxyService = proxyService;
    }
    /**
     * Static and shared by all instances; it holds the value read from
     * GuardPrefs.getRemoteFetchInterval, and 0 means it has not been loaded yet.
     */
    private static long lastFetchTime;
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "SIBReceiver onReceive");

        // Testing configConfig first also covers a null guardConfig, so guardConfig.isAnyOn below
        // is never called on null.
        if(configConfig == null || configConfig.isEnabled()) {
            Logger.debug(TAG, "Found config custom, no need to process onReceive.");
            return;
        }
        Logger.debug(TAG, "SIBReceiver received new intent:" + intent);
        String action = intent.getAction();
        if (!guardConfig.isAnyOn()) {
            Logger.debug(TAG, "SIBReceiver found nothing on, just return.");
            return;
        }
        synchronized (FetchConfigReceiver.this) {
            // Loaded once, on the first handled broadcast; if the stored value is itself 0, the
            // load is repeated on every later broadcast.
            if (lastFetchTime == 0) {
                lastFetchTime = GuardPrefs.getRemoteFetchInterval(context);
            }
        }
        Logger.debug(TAG, "FETCH_INTERVAL:" + lastFetchTime);
        if ("com.sina.weibo.gu.SIB_SCREEN_ON".equals(action) || "com.sina.weibo.gu.SIB_APP_ON".equals(action)
                || "com.sina.weibo.gu.SIB_PROXY_START".equals(action)) {
            triggerIntentService(context);
        } else if ("com.sina.weibo.gu.SIB_UPDATE".equals(action)) {
            // An update broadcast only refreshes the stored value; it does not start a fetch.
            lastFetchTime = GuardPrefs.getRemoteFetchInterval(context);
        }

    }

    private boolean triggerIntentService(Context context) {
        Logger.debug(TAG, "triggerIntentService");

        // onReceive has already returned when configConfig is null, so it is non-null here.
        if(configConfig.isEnabled()) {
            Logger.debug(TAG, "Found config custom, no need to triggerIntentService.");
            return false;
        }

        ComponentName proxyResult = null;
        // Both checks must pass to start the fetch: the 900 limit, in whatever unit RateLimiter
        // uses, and then shouldFetchConfig. If the limiter refuses, shouldFetchConfig is not
        // called.
        boolean checkPassed = intervalGate.allow(900L);
        if (checkPassed) {
            boolean fetchPassed = GuardPrefs.shouldFetchConfig(context, RateLimiter.currentTime(), lastFetchTime);
            if (fetchPassed) {
                Logger.debug(TAG, "time passed, start to fetch config");
                proxyResult = GuardIntents.startFetchConfigService(context, proxyService);
            }
            Logger.debug(TAG, "checkPassed:" + checkPassed + " fetchPassed:" + fetchPassed);
        } else {
            Logger.debug(TAG, "Too frequency, less than CHECK_INTERVAL :" + 900);
        }
        // reset runs on both paths, after an allowed check and after a refused one.
        intervalGate.reset();
        // True only when the fetch service was started and returned a non-null ComponentName;
        // onReceive ignores this value.
        return null != proxyResult;
    }

    public void registerReceiver2(Context context) {

        if(configConfig == null || configConfig.isEnabled()) {
            Logger.debug(TAG, "Found config custom, no need to regist receiver.");
            return;
        }
        Logger.debug(TAG, "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sina.weibo.gu.SIB_SCREEN_ON");
        intentFilter.addAction("com.sina.weibo.gu.SIB_APP_ON");
        intentFilter.addAction("com.sina.weibo.gu.SIB_UPDATE");
        intentFilter.addAction("com.sina.weibo.gu.SIB_PROXY_START");
        // Registered on the application context, so the same context must be used to unregister.
        // The same check on configConfig guards both calls, so registration and unregistration
        // happen together or not at all.
        context.getApplicationContext().registerReceiver(FetchConfigReceiver.this, intentFilter);
    }

    public void unregisterReceiver2(Context context) {

        if(configConfig == null || configConfig.isEnabled()) {
            Logger.debug(TAG, "Found config custom, no need to unregist receiver.");
            return;
        }
        Logger.debug(TAG, "unRegisterReceiver");
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this needs a matching earlier registerReceiver2 on the same instance.
        context.getApplicationContext().unregisterReceiver(FetchConfigReceiver.this);
    }


}
