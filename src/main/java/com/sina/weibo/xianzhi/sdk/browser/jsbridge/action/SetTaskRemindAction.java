/*
 * Handles a page request to set (status 1) or clear (status 0) a reminder time. The params JSON
 * supplies status, hour and minute. The time is stored as "hour:minute" in the primary manager's
 * taskRemindTime, and then the application, if it implements AppContext.UrlHandler, is asked to
 * apply it. Setting requires both hour and minute and enabled notifications; otherwise a failure
 * is reported and nothing is stored. If the handler is absent or returns false, the stored time is
 * cleared and a failure is reported.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.action;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeInvokeMessage;
import com.sina.weibo.xianzhi.sdk.browser.jsbridge.JSBridgeStatusCode;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;

import org.json.JSONObject;

/**
 * 处理js设置或清除签到提醒
 *
 */
public class SetTaskRemindAction extends AbstractJSBridgeAction {
    private String hour;
    private String minute;
    private int status;

    @Override
    protected void startAction(Activity activity, WebView webview, JSBridgeInvokeMessage invokeMessage) {
        parseRemindData(invokeMessage.getParams());
        // Hour and minute are checked only when setting; a clear request goes on even with them
        // empty.
        if (status == 1 && (TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute))) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "action 参数不合法");
            return;
        }

        // 未开启权限
        if (status == 1 && !PushPermissionHelper.areNotificationsEnabled()) {
            PushPermissionHelper.showPermissionDialog();
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_USER_CANCELLED, "未开启通知权限");
            return;
        }

        if (status == 1) {
            // 设置签到提醒
            ManagerProvider.getPrimaryManager().taskRemindTime.set(hour + ":" + minute).commitChanges();
        } else if (status == 0) {
            // 清除已有的签到提醒
            ManagerProvider.getPrimaryManager().taskRemindTime.set("").commitChanges();
        }

        String extraParams = hour + ":" + minute;
        // The flag is true for status 0, that is, when clearing. A status other than 0 or 1 stores
        // nothing but still calls the handler with false.
        boolean isSetTaskRemind = this.status == 0 ? true : false;
        boolean result = false;
        if (AppContext.application instanceof AppContext.UrlHandler) {
            result = ((AppContext.UrlHandler) AppContext.application).handleUrl(activity, extraParams, isSetTaskRemind);
        }
        if (!result) {
            //假如处理失败，则清除数据
            ManagerProvider.getPrimaryManager().taskRemindTime.set("").commitChanges();
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_USER_CANCELLED, "签到提醒设置失败");
        }
    }

    private void parseRemindData(String paramsJson) {
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject json = new JSONObject(paramsJson);
                this.status = json.optInt("status");
                this.hour = json.optString("hour");
                this.minute = json.optString("minute");
            } catch (Exception e) {
                // NOP
            }
        }
    }
}
