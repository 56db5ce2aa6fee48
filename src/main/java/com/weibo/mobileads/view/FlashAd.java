/*
 * Shows a full-screen splash ad inside a TransparentDialog and then moves on to a caller-supplied
 * next activity. The public constructors check permissions and build a FlashAdController, whose
 * container view becomes this layout's child and also holds the skip button. loadAd asks the
 * controller to load an ad, and show displays it only once isReady reports a loaded ad. show reads
 * the display time and skip policy from AdInfo and posts DismissRunnable to close the ad later.
 * The ad can also end through onSkip (skip button or the system-dialog broadcast), the close
 * broadcast after a click, or an H5 scheme. Each of these calls dismiss(), which runs destroy() to
 * release the controller and schedule view teardown four seconds later.
 */
package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weibo.mobileads.AdAsyncTask;
import com.weibo.mobileads.AdCacheDb;
import com.weibo.mobileads.AdLinkTipsDao;
import com.weibo.mobileads.SwitchTimeStore;
import com.weibo.mobileads.markers.Marker;
import com.weibo.mobileads.controller.AdManager;
import com.weibo.mobileads.controller.FlashAdController;
import com.weibo.mobileads.controller.TrackingCallback;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.model.AdRequest;
import com.weibo.mobileads.util.AdImageLoader;
import com.weibo.mobileads.util.AdPrefs;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.DeviceUtil;

/**
 * The implemented interfaces are callbacks into this view: ad clicks, visibility and close-button
 * events, the skip button, and scheme links opened from the ad's web content.
 */
