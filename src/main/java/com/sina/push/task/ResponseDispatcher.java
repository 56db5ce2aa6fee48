package com.sina.push.task;

import android.text.TextUtils;

import com.sina.push.exception.PushApiException;
import com.sina.push.exception.PushParseException;
import com.sina.push.parser.ResponseParser;
import com.sina.push.response.PushResponse;
import com.sina.push.response.PushResult;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushLogger;

/**
 * Hands the push task's results on: registration results that come over the connection, and
 * the upload of the push log.
 */
public class ResponseDispatcher {

    private final PushTask pushTask;
    private final PushResponseHandler pushResponseHandler = new PushResponseHandler();

    public ResponseDispatcher(PushTask pushTask) {
        this.pushTask = pushTask;
    }

    public PushResponseHandler getPushResponseHandler() {
        return pushResponseHandler;
    }

    /** Uploads the push log in the background with this device's ids. */
    public void uploadLogs() {
        PreferenceUtil preferences = pushTask.getPreferences();
        PushLogger.getInstance(pushTask.getService()).uploadLogsAsync(pushTask,
                preferences.getAid(), preferences.getGwid(),
                PreferenceUtil.getDeviceIdFormWeibo(pushTask.getService()));
    }

    /**
     * A successful registration result names the device's gdid, which is stored and told to
     * the app.
     */
    public class PushResponseHandler {

        public void handle(PushResponse response) {
            try {
                ResponseParser.checkError(response.getData());
                PushResult result = ResponseParser.parseResult(response.getData());
                LogUtil.debug("PushResponse: " + result);
                if (result.isSuccess() && !TextUtils.isEmpty(result.getIdentifier())) {
                    pushTask.getPreferences().setGdid(result.getIdentifier());
                    pushTask.getService().sendGdid(result.getIdentifier());
                }
            } catch (PushParseException e) {
                LogUtil.error("PushResponse parse error", e);
            } catch (PushApiException e) {
                LogUtil.error("PushResponse api error", e);
            }
        }
    }
}
