/*
 * Full-screen splash that waits three seconds, then opens either the main tab or the login page
 * and finishes itself in both cases. Startup initialization runs in onCreate while the delayed
 * navigation is still pending.
 */
package com.sina.weibo.xianzhi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.sdk.base.AccountHelper;
import com.sina.weibo.xianzhi.sdk.base.BaseActivity;
import com.sina.weibo.xianzhi.sdk.startup.StartupHelper;
import com.sina.weibo.xianzhi.sdk.util.PrefManager;

public class SplashActivity extends BaseActivity {
    private Handler handler;

    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // The main tab opens once the login page has been shown before or an account is logged
            // in. Only a launch that meets neither condition goes to LoginActivity.
            if ((Boolean) PrefManager.getInstance().loginShown.value || AccountHelper.isLoggedIn()) {
                startActivity(new Intent(context, MainTabActivity.class));
                finish();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }
    };

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        handler.postDelayed(navigateRunnable, 3 * 1000);

        StartupHelper.init(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the pending runnable means that finishing before the three seconds pass does
        // not later start another screen.
        handler.removeCallbacks(navigateRunnable);
    }
}
