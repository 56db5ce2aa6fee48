/*
 * Performs a login in the background and reports to LoginCallback, with LoginParams.loginType
 * choosing what happens. Only TYPE_ACCOUNT_SAFE builds a parameter map and posts it with
 * LoginRequest. TYPE_ACCOUNT_SMS only rewrites username, and every other type ends with a null
 * result. A JSON reply becomes a WeiboLoginResult unless it carries both an errmsg and errno -200,
 * in which case that message is thrown. Any throwable is kept in error. While the host is active,
 * onPostExecute then reports the error, dismisses loading unless silent, and reports success only
 * for a logged-in result.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import android.text.TextUtils;

import com.sina.weibo.models.User;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.request.LoginRequest;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.GuestSession;
import com.sina.weibo.xianzhi.sdk.model.WeiboLoginResult;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;

import org.json.JSONObject;

public final class LoginTask extends BaseAccountTask {

    /**
     * Each task keeps its own params. doLogin also writes username into it for SMS logins.
     */
    private LoginParams sParams;
    private BaseActivity hostContext;
    private LoginCallback callback;
    private Throwable error;
    /**
     * Read in both onPreExecute and onPostExecute, so it has to be set before execute and left
     * alone while running. Otherwise the indicator may be shown and never dismissed.
     */
    public boolean silent;
    private boolean retried;

    @Override
    protected final Object doInBackground(Object[] args) {
        return doLogin();
    }

    @Override
    protected final void onPostExecute(Object result) {
        WeiboLoginResult loginResult = (WeiboLoginResult) result;
        super.onPostExecute(loginResult);

        if (isActive()) {
            // Errors are reported only when both callback and sParams exist; a null sParams never
            // produces an error anyway, since doLogin returns early.
            if (error != null && callback != null && sParams != null) {
                if (TextUtils.isEmpty(sParams.loginToken) && sParams.user != null) {
                    TextUtils.isEmpty(sParams.user.uid);
                }
                callback.onLoginError(error);
            }
            if (!silent) {
                dismissLoading();
            }

            // A result is still returned when the uid/gsid check below throws. So, for one login,
            // onLoginError runs and onLoginSuccess can run as well if that result reports
            // isLoggedIn.
            if (loginResult != null && loginResult.isLoggedIn()) {
                if (callback != null) {
                    callback.onLoginSuccess(loginResult);
                }
            }
        }
    }

    public LoginTask(BaseActivity hostContext, LoginCallback callback, LoginParams params) {
        super(hostContext);
        retried = false;
        silent = false;
        this.hostContext = hostContext;
        this.callback = callback;
        sParams = params;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (isActive()) {
            if (!silent) {
                showLoading(AppResources.StringRes.logining);
            }
        }
    }

    private WeiboLoginResult doLogin() {

        // Kept for GuestSession.getGuestUid, which needs the host when nobody is logged in.
        final BaseActivity hostActivity = hostContext;

        // A host that is already gone yields null with no error, so the callback is never called.
        if (!isActive()) {
            return null;
        }

        WeiboLoginResult result = null;

        try {
            // Missing params also yield null with no error and no callback.
            if (sParams == null) {
                return null;
            }

            switch (sParams.loginType) {
                case LoginParams.TYPE_ACCOUNT_MANAGER:
                    break;

                case LoginParams.TYPE_ACCOUNT_SMS:
                    // the sms token stands in for the username when present
                    if (sParams.smsToken != null) {
                        sParams.username = sParams.smsToken;
                    } else {
                        sParams.username = sParams.phone;
                    }
                    break;

                case LoginParams.TYPE_ACCOUNT_QQ_LOGIN:
                    break;

                case LoginParams.TYPE_ACCOUNT_PWD:
                    break;

                // The only branch that contacts the server; every value it sends comes from
                // sParams or from LoginChecker and the primary manager.
                case LoginParams.TYPE_ACCOUNT_SAFE:

                    NetParamHashMap params = new NetParamHashMap();
                    params.putParam("code", sParams.code);
                    params.putParam("retcode", sParams.retCode);
                    params.putParam("phone", sParams.phone);
                    params.putParam("smsverifycode", sParams.smsCode);
                    params.putParam("number", sParams.number);
                    params.putParam("type", sParams.typeParam);
                    params.putParam("user_id", sParams.userId);
                    params.putIntParam("phone_id", sParams.phoneId);
                    params.putParam("s", "");

                    // Picks one identity source in order: a QQ open id wins over a WeChat code,
                    // which wins over the plain username. For example, with both qqOpenId and
                    // wechatCode set, thirdsource is "qq" and wechat_code is not sent.
                    if (!TextUtils.isEmpty(sParams.qqOpenId)) {
                        params.putParam("qqopenid", sParams.qqOpenId);
                        params.putParam("qqaccesstoken", sParams.qqAccessToken);
                        params.putParam("qqtokenexpiresin", sParams.qqExpiresIn);
                        params.putParam("thirdsource", "qq");
                    } else if (!TextUtils.isEmpty(sParams.wechatCode)) {
                        params.putParam("wechat_code", sParams.wechatCode);
                        params.putParam("thirdsource", "wechat");
                    } else {
                        params.putParam("flag", "1");
                        params.putParam("u", sParams.username);
                    }
                    params.putParam("device_id", (String) ManagerProvider.getPrimaryManager().deviceId.value);
                    params.putParam("imei", LoginChecker.imei);

                    // guestid is added only while LoginChecker reports no logged-in user.
                    if (!LoginChecker.isLoggedIn()) {
                        params.putParam("guestid", GuestSession.getGuestUid(hostActivity));
                    }

                    params.putIntParam("getcookie", 1);
                    params.putIntParam("getuser", 1);
                    params.putIntParam("getoauth", 1);
                    params.putParam("device_name", LoginChecker.deviceName);

                    String loginMethod = "";
                    // Reached only from the TYPE_ACCOUNT_SAFE case, where loginType is 8, so
                    // loginMethod ends up as "account_safe".
                    switch (sParams.loginType) {

                        case LoginParams.TYPE_ACCOUNT_PWD:
                            loginMethod = LoginType.PWD.type;
                            break;
                        case LoginParams.TYPE_ACCOUNT_SMS:
                            loginMethod = LoginType.SMS.type;
                            break;
                        case LoginParams.TYPE_FAST_LOGIN:
                            loginMethod = LoginType.FASTLOGIN.type;
                            break;
                        case LoginParams.TYPE_ACCOUNT_QQ_LOGIN:
                            loginMethod = LoginType.QQ.type;
                            break;
                        case LoginParams.TYPE_ACCOUNT_WECHAT_LOGIN:
                            loginMethod = LoginType.WECHAT.type;
                            break;
                        case LoginParams.TYPE_FAST_AUTH_LOGIN:
                            loginMethod = LoginType.QUICKLOGIN.type;
                            break;
                        case LoginParams.TYPE_ACCOUNT_MANAGER:
                            loginMethod = LoginType.ACCOUNTMANAGER.type;
                            break;
                        case LoginParams.TYPE_ACCOUNT_SAFE:
                            loginMethod = LoginType.ACCOUNTSAFE.type;
                    }
                    params.putParam("loginMethod", loginMethod);
                    params.putIntParam("entity_type", 3);
                    JSONObject json;

                    LoginRequest loginRequest = new LoginRequest(params);
                    json = (JSONObject) loginRequest.fetchJson("HttpRequest");

                    // The reply is rejected only when errmsg is non-empty and errno is exactly
                    // -200. errmsg "x" with errno 0, or an empty errmsg with errno -200, both
                    // still become a WeiboLoginResult.
                    if (TextUtils.isEmpty(json.optString("errmsg")) || json.optInt("errno") != -200) {
                        result = new WeiboLoginResult(json);
                    } else {
                        String errmsg = json.optString("errmsg");
                        throw new Exception(errmsg);
                    }
                    break;

                case LoginParams.TYPE_ACCOUNT_WECHAT_LOGIN:
                    break;

                case LoginParams.TYPE_FAST_LOGIN:
                    break;

                case LoginParams.TYPE_FAST_AUTH_LOGIN:
                    break;

                default:
                    break;
            }

            // Runs only when a callback is set; without one, a result missing uid or gsid is
            // returned with no error.
            if (result != null && callback != null && (result.gsid == null || result.uid == null)) {
                throw new Exception("no uid or gsid");
            }
        } catch (Throwable throwable) {
            // Catches Throwable rather than Exception, so Errors raised during the request are
            // also stored and passed to onLoginError.
            this.error = throwable;
        }
        return result;
    }

    /**
     * Input for one login. doLogin switches on loginType using the constants below, and reads the
     * other fields only in the account-safe branch, apart from the SMS username rewrite.
     */
    public static final class LoginParams {
        public static final int TYPE_ACCOUNT_MANAGER = 0;
        public static final int TYPE_ACCOUNT_SMS = 5;
        public static final int TYPE_ACCOUNT_QQ_LOGIN = 6;
        public static final int TYPE_ACCOUNT_PWD = 7;
        public static final int TYPE_ACCOUNT_SAFE = 8;
        public static final int TYPE_ACCOUNT_WECHAT_LOGIN = 10;
        public static final int TYPE_FAST_LOGIN = 11;
        public static final int TYPE_FAST_AUTH_LOGIN = 12;

        public String username;
        public String password;
        public String phone;
        public String code;
        public String retCode;
        public String smsToken;
        public String typeParam;
        public String userId;
        public String number;
        public String qqOpenId;
        public String qqAccessToken;
        public String qqExpiresIn;
        public int phoneId;
        public int flags;
        public String loginToken;
        public int loginType;
        public User user;
        public boolean enabled = true;
        public String pwdToken;
        public String channel = "ct";
        public String smsCode;
        public String cfrom;
        public String wechatCode;
        public String authCode;

        public LoginParams(int loginType) {
            this.loginType = -1;
            this.loginType = loginType;
        }
    }

    /**
     * Both methods may be called for the same task when a logged-in result fails the uid/gsid
     * check.
     */
    public interface LoginCallback {

        void onLoginSuccess(WeiboLoginResult result);

        void onLoginError(Throwable error);
    }

    /**
     * Each constant's string is what doLogin sends as loginMethod.
     */
    public enum LoginType {

        QQ("qq"),
        WECHAT("wx"),
        SMS("sms"),
        SMS_REGISTER("sms_register"),
        FASTLOGIN("fast_login"),
        PWD("pwd"),
        ACCOUNTSAFE("account_safe"),
        QUICKLOGIN("auth"),
        ACCOUNTMANAGER("account_manager");

        String type;

        LoginType(String type) {
            this.type = type;
        }
    }
}
