package com.sina.weibo.net.httpmethod;

/**
 * A request refused because the app may not use the network from the background.
 */
public class BackgroudForbiddenException extends Exception {

	private static final long serialVersionUID = 1L;
}
