/*
 * Sends a push on/off request for one card id and reports a server-side success through an
 * optional callback. The caller sets the public callback field before calling sendState. A
 * successful response only reaches the callback if the NetResult built from it reports success. A
 * network error shows a tip and never reaches the callback.
 */
package com.sina.weibo.xianzhi.pushview;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.xianzhi.api.PushSubjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

import org.json.JSONObject;

public class PushStateRequester {

    private static final String TAG = PushStateRequester.class.getSimpleName();

    private Context context;

    public PushStateRequester(Context context) {
        this.context = context;
    }

    public StateCallback callback;

    /**
     * The callback may be null, in which case a successful response is only logged.
     */
    public void sendState(final String cardId, final boolean act) {
        PushSubjectRequest request = null;
        // act=true sends "0" and act=false sends "1" as the second request argument.
        if (act) {
            request = new PushSubjectRequest(cardId, "0");
        } else {
            request = new PushSubjectRequest(cardId, "1");
        }
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                Log.e(TAG, result.toString());
                NetResult res = new NetResult(result);
                // The value passed is !act. For example, sendState(id, false) reports true. A
                // response that parses but is not a success is dropped without notice.
                if (res.isSuccess() && callback != null) {
                    callback.onStateChanged(!act);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Shows the error result as a tip when present; otherwise the failure is silent.
                if (error.mResult != null) {
                    GeneralUtils.showTipMessage(error.mResult.toString());
                }
            }
        });
    }

    /**
     * Receives the state requested from the server: the negation of the act given to sendState.
     */
    public interface StateCallback {

        public void onStateChanged(boolean success);

    }
}
