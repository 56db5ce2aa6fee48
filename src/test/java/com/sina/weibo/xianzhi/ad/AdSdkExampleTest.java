/*
 * Runs the flash-ad example end to end against the local server. The ad is fetched into the cache,
 * loaded, shown in a dialog and tapped. The tap goes through a click activity to an opener
 * activity that carries the ad's page address, and a later fetch must upload the counters. Each
 * step waits on what the one before it leaves behind.
 */
package com.sina.weibo.xianzhi.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdFetchTask;
import com.weibo.mobileads.controller.AdManager;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.view.AdClickActivity;
import com.weibo.mobileads.view.AdOpenerActivity;
import com.weibo.mobileads.view.ClickView;
import com.weibo.mobileads.view.FlashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's ad SDK example against the local server's ad paths: fetch, cache, show, click, counters uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExampleTest {
    private final Host host = new Host();

    /**
     * Polls the condition for up to ten seconds, and callers assert the result, so each step's
     * wait has a limit.
     */
    private boolean await(BooleanSupplier done) {
        return host.await(done, Duration.ofSeconds(10));
    }

    @Test
    public void flashAdFetchedCachedShownClickedAndCounted() throws Exception {
        // --- the example ---
        AdFetchTask.serverUrl = "http://127.0.0.1:" + Host.port + "/interface/sdk/sdkad.php";
        AdManager.retryDelay = 0;                       // first fetch at once (default 15 s)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlashAd flash = new FlashAd(activity, "flash_start", new AdRequest());  // registers the position
        assertTrue(await(() -> !AdCacheDb.getInstance(activity).getAllAds().isEmpty()));  // fetched, cached
        flash.loadAd();                                 // picks a cached ad
        assertTrue(await(flash::isReady));
        flash.show(activity, new Intent(activity, Activity.class));  // shown; then the next screen
        // --- end of the example ---
        host.idle(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The loop keeps the first child of the last ClickView among the ad's content children; if
        // there is none, area stays null and the touch below throws.
        ViewGroup content = (ViewGroup) flash.getChildAt(0);
        View area = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ClickView) {
                area = ((ClickView) content.getChildAt(i)).getChildAt(0);
            }
        }
        // A tap made of two events that share the down time t, with the up 50 ms later, both at
        // (5, 5) inside the area.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent click = host.nextStarted();
        assertEquals(AdClickActivity.class.getName(), click.getComponent().getClassName());
        host.start(click);                              // closes the ad, opens its page
        // the click's tracking address is kept, expanded, for its report
        assertTrue(await(() -> !activity.getSharedPreferences("cn.com.mma.mobile.tracking.normal", 0).getAll().isEmpty()));
        // Starting the click activity by hand yields the next Intent, the opener, whose extras
        // bundle is checked as text for the u= parameter holding the ad's page on the local
        // server.
        Intent page = host.nextStarted();
        assertEquals(AdOpenerActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(String.valueOf(page.getBundleExtra("cn.dx.mobileads.AdOpener")).contains("u=" + "http://127.0.0.1:" + Host.port + "/interface/sdk/adpage/3001"));

        // The next fetch uploads the display and click counters.
        AdManager.setRefreshDelay(0);
        // The server's store is read by reflection and stats is taken once; the wait below
        // re-reads that object, so it succeeds only if the server updates it in place.
        JSONObject stats = ((JSONObject) ReflectionHelpers.getField(Host.server(), "store"))
                .getJSONObject("ad_sdk").getJSONObject("stats");
        assertTrue(stats.toString(), await(() -> stats.containsKey("3001") && stats.getJSONObject("3001").getIntValue("clickcount") == 1));
        // Only a lower bound here, while the click count must be exactly one.
        assertTrue(stats.getJSONObject("3001").getIntValue("displaycount") >= 1);
    }
}
