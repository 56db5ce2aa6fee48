package com.sina.weibo.xianzhi.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.model.WeiboLoginResult;
import com.sina.weibo.xianzhi.sdk.storage.preference.UserSettings;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

/**
 * Sign-in helpers: keeps a login result in UserSettings, and asks a signed-out user to sign in.
 */
public final class LoginHelper {

    public interface LoginCallback {
        void onLogin();
    }

    private LoginHelper() {
    }

    /**
     * Stores the session of a successful login, so the next start loads it into LoginChecker.
     */
    public static void saveLoginResult(WeiboLoginResult result) {
        UserSettings settings = ManagerProvider.getSecondaryManager();
        settings.userId.set(result.uid);
        settings.gsid.set(result.gsid);
        if (result.userInfo != null) {
            settings.userName.set(result.userInfo.screenName);
            settings.userIsVip.set(result.userInfo.isVip);
        }
        settings.commitChanges();
    }

    /**
     * Runs callback at once when signed in; otherwise offers the login dialog and runs callback
     * after a successful login.
     */
    public static void login(Context context, final LoginCallback callback) {
        if (LoginChecker.isLoggedIn()) {
            callback.onLogin();
            return;
        }
        LoginChoiceDialog.showWithListener(context, new LoginChoiceDialog.SuccessListener() {
            @Override
            public void onSuccess() {
                callback.onLogin();
            }
        });
    }

    public static void startLogin(Activity activity) {
        LoginChoiceDialog.show2(activity);
    }
}
