/*
 * HTTP methods the engine supports, each carrying the verb string sent on the connection.
 */
package com.sina.weibo.net.engine;

public enum RequestType {

	GET("GET"), POST("POST");

	String method;

	private RequestType(String m) {
		method = m;
	}
}
