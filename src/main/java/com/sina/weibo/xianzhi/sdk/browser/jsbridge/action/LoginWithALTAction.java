/*
 * Logs the user in with an "alt" value sent from the page. The params JSON is parsed, and when the
 * host activity is a BaseActivity and alt is not empty, a LoginRequester call is started with alt
 * as a request parameter. Its callbacks close the activity: on success they first mark it
 * RESULT_OK, and on failure they report an internal-error result to the bridge. A missing alt or a
 * host that is not a BaseActivity reports a missing-params failure and closes an activity at once.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.action;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeInvokeMessage;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeStatusCode;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.sso.LoginRequester;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginWithALTAction extends AbstractJSBridgeAction {
    private String alt;
    private WeakReference<BaseActivity> mActivity;
    private Boolean thirdregist ;

    @Override
    protected void startAction(Activity activity, WebView webview, JSBridgeInvokeMessage invokeMessage) {
        // Must run first: alt stays null when the params are empty or not valid JSON, which sends
        // the call down the missing-alt branch.
        parseALT(invokeMessage.getParams());
        if (activity != null && activity instanceof BaseActivity) {
            if (TextUtils.isEmpty(alt)) {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:ALT is null.");
                activity.finish();
            } else {
                final BaseActivity act = (BaseActivity) activity;
                mActivity = new WeakReference<BaseActivity>(act);

                NetParamHashMap params = new NetParamHashMap();
                params.putParam("alt", this.alt);

                new LoginRequester(activity, true).loginWithWechatCode("", params, new LoginRequester.LoginResultListener() {
                    @Override
                    public void onSuccess() {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onFailed() {
                        activity.finish();
                        setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, "Error:Some exceptions occured in LoginTask.");
                    }
                });

            }
        }else {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS,"Error:Make sure the Activity is com.sina.weibo.BaseActivity.");
            // The top activity from AppContext is closed here instead, since the passed activity
            // is null or not a BaseActivity.
            Activity currentActivity = AppContext.getTopActivity();
            currentActivity.finish();
        }
    }

    private void parseALT(String paramsJson) {
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject json = new JSONObject(paramsJson);
                this.alt = json.optString("alt");
                this.thirdregist = json.optBoolean("thirdregist");

            } catch (Exception e) {
                // NOP
            }
        }
    }
}
