/*
 * Static entry points for network calls that pass straight through to HttpRequestUtils:
 * postRequest performs a POST and returns the response as a String, and openStream opens a stream
 * for a URL with the given method.
 */
package com.sina.weibo.net;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.httpmethod.BackgroudForbiddenException;
import com.sina.weibo.net.httpmethod.HttpRequestUtils;

import java.io.InputStream;

public final class WeiboNet {

	/**
	 * Public mutable default host, so a change here is seen by every reader of the field.
	 */
	public static String baseUrl = "https://api.weibo.cn";

	public static String postRequest(Context context, String url,
			Bundle params) throws WeiboIOException, BackgroudForbiddenException {
		return HttpRequestUtils.request(context, "POST", url, params);
	}

	public static InputStream openStream(Context context, String url,
			String method) throws WeiboIOException,
			BackgroudForbiddenException {
		return HttpRequestUtils.openStream(context, url, method);
	}
}
