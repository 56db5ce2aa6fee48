/*
 * Subclass of WeiboHttpResultException that adds no fields or constructors of its own.
 */
package com.sina.weibo.exception;

public class WeiboParseException extends WeiboHttpResultException {
	private static final long serialVersionUID = 3132128578218204998L;
}
