/*
 * Shows the full-screen sign-in screen and routes the user after a Weibo or WeChat sign-in, or
 * after a skip. Both sign-in handlers share one AuthCallback. On success it reads the stored
 * loginSuccessTimes counter and then writes 1 to it. A user whose counter was 0 goes to
 * TopicGuideActivity, and anyone else goes to MainTabActivity. Navigation is posted through the
 * Handler made in onCreate, so onCreate must have run before any callback arrives; failure and
 * cancel only show an error toast and keep this screen open.
 */
package com.sina.weibo.xianzhi.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.contact.ContactRepository;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.sso.ActivityLoginDelegate;
import com.sina.weibo.xianzhi.sdk.sso.callback.AuthCallback;
import com.sina.weibo.xianzhi.sdk.sso.model.SsoPayload;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

/**
 * 登陆页面
 *
 */
public class LoginActivity extends BaseActivity {
    /**
     * Holds loginSuccessTimes as it was before being overwritten with 1; 0 means no earlier
     * successful sign-in was recorded.
     */
    public int loginStatus;
    private Handler handler;
    private AuthCallback loginListener = new AuthCallback() {
        @Override
        public void onSuccess() {
            // The read must come before the set on the next line: reading afterwards would always
            // give 1, and the topic guide would never open.
            loginStatus = (Integer) ManagerProvider.getPrimaryManager().loginSuccessTimes.value;
            ManagerProvider.getPrimaryManager().loginSuccessTimes.set(1).applyChanges();
            //进入话题选择页面
            if (loginStatus == 0) {
                // Posted to the Handler made on the main thread in onCreate, so the activity
                // switch runs there after this callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stores feed position 0 on the way to the topic guide; TopicGuideActivity
                        // overwrites it with 1 when its button is pressed.
                        ManagerProvider.getPrimaryManager().lastMainFeedPosition.set(0).applyChanges();
                        Intent intent = new Intent(activity, TopicGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                // 登陆进入主页
            } else {
                goToMainTab();
            }
            // Contacts reload after every successful sign-in, whichever route was taken.
            ContactRepository.getInstance().loadContacts(null);
        }

        @Override
        public void onFailure(SsoPayload payload) {
            String error = payload.message;
            // A null or empty message from the payload falls back to a fixed string resource.
            if (TextUtils.isEmpty(error)) {
                error = ResourceUtil.getString2(R.string.ec);
            }

            CustomToast.showErrorToast(activity, error);
        }

        @Override
        public void onCancel() {
            CustomToast.showErrorToast(activity, ResourceUtil.getString2(R.string.ea));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a9);
        handler = new Handler();

        // set login state flag
        ManagerProvider.getPrimaryManager().isShowedLogin.set(true).applyChanges();
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    /**
     * Weibo and WeChat sign-in both report to loginListener, so they end on the same routing.
     */
    public void onLoginWithWb(View view) {
        ActivityLoginDelegate.login(activity, loginListener);
    }

    public void onLoginWithWx(View view) {
        ActivityLoginDelegate.loginWithWechat(activity, loginListener);
    }

    /**
     * Skipping leaves loginSuccessTimes unchanged, so a later first login still goes to topic
     * selection.
     */
    public void onLoginSkip(View view) {
        goToMainTab();
    }

    /**
     * Finishing after the start means back does not return to the sign-in screen.
     */
    private void goToMainTab() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
