/*
 * Turns a method name, url and params into a RequestParams for HttpEngine and unwraps the
 * HttpResult: an exception recorded in the result is rethrown as WeiboIOException, otherwise the
 * text reply or the open stream is returned.
 */
package com.sina.weibo.net.httpmethod;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.engine.HttpEngine;
import com.sina.weibo.net.engine.HttpResult;
import com.sina.weibo.net.engine.RequestParams;
import com.sina.weibo.net.engine.RequestType;
import com.sina.weibo.net.request.RequestBodies;

import java.io.InputStream;

/**
 * Runs requests through HttpEngine: GET sends the params in the query, POST as a multipart body.
 */
public final class HttpRequestUtils {

	public static String request(Context context, String method, String url, Bundle params)
			throws WeiboIOException, BackgroudForbiddenException {
		RequestParams request = new RequestParams(url);
		request.parseText = true;
		// Only the exact string "POST" picks POST; any other value, including null or "post",
		// takes the query-param path and leaves the method at RequestParams' default.
		if ("POST".equals(method)) {
			request.method = RequestType.POST;
			request.body = RequestBodies.buildMultipart(params);
		} else {
			request.queryParams = params;
		}
		HttpResult result = HttpEngine.execute(request);
		// A failure recorded in the result is rethrown wrapped, so callers never read responseStr
		// from a failed request.
		if (result.exception != null) {
			throw new WeiboIOException(result.exception);
		}
		return result.responseStr;
	}

	/**
	 * The caller closes the returned stream.
	 */
	public static InputStream openStream(Context context, String url, String method)
			throws WeiboIOException, BackgroudForbiddenException {
		RequestParams request = new RequestParams(url);
		request.method = "POST".equals(method) ? RequestType.POST : RequestType.GET;
		// Asks for the body as a stream instead of text; nothing here closes it.
		request.streamResult = true;
		HttpResult result = HttpEngine.execute(request);
		if (result.exception != null) {
			throw new WeiboIOException(result.exception);
		}
		return result.responseStream;
	}
}
