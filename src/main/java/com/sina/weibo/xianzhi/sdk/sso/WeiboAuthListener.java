/*
 * Receives the Weibo SDK's authorization outcome and turns it into LoginCallback calls posted to
 * the main thread. A valid token stores uid, token and expiry in LoginChecker, persists them
 * through the secondary manager, syncs cookies and uploads the push registration. It then reports
 * success immediately and afterwards sends the token to the backend login endpoint with
 * LoginRequester's callbacks and an empty listener. An invalid token clears session data and
 * reports -20. Cancel and failure post an EventUtils event and report cancel, or error -25 or -15.
 * listener must be set before any callback runs, because the posted runnables call it without a
 * null check.
 */
package com.sina.weibo.xianzhi.sdk.sso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.cookie.CookieSyncHelper;
import com.sina.weibo.xianzhi.sdk.event.EventUtils;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.sdk.push.PushManagerHelper;
import com.sina.weibo.xianzhi.sdk.manager.CacheCleaner;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SimpleDateFormat")
public final class WeiboAuthListener implements WbAuthListener {

    public Oauth2AccessToken accessToken;
    private String tag = "AuthDialogListener";
    private Context context;
    private Activity activity;
    public LoginCallback listener;
    /**
     * Bound to the main looper, so LoginCallback methods run on the UI thread whichever thread the
     * SDK calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LoginRequester loginRequester;

    public WeiboAuthListener(Activity activity) {
        this.context = AppContext.application;
        this.activity = activity;
        // autoLogin is true, so UserInfoEvents from the backend login are marked accordingly.
        loginRequester = new LoginRequester(activity, true);
    }

    public interface LoginCallback {
        void onLoginSuccess();

        void onLoginError(int error, String msg);

        void onLoginCancel();
    }

    @Override
    public final void onSuccess(final Oauth2AccessToken accessToken) {
        // The screen name is read before the validity check but stored only on the valid-token
        // path.
        final String screenName = accessToken.getBundle().getString("userName");
        this.accessToken = accessToken;
        if (this.accessToken.isSessionValid()) {
            LoginChecker.uid = this.accessToken.getUid();
            LoginChecker.token = this.accessToken.getToken();
            LoginChecker.expireTime = this.accessToken.getExpiresTime();
            CookieSyncHelper.getInstance(activity).sync(); //同步Cookies
            String info = "Auth保存了token信息:" + this.accessToken;
            Oauth2AccessToken savedToken = this.accessToken;
            if (savedToken != null) {
                // Four values are set and then written with one commitChanges; the user name below
                // gets its own commit.
                ManagerProvider.getSecondaryManager().userId.set(savedToken.getUid());
                ManagerProvider.getSecondaryManager().accessToken.set(savedToken.getToken());
                ManagerProvider.getSecondaryManager().refreshToken.set(savedToken.getRefreshToken());
                ManagerProvider.getSecondaryManager().tokenExpiresTimeMillis.set(savedToken.getExpiresTime());
                ManagerProvider.getSecondaryManager().commitChanges();
            }
            ManagerProvider.getSecondaryManager().userName.set(screenName).commitChanges();
            PushManagerHelper.getInstance().uploadRegistration();
            // Success is reported before the backend login is even sent, so a backend failure
            // never changes the reported outcome.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginSuccess();
                }
            });
            //请求后台接口，将微博的token传给后台
            String weiboToken = this.accessToken.getToken();
            // Both methods are empty, but createLoginCallback still stores uid, gsid, cookies and
            // user info when the backend accepts the token.
            LoginRequester.LoginResultListener resultListener = new LoginRequester.LoginResultListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            };
            NetParamHashMap pMap = new NetParamHashMap();
            pMap.putParam("wm", ChannelUtils.getWmChannel());
            pMap.putParam("from", AppInfoUtils.getWeiboFrom());
            pMap.putParam("c", "xianzhiandroid");
            pMap.putParam("ua", CommonParams.getUserAgent());
            pMap.putParam("appkey", "YOUR_WEIBO_APP_KEY");
            pMap.putParam("__pro", "1");
            pMap.putParam("access_token", weiboToken);
            pMap.putParam("aid", GuestSession.getAid());
            pMap.putParam("source", "YOUR_WEIBO_APP_KEY");
            JsonObjectRequest request = new JsonObjectRequest(1, "https://api.weibo.cn/2/account/login", pMap);
            // The Weibo token is passed as tmpCode. On -1007 it is therefore put into the
            // verification intent under extra_wechat_code.
            request.execute("UserInfoLoader", loginRequester.createLoginCallback(resultListener), loginRequester.createErrorCallback(resultListener, weiboToken));
        } else {
            CacheCleaner.clearSessionData(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginError(-20, "token无效");
                }
            });
            EventBus.getDefault().post(new EventUtils());
            // The tip is shown whenever the bundle has a code, even though an error was just
            // reported.
            String code = accessToken.getBundle().getString("code");
            if (code != null) {
                GeneralUtils.showTipMessage("认证code成功");
            }
        }
    }

    @Override
    public final void cancel() {
        EventBus.getDefault().post(new EventUtils());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginCancel();
            }
        });
    }

    @Override
    public final void onFailure(final WbConnectErrorMessage errorMessage) {
        EventBus.getDefault().post(new EventUtils());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only error code "9000" maps to -25; any other code, or a null errorMessage, maps
                // to -15.
                if (errorMessage != null && errorMessage.getErrorCode().equalsIgnoreCase("9000")) {
                    listener.onLoginError(-25, "请安装正式版微博");
                } else {
                    listener.onLoginError(-15, "登录失败");
                }
            }
        });
    }
}
