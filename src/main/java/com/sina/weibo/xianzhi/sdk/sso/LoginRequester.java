/*
 * Calls the backend login and profile endpoints, sharing login state across the app.
 * loginWithWechatCode builds a parameter map of channel, client and app values plus the WeChat
 * code and sends it with createLoginCallback and createErrorCallback. WeiboAuthListener reuses
 * those two callbacks for token login. A logged-in result stores uid and gsid in LoginChecker,
 * persists the result, syncs cookies, posts a UserInfoEvent, saves the screen name and then calls
 * the listener. An error of -1007 opens the verification page with request code 8, and an error
 * URL is opened with 0x1001; any other error calls onFailed. fetchUserInfo separately loads the
 * profile and retries, sharing the userInfo and retryCount fields with its callbacks.
 */
package com.sina.weibo.xianzhi.sdk.sso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.account.VerifyAccountSafeActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.browser.cookie.CookieSyncHelper;
import com.sina.weibo.xianzhi.event.UserInfoEvent;
import com.sina.weibo.xianzhi.sdk.model.WeiboLoginResult;
import com.sina.weibo.xianzhi.sdk.model.WeiboUserInfo;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.params.CommonParams;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.manager.LoginHelper;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 请求后台登录接口并获取用户信息
 */
public final class LoginRequester {
    /**
     * Used for cookie sync, the verification page and opening error URLs. Only the -1007 branch
     * checks it for null.
     */
    Activity activity;
    /**
     * Set by a successful login or profile load. The retry paths in fetchUserInfo stop once it is
     * non-null.
     */
    WeiboUserInfo userInfo;
    /**
     * Counts every fetchUserInfo call on this instance and is never reset. Failures retry while it
     * is at most 3: calls 1, 2 and 3 each retry, and call 4 does not, so there are at most 4
     * requests in total.
     */
    int retryCount;
    /**
     * Forwarded in each UserInfoEvent so subscribers can tell how the login was triggered.
     */
    boolean autoLogin;

    public LoginRequester(Activity activity, boolean autoLogin) {
        this.activity = activity;
        this.autoLogin = autoLogin;
    }

    /**
     * 获取用户信息，请求失败时重试
     */
    public final void fetchUserInfo() {
        // Incremented before the request so its callbacks compare the count of the attempt that
        // just ran.
        retryCount++;
        JsonObjectRequest request = new JsonObjectRequest(0, "xz/user/profile");
        request.execute("UserInfoLoader", new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response != null) {
                        NetResult result = new NetResult(response);
                        // A parsed response that is not a success ends the load with no retry.
                        if (result.isSuccess()) {
                            userInfo = new WeiboUserInfo(response.optJSONObject("data"));
                            if (userInfo != null) {
                                EventBus.getDefault().post(new UserInfoEvent(userInfo, autoLogin));
                                ManagerProvider.getSecondaryManager().userName.set(userInfo.screenName).commitChanges();
                                ManagerProvider.getSecondaryManager().userIsVip.set(userInfo.isVip).commitChanges();
                            } else if (userInfo == null && retryCount <= 3) {
                                fetchUserInfo();
                            }
                        }
                    } else {
                        if (userInfo == null && retryCount <= 3) {
                            fetchUserInfo();
                        }
                    }
                } catch (Exception ignore) {
                    // A parse or storage exception triggers the same bounded retry as a network
                    // error.
                    if (userInfo == null && retryCount <= 3) {
                        fetchUserInfo();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                if (userInfo == null && retryCount <= 3) {
                    fetchUserInfo();
                }
            }
        });
    }

    /**
     * extra is merged after the default parameters; null means none.
     */
    public final void loginWithWechatCode(String wechatCode, NetParamHashMap extra, LoginResultListener listener) {
        NetParamHashMap pMap = new NetParamHashMap();
        pMap.putParam("wm", ChannelUtils.getWmChannel());
        pMap.putParam("from", AppInfoUtils.getWeiboFrom());
        pMap.putParam("c", "xianzhiandroid");
        pMap.putParam("ua", CommonParams.getUserAgent());
        pMap.putParam("appkey", "YOUR_WEIBO_APP_KEY");
        pMap.putParam("__pro", "1");
        pMap.putParam("wechat_code", wechatCode);
        pMap.putParam("aid", GuestSession.getAid());
        pMap.putParam("source", "YOUR_WEIBO_APP_KEY");
        if (extra != null) {
            pMap.putAll(extra);
        }
        JsonObjectRequest request = new JsonObjectRequest(1, "https://api.weibo.cn/2/account/login", pMap);
        // The error callback receives the code so the verification page can carry it forward as
        // extra_wechat_code.
        request.execute("UserInfoLoader", createLoginCallback(listener), createErrorCallback(listener, wechatCode));
    }

    final SuccessListener<JSONObject> createLoginCallback(final LoginResultListener listener) {
        return new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    WeiboLoginResult result = new WeiboLoginResult(response);
                    // Only a logged-in result stores state. A null response or any other result
                    // reaches onFailed below.
                    if (result.isLoggedIn()) { //登录成功
                        LoginChecker.uid = result.uid;
                        LoginChecker.gsid = result.gsid;
                        LoginHelper.saveLoginResult(result);
                        CookieSyncHelper.getInstance(activity).sync(); //同步Cookies
                        userInfo = result.userInfo;
                        EventBus.getDefault().post(new UserInfoEvent(userInfo, autoLogin));
                        ManagerProvider.getSecondaryManager().userName.set(userInfo.screenName).commitChanges();
                        // The listener is called last, after uid, gsid, persisted login, cookies
                        // and the user name are all in place.
                        listener.onSuccess();
                        return;
                    }
                }
                listener.onFailed();
            }

        };
    }

    final ErrorListener createErrorCallback(final LoginResultListener listener, final String tmpCode) {
        return new ErrorListener() {
            @Override
            public void onError(NetError netError) {
                // Without an error object or its parsed result, nothing can be inspected, so the
                // login simply fails.
                if (netError == null) {
                    listener.onFailed();
                    return;
                }
                final NetResult result = netError.mResult;
                if (result == null) {
                    listener.onFailed();
                    return;
                }
                // On -1007 the listener is not called. The outcome arrives later as request code 8
                // in the host activity's onActivityResult, and with a null activity nothing is
                // reported at all.
                if (result.errNo == -1007) { //需要身份验证
                    //跳手机验证页面
                    if (activity != null) {
                        Intent intent = new Intent(activity, VerifyAccountSafeActivity.class);
                        intent.putExtra("msgverify", result.msgverify);
                        intent.putExtra("phonelist", result.phone_list);
                        intent.putExtra("phone", result.phone);
                        intent.putExtra("retcode", result.retcode);
                        intent.putExtra("code", result.code);
                        intent.putExtra("extra_wechat_code", tmpCode);
                        activity.startActivityForResult(intent, 8);
                    }
                } else {
                    // Opening the error URL also leaves the listener uncalled; its result returns
                    // as request code 0x1001 (4097).
                    if (!TextUtils.isEmpty(netError.mResult.errUrl)) {
                        UrlUtil.openUrl(activity, netError.mResult.errUrl, 0x1001);
                    } else {
                        listener.onFailed();
                    }
                }
            }
        };
    }

    public interface LoginResultListener {
        void onSuccess();

        void onFailed();
    }
}