public class FlashAd extends RelativeLayout implements ClickView.FlashAdClickListener, AdViewCallback,
        SkipListener, AdWebViewClient.SchemeListener
{
    /**
     * The controller's container view. The skip button is added inside it. The delayed teardown in
     * destroy sets it to null, and show fetches it again from the controller when it is null.
     */
    private RelativeLayout adLayout;

    /**
     * Created only when a logo resource id greater than 0 is given. It starts hidden, and show
     * makes it visible only for video ads.
     */
    private ImageView logo;

    /**
     * Set to the application context by the public constructor, so activities started from it need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;

    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread. When it is null,
     * show and onVisible dismiss at once instead of waiting closeTime.
     */
    private Handler handler;

    private FlashAdController flashAdManager = null;

    /**
     * When true, the ad is treated as shown on return from background. This changes which view is
     * hidden for video in show and enables AdUtil.trackingEnabled for link ads.
     */
    private boolean mSwitchBackground = false;

    /**
     * The activity to open when the ad ends. It is stored by show and started by whichever path
     * ends the ad first.
     */
    private Intent nextIntent;

    /**
     * When false, dismiss() still releases everything but leaves the dialog on screen.
     */
    private boolean isAutoDismiss = true;

    private SkipButtonView skipBar = null;

    /**
     * Skip policy from AdInfo.allowSkip. A value of 0 or less removes the button, and 1 shows it
     * at once. A larger value below closeTime shows it after that many seconds, e.g. allowSkip 2
     * and closeTime 5 show it after 2000 ms. A value at or above closeTime leaves it hidden as
     * enableClock set it.
     */
    private int mAllowSkip = 1;

    /**
     * Set once the next intent has been started or handed to the click flow. DismissRunnable then
     * does nothing, so the next activity is not started twice.
     */
    private boolean isSkiped = false;

    /**
     * Kept as one instance so that destroy and onVisible can cancel it with removeCallbacks before
     * rescheduling or tearing down.
     */
    private DismissRunnable dismissRunnable = null;

    /**
     * Matches the close action broadcast that ends the ad after the click flow. It is registered
     * only when a click or H5 scheme is handled.
     */
    private IntentFilter filter;

    private TransparentDialog flashAdDialog = null;

    /**
     * Wall-clock milliseconds recorded by setEnterBackgroundTime. A value of 0 means no background
     * entry was recorded.
     */
    private long lastEnterBackgroundTime = 0;

    /**
     * Only stored and returned by its accessors. show locks orientation from the activity's
     * current configuration instead.
     */
    private Orientation orientation = Orientation.Auto;

    private Marker iWeiboAdUrlCallback;

    /**
     * Non-null only when auto refresh was requested with a working controller. closeAdDialog uses
     * it to unregister the ad.
     */
    AdManager refreshService;

    /**
     * Normal timed end of the ad: starts the next activity, tells the controller it is attached
     * and no longer visible, then dismisses. It is skipped entirely once isSkiped is true, so
     * after a click only the close broadcast ends the ad.
     */
    private final class DismissRunnable implements Runnable
    {

        public void run()
        {
            if (flashAdManager != null && !isSkiped)
            {
                if (nextIntent != null && context != null)
                {
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(nextIntent);
                }
                flashAdManager.onAttach();
                flashAdManager.handleVisibility(false);
                dismiss();
            }
        }
    }

    /**
     * Registered on a click or H5 scheme. On the close action it marks the ad displayed,
     * dismisses, re-attaches the controller and reports visibility false off the UI thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Unregisters before handling, so each registration handles exactly one broadcast and
            // a later click can register it again.
            context.unregisterReceiver(this);
            if (intent != null && intent.getAction().equals("weibo_close_falshad"))
            {
                if(flashAdManager != null){
                    flashAdManager.onAdDisplayed();
                    dismiss();
                    flashAdManager.onAttach();
					new SwitchBackgroundTask().execute2(false);
                }
            }
        }
    };

    /**
     * Runs controller.handleVisibility off the UI thread. execute2 must be passed a single Boolean
     * as its first argument, because doInBackground casts params[0].
     */
    final class SwitchBackgroundTask extends AdAsyncTask
    {
        @Override
		protected Object doInBackground(Object... params)
        {
			if(flashAdManager != null)
			{
                flashAdManager.handleVisibility((Boolean) params[0]);
            }
			return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute((Void) result);
        }
    }

    /**
     * Created in show only for video ads. It listens for ACTION_CLOSE_SYSTEM_DIALOGS and skips the
     * ad when that arrives, and destroy unregisters it.
     */
    private BroadcastReceiver homeReciver = null;

    private Marker mAdWebviewDelegate = null;

    /**
     * -2 is the sentinel for "no volume to restore". dismiss resets STREAM_MUSIC only when the
     * value is greater than -2.
     */
    private int currentVolume = -2;

    /**
     * True when other music was playing as a video ad was shown. dismiss then broadcasts a play
     * command and clears the flag.
     */
    private boolean mOtherPlaying = false;

    /**
     * Seconds the ad stays on screen, converted to milliseconds when posted. It falls back to 3
     * when AdInfo gives 0 or less.
     */
    float closeTime = 0;

    /**
     * Every public constructor ends here. It hands the application context to the superclass and
     * to AdUtil before anything else is built.
     */
    private FlashAd(Context context)
    {
        super(context.getApplicationContext());
        AdUtil.setAppContext(context.getApplicationContext());
    }

    /**
     * The shorter constructors fill in defaults along a chain ending at the full constructor: no
     * callback, no background mode, auto refresh on, and logo id -1 (no logo).
     */
    public FlashAd(Context context, String appKey, AdRequest adRequest)
    {
        this(context, appKey, false, adRequest, -1);
    }

    public FlashAd(Context context, String appKey, AdRequest adRequest,
            int logoResId)
    {
        this(context, appKey, false, adRequest, logoResId);
    }
    /**
     * @param mSwitchBackground
     *            是否开启切回后台时广告
     */
    public FlashAd(Context context, String appKey, boolean mSwitchBackground,
            AdRequest adRequest)
    {
        this(context, appKey, null, mSwitchBackground, adRequest, true, -1);
    }

    public FlashAd(Context context, String appKey, boolean mSwitchBackground,
            AdRequest adRequest, int logoResId)
    {
        this(context, appKey, null, mSwitchBackground, adRequest, true,
                logoResId);
    }

    public FlashAd(Context context, String appKey, boolean mSwitchBackground,
            AdRequest adRequest, boolean mAutoRefresh)
    {
        this(context, appKey, null, mSwitchBackground, adRequest, mAutoRefresh,
                -1);
    }

    public FlashAd(Context context, String appKey, boolean mSwitchBackground,
            AdRequest adRequest, boolean mAutoRefresh, int logoResId)
    {
        this(context, appKey, null, mSwitchBackground, adRequest, mAutoRefresh,
                logoResId);
    }

    /**
     * The callback is stored before init because init passes it to the controller. Without the
     * required permissions nothing else is built, so the controller stays null, isReady is false
     * and most methods do nothing.
     */
    public FlashAd(Context context, String appKey,Marker callback, boolean mSwitchBackground,
            AdRequest adRequest,boolean mAutoRefresh,int logoResId)
    {
        this(context.getApplicationContext());
        this.context = context.getApplicationContext();
        this.iWeiboAdUrlCallback = callback;
        if (hasPermission(this.context))
        {
            init(this.context, appKey,logoResId);
            // Must follow init, because the skip button is added into the adLayout that init
            // creates.
            enableClock();

            this.mSwitchBackground = mSwitchBackground;
            if (mAutoRefresh && flashAdManager != null)
            {
                this.refreshService = AdManager.registerAd(flashAdManager, adRequest);
            }
        }
    }


    private void init(final Context context, String appKey, int logoResId)
    {
        if (Looper.getMainLooper() != null)
        {
            handler = new Handler(Looper.getMainLooper());
        }

        // Prepares the image loader on a separate thread without waiting for it, so construction
        // does not block on it.
        final Thread thread = new Thread()
        {
            public void run()
            {
                AdImageLoader.prepare(context, -1);
            };
        };
        thread.start();

        flashAdManager = new FlashAdController(context, this, appKey,iWeiboAdUrlCallback,FlashAdController.UNSET_INTERVAL);
        adLayout = (RelativeLayout) flashAdManager.getContainer();
        // The controller's container becomes this layout's only child at this point. The optional
        // logo is added after it and so draws on top.
        addView(adLayout);
        if(logoResId > 0)
        {
            logo = new ImageView(context);
            logo.setImageResource(logoResId);
            LayoutParams logoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoParam.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            logoParam.setMargins(0, 0, 0, dip2px(context,22f));
            logo.setLayoutParams(logoParam);
            // 8 is View.GONE.
            logo.setVisibility(8);
            addView(logo);
        }

        dismissRunnable = new DismissRunnable();
        filter = new IntentFilter("weibo_close_falshad");
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. For example, 22
     * dp at density 2.75 gives 60.5 + 0.5, which is 61 px.
     */
    private int dip2px(Context context, float dipValue)
    {
        final float scale = DeviceUtil.getDisplayMetrics2(context).density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Expects a System.currentTimeMillis value, which the no-argument isSwitchBackgroundTimeout
     * compares against the current time.
     */
    public void setEnterBackgroundTime(long enterBackgroundTime)
    {
        this.lastEnterBackgroundTime = enterBackgroundTime;
    }

    /**
     * @param isAutoDismiss
     *            是否自动关闭 default true
     */
    public void setAutoDismiss(boolean isAutoDismiss)
    {
        this.isAutoDismiss = isAutoDismiss;
    }

    /**
     * 跳过按钮提示
     */
    public void enableClock()
    {
        if (context == null)
        {
            return;
        }
        // The button is built once: 43x24 dp at top-right with 12 dp and 15 dp margins. It is
        // added at index -1, the end of adLayout's children, so it draws over the ad.
        if (skipBar == null)
        {
            AdViewBuilder builder = AdViewBuilder.getInstance(context);
            SkipButtonView skipButton = new SkipButtonView(builder.context);
            LayoutParams skipParam = new LayoutParams(AdViewBuilder.dp2px(builder.context, 43f),
                    AdViewBuilder.dp2px(builder.context, 24f));
            skipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            skipParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            skipParam.rightMargin = AdViewBuilder.dp2px(builder.context, 12f);
            skipParam.topMargin = AdViewBuilder.dp2px(builder.context, 15f);
            skipButton.setLayoutParams(skipParam);
            skipBar = skipButton;
            skipBar.setOnSkipListener(this);
            if (adLayout != null)
            {
                adLayout.addView(skipBar, -1);
            }
        }
        // Always hidden here. show decides whether and when to reveal it.
        skipBar.setVisibility(View.GONE);
    }

    public void dismissClock()
    {
        // Once removed here, later enableClock calls only hide the existing button and do not add
        // it back, because skipBar stays non-null.
        if (skipBar != null && adLayout != null)
        {
            skipBar.setVisibility(View.GONE);
            adLayout.removeView(skipBar);
        }
    }

    /**
     * 是否切回后台时广播
     */
    public boolean isSwitchBackground()
    {
        return mSwitchBackground;
    }

    public void setSwitchBackground(boolean mSwitchBackground)
    {
        this.mSwitchBackground = mSwitchBackground;
    }

    public void setAdRequest(AdRequest adRequest)
    {
        if (flashAdManager != null)
        {
            flashAdManager.setAdRequest(adRequest);
        }
    }

    /**
     * Has an effect only after show has created the dialog. Before that the call is ignored.
     */
    public void setWindowAnimations(int resId)
    {
        if (flashAdDialog != null)
        {
            Window window = flashAdDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.windowAnimations = resId;
            window.setAttributes(wl);
        }
    }

    public boolean isSwitchBackgroundTimeout()
    {
        int validBgTime = getServerSwitchBackgroundInterval();
        // Elapsed time in the background, in milliseconds. A lastEnterBackgroundTime of 0 means no
        // background entry was recorded, and that always counts as timed out. Otherwise a positive
        // elapsed time is also saved, in seconds, through setUserSwitchBackgroundInterval.
        long bgTime = System.currentTimeMillis() - lastEnterBackgroundTime;
        if (lastEnterBackgroundTime != 0 && bgTime > 0)
        {
            setUserSwitchBackgroundInterval(bgTime);
        }
        // For example, with the default 600 s interval, validBgTime is 600000. Five minutes in the
        // background gives bgTime 300000, so the result is false and no ad is due.
        if (lastEnterBackgroundTime == 0 || bgTime >= validBgTime)
        {
            return true;
        }
        return false;
    }

    /**
     * Same check with caller-supplied times and no special case for 0. When the controller is
     * null, validBgTime is 0, so any non-negative gap counts as timed out.
     */
    public boolean isSwitchBackgroundTimeout(long now,
            long lastEnterBackgroundTime)
    {
        int validBgTime = getServerSwitchBackgroundInterval();
        long bgTime = now - lastEnterBackgroundTime;
        if (bgTime > 0)
        {
            setUserSwitchBackgroundInterval(bgTime);
        }
        if (bgTime >= validBgTime)
        {
            return true;
        }
        return false;
    }

    /**
     * Rounds milliseconds to whole seconds before storing: 1499 ms becomes 1 and 1500 ms becomes
     * 2. Nothing is stored without a controller and context.
     */
    private void setUserSwitchBackgroundInterval(long bgTime)
    {
        if (flashAdManager != null && context != null)
        {
            long bgTimeSec = Math.round(bgTime / 1000f);
            SwitchTimeStore.getInstance(context.getApplicationContext())
                    .saveSwitchTime((int) bgTimeSec);
        }
    }

    /**
     * 服务端返回关闭开屏广告时间
     */
    private int getServerSwitchBackgroundInterval()
    {
        // The preference holds seconds, and a stored 0 or a missing value falls back to 600. The
        // result is in milliseconds, or 0 when there is no controller.
        int bgTime = 0;
        if (flashAdManager != null)
        {
            if (context != null)
            {
                bgTime = AdPrefs.getInt2(context,
                        "background_delay_display_time");
            }
            if (bgTime == 0)
            {
                bgTime = 600;
            }
            bgTime *= 1000;
        }
        return bgTime;
    }

    /**
     * @return 当前缓存的Flash Ad是否可用
     */
    public boolean isReady()
    {
        return flashAdManager != null ? flashAdManager.isLoaded() : false;
    }

    public void loadAd()
    {
        loadAd(null);
    }

    /**
     * A null request is replaced by a default AdRequest. With a controller but no context, the
     * controller is told to show rather than load.
     */
    public void loadAd(AdRequest adRequest)
    {
        if(adRequest == null)
        {
            adRequest = new AdRequest();
        }
        if (flashAdManager != null)
        {
            if (context == null)
            {
                flashAdManager.show();
            }
            else
            {
                flashAdManager.loadAd(adRequest);
            }
        }
    }

    public void show(Activity activity, Intent intent)
    {
        // Without a loaded ad nothing happens at all: nextIntent is not stored or started, and no
        // dismissal is scheduled.
        if (flashAdManager != null && isReady())
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The loaded flag is reset before the early returns below, so it takes effect even
            // when the show limit or a null activity stops the display.
            flashAdManager.resetLoaded();
            nextIntent = intent;
            isSkiped = false;
            if (flashAdManager.isShowLimitReached())
            {
                return;
            }
            if (activity == null)
            {
                return;
            }

            // Pins the activity to its current orientation so the splash does not rotate while
            // shown.
            int orientation = activity.getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
                 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // With no AdInfo, closeTime and mAllowSkip keep their earlier values, which are 0 and
            // 1 on a first show.
            AdInfo adInfo = flashAdManager.getAdInfo();
            if(adInfo != null)
            {
                closeTime = adInfo.displayTime;

                if (closeTime <= 0.0f)
                {
                    closeTime = 3.0f;
                }
                mAllowSkip = adInfo.allowSkip;
            }

            // The whole display, including the dialog, happens only inside this block. With no
            // skip button, only the dismissal timer below runs.
            if (skipBar != null)
            {
                if (mAllowSkip <= 0)
                {
                    dismissClock();// 不显示
                }
                else if (mAllowSkip == 1)// 一开始就显示
                {
                    skipBar.setVisibility(View.VISIBLE);
                }
                else if (mAllowSkip < closeTime)// 定长后显示
                {
                    if (handler != null)
                    {
                        handler.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                skipBar.setVisibility(View.VISIBLE);
                            }
                        }, mAllowSkip * 1000);
                    }
                }
                flashAdManager.onDetach();
                if (adLayout == null)
                {
                    adLayout = (RelativeLayout) flashAdManager.getContainer();
                }

                // The first child's tag tells whether ad content is present. An untagged or
                // missing child skips the dialog and starts the next activity at once.
                View view = adLayout.getChildAt(0);
                if (view != null && view.getTag() != null)
                {
                    flashAdDialog = new TransparentDialog(activity, true);
                    if (AdInfo.AdType.VIDEO.equals(view.getTag()))
                    {
                        if (logo != null)
                        {
                            logo.setVisibility(View.VISIBLE);
                        }
                        // Video starts hidden: the whole view in background mode, otherwise only
                        // the container. onVisible later shows the container and restarts the
                        // timer.
                        if (mSwitchBackground)
                        {
                            setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            adLayout.setVisibility(View.INVISIBLE);
                        }

                        if (audioManager != null && audioManager.isMusicActive())
                        {
                            mOtherPlaying = true;
                        }
                        if (!AdUtil.negate(mSwitchBackground))
                        {
                            flashAdDialog = new TransparentDialog(activity, false);
                        }

                        // The display time is shortened only for a non-background show with a next
                        // intent and a logged-in uid. For example, 5 s becomes 3.2 s below SDK 20
                        // and 4.7 s otherwise, 2 s becomes 1.7 s, and values under 1 s are
                        // unchanged.
                        if (!mSwitchBackground)
                        {
                            if (nextIntent != null)
                            {
                                String weiboUid = AdUtil.getWeiboUid(context, true);
                                if (!TextUtils.isEmpty(weiboUid))
                                {
                                    // shorten the display time before moving on to the next screen
                                    if (closeTime >= 3.0f)
                                    {
                                        if (Build.VERSION.SDK_INT < 20)
                                        {
                                            closeTime -= 1.8f;
                                        }
                                        else
                                        {
                                            closeTime -= 0.3f;
                                        }
                                    }
                                    else if (closeTime >= 1)
                                    {
                                        closeTime -= 0.3f;
                                    }
                                }
                            }
                        }
                        // Any ACTION_CLOSE_SYSTEM_DIALOGS broadcast during a video ad ends it
                        // through onSkip(false).
                        homeReciver = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(Context context, Intent intent)
                            {
                                onSkip(false);
                            }
                        };
                        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        context.registerReceiver(homeReciver, homeFilter);
                    }

                    TransparentDialog dialog = flashAdDialog;
                    if (this != null)
                    {
                        dialog.setContentView(this);
                        dialog.show();
                    }

                    // For link ads, this ad's id and the uid from the ad cache are saved into
                    // AdUtil's static session fields, and link tips are allowed for this ad id.
                    if(adInfo.hasLinkAd()){
                        AdUtil.sessionToken = adInfo.adId;
                        AdUtil.initialized.set(true);
                        if(mSwitchBackground)
                        {
                            AdUtil.trackingEnabled = true;
                        }
                        AdUtil.sessionKey = AdCacheDb.getInstance(context.getApplicationContext()).getWeiboUid();
                        AdLinkTipsDao.getInstance(context.getApplicationContext()).allowLinkTips(adInfo.adId);
                    }
                    // Records the id of the ad just shown under key_previous_flash_ad.
                    AdPrefs.putString2(context,
                            "key_previous_flash_ad",
                            adInfo.adId);
                }
                else
                {
                    if (nextIntent != null && context != null)
                    {
                        // isSkiped stops the timer below from starting the next activity a second
                        // time.
                        isSkiped = true;
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(nextIntent);
                    }
                }
            }
            // Scheduled for every show that gets past the early returns, e.g. closeTime 3.0 posts
            // after 3000 ms. Without a handler the ad is dismissed right away.
            if (handler != null)
            {
                handler.postDelayed(dismissRunnable, (int) (closeTime * 1000));
            }
            else
            {
                dismiss();
            }
        }
    }

    /**
     * 由于是异步的，所以这里需要延时清理
     */
    public void destroy()
    {
        // Everything here requires a controller. It releases the controller, unregisters the home
        // receiver and cancels the pending dismissal, and views are torn down later.
        if (flashAdManager != null)
        {
            flashAdManager.release();

            if(homeReciver != null)
            {
                // Failures while unregistering are ignored, and the field is cleared either way,
                // so calling destroy again does not retry.
                try
                {
                    context.unregisterReceiver(homeReciver);
                }
                catch (Exception e)
                {
                }
                homeReciver = null;
            }

            if(handler != null && dismissRunnable != null)
            {
                handler.removeCallbacks(dismissRunnable);
            }

            if (handler != null && context != null)
            {
                // Teardown runs 4000 ms later. It empties this layout and the container, clears
                // the controller's container and recycles AdViewBuilder's cached bitmap before
                // resetting its shared instance.
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        removeAllViews();
                        if (adLayout != null)
                        {
                            adLayout.removeAllViews();
                            adLayout.setVisibility( View.GONE);
                            adLayout = null;
                        }
                        flashAdManager.clearContainer();
                        AdViewBuilder  mAdViewBuilder = AdViewBuilder.getInstance(context);
                        if(mAdViewBuilder.cachedBitmap != null && ! mAdViewBuilder.cachedBitmap.isRecycled()){
                            mAdViewBuilder.cachedBitmap.recycle();
                        }
                        AdViewBuilder.instance = null;
                    };
                }, 4 * 1000);
            }
        }
    }

    public void setAdListener(TrackingCallback listener)
    {
        if (flashAdManager != null)
        {
            flashAdManager.setListener(listener);
        }
    }

    @Override
    public void showCloseButton()
    {
    }

    @Override
    public void hideCloseButton()
    {
    }

    public void onPause()
    {
        // Pauses the controller's auto refresh while the host is paused. onResume turns it back
        // on.
        if (flashAdManager != null)
        {
            flashAdManager.disableAutoRefresh();
            setBackgroundDrawable(getBackground());
        }
    }

    public void onResume()
    {
        if (flashAdManager != null)
        {
            flashAdManager.enableAutoRefresh();
        }
    }

    private boolean hasPermission(Context context)
    {
        // 检测基本权限
        return AdUtil.hasRequiredPermissions(context);
    }

    public void resetAdtempVisible()
    {
        if (flashAdManager != null)
        {
            flashAdManager.clearCache();
        }
    }


    public Orientation getOrientation()
    {
        return orientation;
    }

    public void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
    }

    public enum Orientation
    {
        Auto, Portrait, Landscape
    }

    @Override
    public void onViewClick()
    {
    }

    /**
     * destroy runs first, so the pending timer is cancelled and teardown is scheduled. Repeated
     * calls release the controller and post teardown again.
     */
    public void dismiss()
    {
        destroy();
        try
        {
            // The dialog is closed only when auto dismiss is on, and exceptions from closing it
            // are swallowed.
            if (flashAdDialog != null && flashAdDialog.isShowing() && isAutoDismiss)
            {
                flashAdDialog.dismiss();
            }
        }
        catch (Exception e)
        {
        }
        if (skipBar != null)
        {
            skipBar.setVisibility(View.GONE);
        }

        if (currentVolume > -2)
        {
            try
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
            }
            catch (Exception e)
            {
            }
        }

        // Resumes music that was playing before the video ad by broadcasting a play command.
        if (mOtherPlaying)
        {
            mOtherPlaying = false;
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            context.sendBroadcast(i);
        }
    }

    /**
     * Ends the ad from the skip button (isClosed true or false as the button reports) or the home
     * receiver (false). isClosed is passed to handleVisibility on a background thread. The order
     * is: start the next activity, re-attach the controller, report visibility, then dismiss.
     */
    @Override
    public void onSkip(boolean isClosed)
    {
        isSkiped = true;
        if (nextIntent != null && context != null)
        {
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(nextIntent);
        }
        if(flashAdManager != null){
            flashAdManager.onAttach();
        }
        new SwitchBackgroundTask().execute2(isClosed);

        dismiss();

    }

    /**
     * Called when video content appears. The timer restarts from the full closeTime, so the
     * display period counts from this moment rather than from show.
     */
    @Override
    public void onVisible()
    {
        if (adLayout != null)
        {
            adLayout.setVisibility(View.VISIBLE);
        }
        if (closeTime > 0)
        {
            if (handler != null)
            {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, (int) (closeTime * 1000));
            }
            else
            {
                dismiss();
            }
        }
    }

    /**
     * Registers the one-shot close receiver and hands the next intent to the click activity. The
     * ad is not dismissed here, and isSkiped makes the timer a no-op, so only the close broadcast
     * ends it.
     */
    @Override
    public void onFlashAdClick(AdInfo.ClickRect clickRect)
    {
        if (flashAdManager != null && context != null)
        {
            context.registerReceiver(receiver, filter);
            AdClickActivity.launchClickAd(context, flashAdManager,
                    clickRect, nextIntent);
            isSkiped = true;
        }
    }

    /**
     * Like a click, but the ad is dismissed at once instead of waiting for the close broadcast.
     */
    @Override
    public void onH5SchemeOpen(String scheme)
    {
        if(flashAdManager != null && context != null){
            context.registerReceiver(receiver, filter);
            AdClickActivity.launchHtml5Scheme(context, flashAdManager, scheme, nextIntent);
            isSkiped = true;
            dismiss();
        }
    }

    @Override
    public Marker getmAdWebviewDelegate()
    {
        return mAdWebviewDelegate;
    }

    public void setAdWebviewDelegate(Marker mAdWebviewDelegate)
    {
        this.mAdWebviewDelegate = mAdWebviewDelegate;
    }

    /**
     * Closes the dialog regardless of isAutoDismiss and removes this ad from the refresh service
     * when one was registered.
     */
    public void closeAdDialog(){
        if(flashAdDialog != null && flashAdDialog.isShowing()){
            flashAdDialog.dismiss();
        }

        if(refreshService!=null){
            refreshService.removeAd(flashAdManager);
        }
    }
    /**
     * False when there is no controller or no ad info yet.
     */
    public boolean isLinkAd(){
        if(flashAdManager != null && flashAdManager.getAdInfo() != null){
            return flashAdManager.getAdInfo().hasLinkAd();
        }
        return false;
    }

}
