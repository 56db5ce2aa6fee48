/*
 * Plain holder for one HTTP request's URL, headers, params, body and timestamp; every field starts
 * null or zero.
 */
package com.weibo.mobileads;

import java.util.Map;

public final class RequestInfo {
	public String url = null;
	public Map<String, String> headers = null;
	public Map<String, String> params = null;
	public String content = null;
	public long timestamp = 0l;
}
