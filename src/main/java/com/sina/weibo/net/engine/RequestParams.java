/*
 * Mutable description of one request, read by HttpEngine.execute. It defaults to GET with
 * redirects followed, and parseText, keepBytes and streamResult choose how the response body is
 * returned.
 */
package com.sina.weibo.net.engine;

import android.os.Bundle;

import java.net.Proxy;
import java.util.Map;

public final class RequestParams {

	public String url;
	
	public Bundle queryParams;
	
	public RequestType method = RequestType.GET;
	
	public Body<?> body;
	
	public Map<String, String> headers;
	
	public boolean followRedirects = true;
	
	public Proxy proxy;
	
	public boolean parseText;
	
	public boolean keepBytes;
	
	public boolean streamResult;
	
	public RequestParams(String url){
		this.url = url;
	}
	
	public static final class Body<E> {
		public E value;
	}
	
}
