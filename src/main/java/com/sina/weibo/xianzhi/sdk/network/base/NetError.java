/*
 * Wraps either a Volley transport error or a server NetResult as an exception, and maps it to a
 * user-facing description.
 */
package com.sina.weibo.xianzhi.sdk.network.base;

import com.android.volley.VolleyError;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

public class NetError extends Exception {

    public static final String dataErrorDesc = ResourceUtil.getString2(AppResources.StringRes.network_data_error);
    public NetResult mResult;
    public VolleyError error;

    public NetError(VolleyError e) {
        super(e);
        error = e;
    }

    /**
     * The result must be non-null, since its message is read here and becomes the exception
     * message.
     */
    public NetError(NetResult result) {
        super(result.message);
        mResult = result;
    }

    /**
     * A server result's own message wins; otherwise the generic network error text is returned,
     * with or without a Volley error.
     */
    public final String getErrorDesc() {
        if (null != mResult) {
            return mResult.message;
        }

        if (null != error) {
            return ResourceUtil.getString2(AppResources.StringRes.network_error_desc);
        }

        return ResourceUtil.getString2(AppResources.StringRes.network_error_desc);
    }
}
