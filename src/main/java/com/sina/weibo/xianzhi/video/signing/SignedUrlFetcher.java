/*
 * Asks the xz/video/signurl endpoint for a signed form of a video url and hands the result to a
 * callback. Failed or unusable answers are retried, with the original url as the final fallback,
 * so every terminal path passes a url to onUrlReady rather than an error.
 */
package com.sina.weibo.xianzhi.video.signing;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.video.VideoPlayManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class SignedUrlFetcher {

    /**
     * Shared by every request made through this instance, and reset to 0 whenever a url is
     * delivered.
     */
    int retryCount;//重试次数

    public final void requestSignedUrl(final String url, final VideoPlayManager.UrlCallback callback) {

        HashMap<String, String> map = new HashMap<>();
        map.put("url", url);
        new JsonObjectRequest(0, "xz/video/signurl", map).execute(url, new SuccessListener() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                int status = jsonObject.optInt("status", -1);
                if (status == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing "data" object or "url" field falls back to the original url. A
                    // value that is empty or does not start with "http" is treated like a failed
                    // request.
                    String realUrl = data != null ? data.optString("url", url) : url;
                    if (TextUtils.isEmpty(realUrl) || !realUrl.startsWith("http")) {
                        // Retries while the count is 0, 1 or 2. After three retries, a fourth
                        // failure delivers the original url, so at most four requests are made.
                        if (retryCount <= 2) {
                            requestSignedUrl(url, callback);
                            retryCount++;
                        } else {
                            // Resetting here lets the next call on this instance start with a full
                            // set of retries.
                            callback.onUrlReady(url);
                            retryCount = 0;
                        }
                    } else {
                        callback.onUrlReady(realUrl);
                        retryCount = 0;
                    }
                } else {
                    if (retryCount <= 2) {
                        requestSignedUrl(url, callback);
                        retryCount++;
                    } else {
                        callback.onUrlReady(url);
                        retryCount = 0;
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Network errors follow the same count and fallback as bad responses.
                if (retryCount <= 2) {
                    requestSignedUrl(url, callback);
                    retryCount++;
                } else {
                    callback.onUrlReady(url);
                    retryCount = 0;
                }
            }
        });
    }
}
