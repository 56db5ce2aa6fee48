/*
 * Runs the startup screen. It starts background start-up work, asks SplashAdManager for a launch
 * ad, and then routes onward. Through AdCallback, showAd displays an image ad and schedules
 * jumpRunnable after the ad's duration, and startCountdown schedules it after 3000 ms.
 * goToNextScreen is the single exit: OpenScreenActivity while isNewUserGuideShowed is false, then
 * LoginActivity while login has not been shown and nobody is logged in, and otherwise
 * MainTabActivity. Skip, the timer and an ad-text click all reach it, and finish removes the
 * pending jump so it cannot fire after the screen has closed.
 */
package com.sina.weibo.xianzhi.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ad.SplashAd;
import com.sina.weibo.xianzhi.ad.SplashAdManager;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.contact.ContactRepository;
import com.sina.weibo.xianzhi.detail.EmotionPreferStore;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.actionlog.LogReporter;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.AsyncUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;

import java.io.File;

/**
 * 启动页, 加载启动广告
 */
public class SplashActivity extends BaseActivity implements SplashAdManager.AdCallback {
    private Handler handler;
    private TextView adTextView;
    private TextView skipView;
    private ImageView adImageView;
    /**
     * One shared instance, because removeCallbacks in finish and in the ad click only matches this
     * same object.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            goToNextScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ae);

        adTextView = (TextView) findViewById(R.id.o6);
        skipView = (TextView) findViewById(R.id.si);
        adImageView = (ImageView) findViewById(R.id.di);
        // Skip routes at once; goToNextScreen finishes this screen, and finish then drops the
        // pending timer.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen();
            }
        });

        // Created before requestAd, which hands this activity to SplashAdManager as the callback
        // that posts to this handler.
        handler = new Handler();
        //获取游客身份的UID
        GuestSession.getGuestUid(activity);
        // 离线上报
        LogReporter.getInstance().reportLocalActions();
        // 加载手机联系人
        ContactRepository.getInstance().loadContacts(null);
        // 默认表情
        EmotionPreferStore emotionPreferStore = EmotionPreferStore.getInstance();
        // The emotion preference load runs on the shared AsyncExecutor rather than on the UI
        // thread.
        EmotionPreferStore.LoadPreferTask loadTask = emotionPreferStore.new LoadPreferTask((byte) 0);
        AsyncExecutor executor = AsyncExecutor.InstanceHolder.getInstance();
        AsyncUtils.Business business = AsyncUtils.Business.HIGH_IO;
        executor.execute(loadTask);
        // 初始化启动广告
        SplashAdManager.requestAd(this);
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    /**
     * Every path that finishes, goToNextScreen included, therefore cancels the timer, so routing
     * cannot run a second time from it.
     */
    @Override
    public void finish() {
        super.finish();
        if (handler != null) {
            handler.removeCallbacks(jumpRunnable);
        }
    }

    final void goToNextScreen() {
        // The flag is set before the guide starts, so later launches skip the guide even if it is
        // not completed.
        if (!(Boolean) ManagerProvider.getPrimaryManager().isNewUserGuideShowed.value) {
            ManagerProvider.getPrimaryManager().isNewUserGuideShowed.set(true).applyChanges();
            startActivity(new Intent(activity, OpenScreenActivity.class));
            finish();
        } else if (!(Boolean) ManagerProvider.getPrimaryManager().isShowedLogin.value && !LoginChecker.isLoggedIn()) {
            startActivity(new Intent(activity, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(activity, MainTabActivity.class));
            finish();
        }
    }

    @Override
    public void showAd(final SplashAd ad) {
        // With no ad, routing happens at once and no timer is scheduled.
        if (ad == null) {
            goToNextScreen();
        } else {
            // Only the "image" type is displayed; any other type schedules nothing in this method.
            switch (ad.type) {
                case "image":
                    // An image ad without a file routes immediately.
                    if (ad.file == null) {
                        goToNextScreen();
                        return;
                    }
                    skipView.setVisibility(View.VISIBLE);
                    adImageView.setVisibility(View.VISIBLE);
                    // Loads the ad file with Glide at high priority, centre-cropped into the image
                    // view.
                    RequestManager requestManager = Glide.with(activity);
                    File adFile = ad.file;
                    ((DrawableRequestBuilder) requestManager.from(File.class).load(adFile))
                            .priority(Priority.HIGH)
                            .centerCrop().into(adImageView);
                    ImageManager.getInstance().loadWithPlaceholders(activity, ad.file.getAbsolutePath(), adImageView);
                    // The text shows only when it is non-empty, and it is clickable only when a
                    // clickUrl is also set.
                    if (!TextUtils.isEmpty(ad.text)) {
                        adTextView.setVisibility(View.VISIBLE);
                        adTextView.setText(String.valueOf(ad.text));
                        if (!TextUtils.isEmpty(ad.clickUrl)) {
                            adTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The order is: cancel the timer, route to the next screen,
                                    // open the URL so it starts on top of that screen, then
                                    // finish.
                                    if (handler != null) {
                                        handler.removeCallbacks(jumpRunnable);
                                    }
                                    goToNextScreen();
                                    UrlUtil.openUrl(activity, ad.clickUrl, 0);
                                    finish();
                                }
                            });
                        }
                    }
                    handler.removeCallbacks(null);
                    // Schedules routing after the ad's own duration in milliseconds; for example,
                    // 5000 keeps the ad up for five seconds.
                    handler.postDelayed(jumpRunnable, ad.durationMillis);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void startCountdown() {
        // Fallback wait of 3000 ms, three seconds, before routing.
        handler.postDelayed(jumpRunnable, 3000l);
    }
}
