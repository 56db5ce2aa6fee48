/*
 * A full-screen pass-through activity runs a login and reports the result to callbacks queued in a
 * static list. The static login methods queue the callback and start the activity with type 1.
 * onCreate then builds an SsoAuthorizer and starts authorization. Results arrive through
 * onActivityResult, either forwarded to the authorizer's handler or handled directly for request
 * codes 8 and 4097, or through onResp for WeChat SendAuth responses. Each finish helper builds an
 * SsoPayload, finishes the activity, then notifies every queued callback and clears the list, so a
 * queued callback fires at most once. loginWithWechat queues its callback and sends a WeChat
 * request but does not start this activity.
 */
package com.sina.weibo.xianzhi.sdk.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.sso.auth.SsoAuthorizer;
import com.sina.weibo.xianzhi.sdk.sso.callback.AuthCallback;
import com.sina.weibo.xianzhi.sdk.sso.model.SsoPayload;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录的中间页面
 */
public class ActivityLoginDelegate extends AppCompatActivity implements IWXAPIEventHandler {

    // 登录的类型，默认未知
    protected int loginType = -1;
    /**
     * Created only for login type 1, so onActivityResult checks it for null before forwarding.
     */
    private SsoAuthorizer loginHelper;

    /**
     * Static, so it is shared by all callers and outlives any single activity instance. Callbacks
     * queued by several login calls before one finishes are all notified by that first finish. The
     * capacity of 3 is only an initial sizing hint.
     */
    private static List<AuthCallback> pendingListeners = new ArrayList<>(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startLogin();
    }

    /**
     * 开始登录
     */
    public void startLogin() {
        // The type comes from the extra set by the static login methods. A missing extra gives -1,
        // which takes the default branch and finishes at once with error (0, -1, "").
        loginType = getIntent().getIntExtra("com.sina.weibo.xianzhi.login.type", -1);
        switch (loginType) {
            case 1:
                loginHelper = new SsoAuthorizer(this, new SsoAuthorizer.AuthStateListener() {
                    @Override
                    public final void onSuccess(int requestCode) {
                        finishWithCode(requestCode);
                    }

                    @Override
                    public final void onError(int requestCode, int errorCode, String message) {
                        finishWithError(requestCode, errorCode, message);
                    }

                    @Override
                    public final void onCancel(int requestCode) {
                        finishWithCancel(requestCode);
                    }
                });
                // Set before startAuthorize so the authorizer already holds the code when
                // authorization begins. The requestCode values its listener receives are passed
                // unchanged into the finish helpers.
                loginHelper.requestCode = 200;//设置请求返回码
                loginHelper.startAuthorize();
                break;
            default:
                finishWithError(0, -1, "");
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        //app发送消息给微信，处理返回消息的回调
        if (baseResp.getType() == 1 && baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String wechatCode = ((SendAuth.Resp) baseResp).code;
                    // An ERR_OK response with an empty code falls through to break without
                    // finishing, leaving the queued callbacks unnotified.
                    if (!TextUtils.isEmpty(wechatCode)) {
                        // Exchanges the WeChat code with the backend, passing no extra parameters;
                        // either outcome is reported with code 201.
                        new LoginRequester(this, true).loginWithWechatCode(wechatCode, null, new LoginRequester.LoginResultListener() {
                            @Override
                            public final void onSuccess() {
                                finishWithCode(201);
                            }

                            @Override
                            public final void onFailed() {
                                finishWithError(201, -15, "登录失败");
                            }
                        });
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finishWithCancel(201);
                    break;
                default:
                    finishWithError(201, -15, "登录失败");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8 is the request code LoginRequester uses for the account verification page, and 4097
        // equals the 0x1001 it passes to UrlUtil.openUrl for an error URL. RESULT_OK from either
        // one counts as success 201; anything else is failure -15.
        switch (requestCode) {
            case 8:
            case 4097:
                if (resultCode == RESULT_OK) {//验证通过
                    finishWithCode(201);
                } else {
                    finishWithError(201, -15, "登录失败");
                }
                break;
            default:
                // Any other request code goes to the SSO handler, and only for type 1. With no
                // helper, the result is dropped.
                switch (loginType) {
                    case 1:
                        if (loginHelper != null) {
                            loginHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * finish() runs before notifying, and notifyListeners is static, so callbacks still run after
     * the activity is finishing. Success and cancel callbacks receive no payload; only failure
     * passes it on.
     */
    private void finishWithCode(int code) {
        SsoPayload response = new SsoPayload(loginType, code);
        this.finish();
        notifyListeners(-1, response);
    }

    final void finishWithError(int callCode, int errorCode, String msg) {
        SsoPayload response = new SsoPayload(loginType, msg, errorCode, callCode);
        this.finish();
        notifyListeners(1, response);
    }

    final void finishWithCancel(int code) {
        SsoPayload response = new SsoPayload(loginType, code);
        this.finish();
        notifyListeners(0, response);
    }

    /**
     * action -1 means success, 0 means cancel and 1 means failure with the payload. The list is
     * cleared after the loop so the next login starts with no stale callbacks.
     */
    private static void notifyListeners(int action, SsoPayload value) {
        for (AuthCallback handler : pendingListeners) {
            switch (action) {
                case -1:
                    handler.onSuccess();
                    break;
                case 0:
                    handler.onCancel();
                    break;
                case 1:
                    handler.onFailure(value);
                    break;
            }
        }
        pendingListeners.clear();
    }

    /**
     * 提供给外部应用主动触发登录
     */
    public static void login(Activity activity, AuthCallback callback) {
        // A null callback still launches the login; the result is just not reported to anyone.
        if (callback != null) {
            pendingListeners.add(callback);
        }
        Intent intent = new Intent(activity, ActivityLoginDelegate.class);
        intent.putExtra("com.sina.weibo.xianzhi.login.type", 1);
        activity.startActivity(intent);
        // Passing 0 for both animations suppresses the transition so the pass-through screen does
        // not visibly animate.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 提供给外部应用在非Activity中调用登录
     */
    public static void login(AuthCallback callback) {
        if (callback != null) {
            pendingListeners.add(callback);
        }
        Context context = AppContext.application;
        Intent intent = new Intent(context, ActivityLoginDelegate.class);
        intent.putExtra("com.sina.weibo.xianzhi.login.type", 1);
        // NEW_TASK is needed because the launch comes from the application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 提供给外部应用主动触发微信登录
     */
    public static void loginWithWechat(Activity activity, AuthCallback callback) {
        if (callback != null) {
            pendingListeners.add(callback);
        }
        // The response comes back through onResp, where the returned code is exchanged with the
        // backend.
        SendAuth.Req authReq = new SendAuth.Req();
        authReq.scope = "snsapi_userinfo";
        authReq.state = "wechat_sdk_demo_test";
        SocialShareManager wechatManager = SocialShareManager.createWeixin(activity);
        wechatManager.weixinApi.sendReq(authReq);
    }
}
