/*
 * Sends a request for an SMS code step in the background and reports to SendSmsCodeListener.
 * SendSmsCodeParams.actionType picks the path. Register and gray-register return null without a
 * network call. Account-safe SMS verify posts through LoginSmsVerifyRequest and parses the JSON
 * into NewRegistResult, and any other value also returns null. Two marker interfaces change the
 * UI: NoProgressListener skips both showing and dismissing the loading indicator, and
 * SilentListener suppresses onSuccess while still receiving onError.
 */
package com.sina.weibo.xianzhi.sdk.account.task;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.account.models.NewRegistResult;
import com.sina.weibo.xianzhi.sdk.account.request.LoginSmsVerifyRequest;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.util.JsonUtil;

import org.json.JSONObject;

public class SendSmsTask extends BaseAccountTask {

    public static final String TAG = SendSmsTask.class.getSimpleName();
    private Throwable error;
    /**
     * -1 selects the default processing text in onPreExecute; any other value is used as a string
     * resource id.
     */
    private int messageRes = -1;
    private SendSmsCodeParams params;
    private SendSmsCodeListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return doSend();
    }

    @Override
    protected void onPostExecute(Object result) {
        NewRegistResult newRegistResult = (NewRegistResult) result;
        if (isActive()) {
            if (error != null) {
                if (listener != null) {
                    if (params.silent) {
                        listener.onError(error);
                    } else {
                        listener.onError(error);
                    }
                }
            }

            // Success also requires isSendSms(). A parsed result with isSendSms false and no error
            // triggers no callback, only the loading dismissal.
            if (newRegistResult != null && newRegistResult.isSendSms() && listener != null && !(listener instanceof SilentListener)) {
                listener.onSuccess(newRegistResult);
            }

            if (listener == null || !(listener instanceof NoProgressListener)) {
                dismissLoading();
            }
        }
    }

    public SendSmsTask(BaseActivity activity, SendSmsCodeListener listener, SendSmsCodeParams params) {
        super(activity);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isActive()) {
            // Shows loading unless the listener is a NoProgressListener; onPostExecute applies the
            // same test, so show and dismiss stay paired.
            if ((listener == null) || !(listener instanceof NoProgressListener)) {
                if (messageRes == -1) {
                    showLoading(AppResources.StringRes.processing);
                } else {
                    showLoading(messageRes);
                }
            }
        }
    }

    private NewRegistResult doSend() {
        if (!isActive()) {
            return null;
        }

        NewRegistResult result = null;

        // Built before the actionType checks, so the map is assembled even on paths that then
        // return without sending it.
        NetParamHashMap params = new NetParamHashMap();
        params.putParam("code", this.params.code);
        params.putParam("retcode", this.params.retCode);
        params.putIntParam("phone_id", this.params.phoneId);
        params.putParam("type", this.params.type);
        params.putParam("user_id", this.params.userId);
        params.putParam("phone", this.params.phone);
        params.putParam("username", this.params.username);

        params.putIntParam("getcookie", 1);
        params.putIntParam("getuser", 1);
        params.putIntParam("getoauth", 1);

        params.putParam("username", this.params.username);
        params.putParam("phone", this.params.phone);
        params.putParam("flag", "1");
        params.putParam("pwd", this.params.password);
        try {
            // Both register paths return null with error unset, so the listener receives neither
            // onSuccess nor onError.
            if (this.params.actionType == SendSmsCodeParams.TYPE_GRAY_REGISTER) {
                return result;
            }
            if (this.params.actionType == SendSmsCodeParams.TYPE_REGISTER) {
                return result;
            }

            if (this.params.actionType == SendSmsCodeParams.TYPE_ACCOUNT_SAFE_SMSVERIFY) {
                LoginSmsVerifyRequest request = new LoginSmsVerifyRequest(params);
                JSONObject json = (JSONObject) request.fetchJson("HttpRequest");
                // Same rejection rule as LoginTask: only a non-empty errmsg together with errno
                // -200 is turned into an exception carrying errmsg.
                if (TextUtils.isEmpty(json.optString("errmsg")) || json.optInt("errno") != -200) {
                    result = JsonUtil.fromJson(json.toString(), NewRegistResult.class);
                } else {
                    throw new Exception(json.optString("errmsg"));
                }
                return result;
            }
        } catch (Exception e) {
            // Only Exception is caught here, so an Error thrown during the request escapes doSend.
            error = e;
        }
        return result;
    }

    public static final class SendSmsCodeParams {
        public static final int TYPE_REGISTER = 0;
        public static final int TYPE_ACCOUNT_SAFE_SMSVERIFY = 5;
        public static final int TYPE_GRAY_REGISTER = 4;
        public String type;
        public String username;
        public String password;
        public String retCode;
        public String code;
        public String phone;
        public String userId;
        public boolean autoDismiss;
        public boolean silent;
        public int phoneId;
        public int actionType;

        /**
         * actionType must be one of the TYPE_ constants below for doSend to do anything; other
         * values end with a null result.
         */
        public SendSmsCodeParams(int actionType) {
            silent = false;
            autoDismiss = false;
            this.actionType = -1;
            this.actionType = actionType;
        }
    }

    /**
     * The boolean return values are ignored by this task.
     */
    public interface SendSmsCodeListener {

        boolean onSuccess(NewRegistResult result);

        boolean onError(Throwable error);
    }

    public static interface NoProgressListener extends SendSmsCodeListener {
    }

    /**
     * onSuccess is withheld from these listeners, but onError still reaches them.
     */
    public static interface SilentListener extends SendSmsCodeListener {
    }
}
