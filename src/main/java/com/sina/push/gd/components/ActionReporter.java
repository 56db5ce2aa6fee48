/*
 * Turns one incoming request, given as ContentValues or as an Intent, into a logged action. The
 * caller name comes from "intent_come_from", then "from", then the literal "default".
 * reportWithProxy reads the stored proxy service name from GuardPrefs, tries to start and check
 * it, and produces a result code. logAction writes that code, the client id and the payload
 * converted to JSON to ActionRecorder and IntentUtils. All methods are static and keep no state
 * between calls.
 */
package com.sina.push.gd.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.push.guard.GuardIntents;
import com.sina.push.guard.GuardPrefs;
import com.sina.push.gd.util.ActionRecorder;
import com.sina.push.gd.util.IntentUtils;
import com.sina.push.gd.util.Logger;
import com.sina.push.guard.model.ServiceIsRunningException;

import org.json.JSONObject;

public class ActionReporter {

    private static final String TAG = Logger.getTag(ActionReporter.class);
    public static void reportFromValues(Context context, ContentValues values, String action) {
        String proxyService = GuardPrefs.getProxyService(context);
        String fromName = values.getAsString("intent_come_from");
        if(TextUtils.isEmpty(fromName)) {
            fromName = values.getAsString("from");
        }
        // TextUtils.isEmpty treats both null and "" as empty, so an empty "intent_come_from" value
        // also falls back to "from".
        reportWithProxy(context, action, proxyService, TextUtils.isEmpty(fromName) ? "default" : fromName,
                values.getAsString("clientId"), IntentUtils.toJson(values));

    }

    public static void reportFromIntent(Context context, Intent intent, String action) {
        String proxyService = GuardPrefs.getProxyService(context);
        String fromName = intent.getStringExtra("intent_come_from");
        if(TextUtils.isEmpty(fromName)) {
            fromName = intent.getStringExtra("from");
        }
        reportWithProxy(context, action, proxyService, TextUtils.isEmpty(fromName) ? "default" : fromName,
                intent.getStringExtra("clientId"), IntentUtils.toJson(intent));
    }

    /**
     * Public, so callers that already have a result code can record it without going through the
     * proxy check; ActionRecorder.record runs before IntentUtils.recordResult on every call.
     */
    public static void logAction(Context context, String action, int result,
                                 String clientId, String fromName, JSONObject extra) {

        Logger.debug(TAG, "logAction result:" + result + " clientId:" + clientId +
                " fromName:" + fromName + " extra:" + extra);
        ActionRecorder.record(context, result, clientId, fromName, action, extra);
        IntentUtils.recordResult(result, fromName);
    }

    private static void reportWithProxy(Context context, String action,
                                        String proxyService, String fromName,
                                        String clientId, JSONObject extra) {
        // The proxy is never started when no service name is stored; the action is still logged,
        // with code 3.
        if(TextUtils.isEmpty(proxyService)) {
            Logger.warn(TAG, "Invalid proxyService from SP.");
            // 3: no proxy service stored
            logAction(context, action, 3, clientId, fromName, extra);
        } else {
            // 0: proxy checked, 1: check failed, 2: proxy call threw
            int result = 2;
            // If startProxyServiceWithTimeout throws ServiceIsRunningException, the assignment is
            // skipped and result stays 2. Any other exception leaves this method without logging;
            // GActivity, GProvider and GReceiver catch it as a Throwable.
            try {
                result = IntentUtils.checkProxy(GuardIntents.startProxyServiceWithTimeout(context, proxyService),
                        proxyService) ? 0 : 1;
            } catch (ServiceIsRunningException e) {
                // keep result 2
            }
            logAction(context, action, result, clientId, fromName, extra);
        }
    }

}
