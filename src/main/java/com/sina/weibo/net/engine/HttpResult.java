/*
 * Mutable record that HttpEngine.execute fills to describe one exchange: request URL, method,
 * headers and sizes, response status and headers, the body in one of three forms, millisecond
 * timestamps and any failure. Fields left unset keep Java defaults, so a zero statusCode or
 * finishTime marks a request that failed before that step.
 */
package com.sina.weibo.net.engine;

import android.os.Bundle;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public final class HttpResult {

	public String requestUrl;
	public String requestMethod;
	public long postContentLength;
	public long totalLength;
	
	public Map<String, List<String>> requestHeaders;
	public Bundle requestGetParams;
	public Map<String, String> requestPostParams;
	
	public int statusCode;

	public Map<String, List<String>> responseHeaders;
	public String responseStr;
	public byte[] responseBytes;
	/**
	 * Set only in streaming mode, where the connection stays open and the caller must close this
	 * stream.
	 */
	public InputStream responseStream;
	public long responseContentLength;
	public long responseTotalLength;
	
	public long requestTime;
	public long responseTime;
	public long finishTime;
	
	/**
	 * Typed as Throwable rather than Exception, so an OutOfMemoryError caught while buffering the
	 * body fits here.
	 */
	public Throwable exception;
	
	@Override
	public final String toString() {
		return "HttpResult [requestUrl=" + requestUrl + ", requestMethod="
				+ requestMethod + ", requestPostContentLength="
				+ postContentLength + ", requestTotalLength="
				+ totalLength + ", requestHeader="
				+ requestHeaders + ", requestGetParams="
				+ requestGetParams + ", requestPostParams="
				+ requestPostParams + ", responseStatusCode=" + statusCode
				+ ", responseHeader=" + responseHeaders + ", responseStr="
				+ responseStr + ", responseByteArray="
				+ responseBytes + ", responseContentLength="
				+ responseContentLength + ", requestTime="
				+ requestTime + ", responseTime="
				+ responseTime + ", finishTime="
				+ finishTime + ", exception="
				+ exception + "]";
	}
}
