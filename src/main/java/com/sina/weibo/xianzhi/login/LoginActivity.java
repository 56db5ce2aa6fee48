/*
 * Full-screen login page. Opening it records in preferences that the login page has been seen, so
 * SplashActivity skips it on later launches. The login button hands a callback to the SSO
 * delegate, and skip goes straight to the main tab. On success a stored login counter picks the
 * next screen, the guide or the main tab. Navigation is posted through the handler and finishes
 * this activity, so back does not return here.
 */
package com.sina.weibo.xianzhi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.sdk.base.BaseActivity;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.sina.weibo.xianzhi.sdk.sso.callback.LoginCallback;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.PrefManager;
import com.sina.weibo.xianzhi.sdk.util.ToastUtil;

public class LoginActivity extends BaseActivity {
    public int loginAttempts;

    private Handler handler;

    /**
     * Passed to ActivityLoginDelegate.login; its methods report the outcome of one login attempt.
     */
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginSuccess() {
            // The count is read before it is incremented, so loginAttempts holds the value from
            // before this login. On the first success it is 0 and the stored value becomes 1, so
            // the guide branch below runs only once.
            loginAttempts= (Integer) PrefManager.getInstance()
                    .loginCount.value;
            PrefManager.getInstance()
                    .loginCount.set(loginAttempts + 1).apply();
            if(loginAttempts == 0){
                // 首次登录进入引导页
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the guide as not finished; UserGuideActivity sets it to 1 when its
                        // enter button is tapped.
                        PrefManager.getInstance()
                                .guideStatus.set(0).apply();
                        Intent intent = new Intent(context, UserGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                startMainTab();
            }
        }

        @Override
        public void onLoginFail() {
            // Failure and cancel only show a toast and leave the user on this page to try again.
            ToastUtil.show(context, ResourceUtil.getString(R.string.login_fail));
        }

        @Override
        public void onLoginCancel() {
            ToastUtil.show(context, ResourceUtil.getString(R.string.login_cancel));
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
        setContentView(R.layout.activity_login);

        handler = new Handler();

        PrefManager.getInstance().loginShown.set(true).apply(); //第一次见 登录页后，启动不再进入此
    }

    public void onLogin(View view) {
        ActivityLoginDelegate.login(loginCallback);
    }

    public void onLoginSkip(View view) {
        startMainTab();
    }

    /**
     * The handler is created in onCreate, so this needs onCreate to have run first. The navigation
     * runs on the handler's thread after the current callback returns.
     */
    private void startMainTab() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
