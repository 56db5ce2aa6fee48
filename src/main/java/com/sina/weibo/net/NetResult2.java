/*
 * Copies the timing, length and text fields of an engine HttpResult into a flatter result, keeping
 * the original in httpResult and the GET and POST parameter bundles alongside it.
 */
package com.sina.weibo.net;

import android.os.Bundle;

import com.sina.weibo.exception.WeiboIOException;
import com.sina.weibo.net.engine.HttpResult;

public final class NetResult2 {

	public String responseText = "";
	public Exception exception;
	public long responseContentLength;
	
	public long responseTime;
	public long finishTime;
	public long requestTime;
	
	public Bundle getParams;
	public Bundle postParams;
	
	public HttpResult httpResult;
	
	private NetResult2(HttpResult httpResult, Bundle getParams, Bundle postParams) {
		// A null result is replaced with an empty HttpResult, so every copied field takes its
		// default and no exception is recorded.
		if(httpResult == null) {
			httpResult = new HttpResult();
		}
		this.responseContentLength = httpResult.responseContentLength;
		this.finishTime = httpResult.finishTime;
		this.responseTime = httpResult.responseTime;
		this.getParams = getParams;
		this.responseText = httpResult.responseStr;
		this.responseText = httpResult.responseStr;
		this.postParams = postParams;
		this.requestTime = httpResult.requestTime;
		// An engine failure is wrapped in WeiboIOException, and exception stays null when there
		// was none. responseText is taken from responseStr, which may be null despite the ""
		// initializer.
		if(httpResult.exception != null) {
			this.exception = new WeiboIOException(httpResult.exception);
		}
		this.httpResult = httpResult;
	}
	
	public NetResult2(HttpResult httpResult) {
		this(httpResult, new Bundle(), new Bundle());
	}
	
}
