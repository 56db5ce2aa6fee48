/*
 * Base screen for the app's activities. onCreate stores the instance and application context that
 * the final setContentView overloads use to inflate the layout, set a light status bar and, where
 * immersive mode is supported, pad the content below the status bar. onResume and onStop share the
 * ForegroundTracker singleton to notice the whole app entering the foreground, when cookies are
 * synced, or leaving it, when image requests are resumed; page resume and pause also go to
 * MobclickAgent. ActivityHandler lets subclasses handle messages without holding the activity
 * strongly.
 */
package com.sina.weibo.xianzhi.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.browser.cookie.CookieSyncHelper;
import com.sina.weibo.xianzhi.sdk.immersive.StatusBarHelper;
import com.sina.weibo.xianzhi.sdk.manager.ForegroundTracker;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.share.QqShareListener;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {
    public static boolean logEnabled = true;

    /**
     * Set in onCreate and null before it; setContentView(int) calls getSystemService through it,
     * so a layout can only be set after this class's onCreate has run.
     */
    public BaseActivity activity;
    protected Context appContext;
    private ForegroundTracker foregroundTracker;

    public BaseActivity() {
        this.foregroundTracker = ForegroundTracker.getInstance();
    }

    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        appContext = AppContext.application;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Inflating with a null parent means the root element's layout_ attributes are not
        // applied; the view then goes through the View overload so both paths get the same status
        // bar handling.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(layoutResID, null);
        setContentView(contentView);
    }

    public final void setContentView(View view) {
        super.setContentView(view);
        applyImmersive();
        if (isImmersive2()) {
            StatusBarHelper.getInstance();
            int statusHeight = StatusBarHelper.getStatusBarHeight(activity);
            if (statusHeight > 0) {
                view.setBackgroundColor(ResourceUtil.getColor2(AppResources.ColorRes.WHITE));
                // setPadding replaces all four paddings, so any padding the layout gave its root
                // view is lost; with a status bar height of 60 the view gets top 60 and 0
                // elsewhere, and the white background shows through that top strip.
                view.setPadding(0, statusHeight, 0, 0);
            }
        }
    }

    public boolean isImmersive2() {
        StatusBarHelper.getInstance();
        return StatusBarHelper.isImmersiveSupported();
    }

    public void applyImmersive() {
        StatusBarHelper.getInstance().setLightStatusBar(activity, true);
    }

    protected void onResume() {
        super.onResume();
        //切换到前台
        if (!foregroundTracker.foreground) {
            CookieSyncHelper.getInstance(foregroundTracker.context).sync();
            foregroundTracker.setForeground(true);
            new StringBuilder("doOnForeGround start ============mForeground:").append(foregroundTracker.foreground);
        }
        //友盟统计
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        ImageManager.getInstance().stopAutoPlay();
        MobclickAgent.onPause(this);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        //后台监听
        boolean runInBackground = false;
        // When AppInfoUtils still reports the app in the foreground nothing changes here;
        // otherwise the tracker is set to background, so the next onResume on any screen syncs
        // cookies again.
        if (!AppInfoUtils.isAppInForeground(foregroundTracker.context)) {
            foregroundTracker.setForeground(false);
            new StringBuilder("doOnBackGround start ============mForeground:").append(foregroundTracker.foreground);
            runInBackground = true;
        }
        //退到后台，resume image manager
        if (runInBackground) {
            ImageManager.getInstance().imageLoader.resumeRequests(AppContext.application);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        GeneralUtils.fixInputMethodLeak(this);
        AppContext.clearImageCache();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Adds to the transaction the removal of the fragments that a recreated screen restored into
     * the container, for a screen that adds its fragments there anew.
     */
    protected final void removeRestoredFragments(FragmentTransaction transaction, int containerId) {
        // Only fragments whose id equals the container id are removed; this only fills the
        // transaction, and the caller commits it.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == containerId) {
                transaction.remove(restored);
            }
        }
    }

    public String getPageName() {
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享回调
        if(requestCode == 10103){
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener(BaseActivity.this));
        }
    }

    /**
     * The owner is held through a WeakReference so queued messages don't keep a finished activity
     * in memory; once it has been collected, handleMessage drops the message without calling
     * onMessage.
     */
    public static abstract class ActivityHandler<T extends BaseActivity> extends Handler {
        protected WeakReference<Object> extraRef;
        protected WeakReference<T> ownerRef;

        public ActivityHandler(T activity) {
            this.ownerRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            T owner = null;
            if (this.ownerRef != null) {
                owner = this.ownerRef.get();
                if (owner != null)
                    onMessage(owner, msg);
            } else if (this.extraRef != null) {
                this.extraRef.get();
            }
        }

        public void onMessage(T owner, Message msg) {
        }
    }
}
