package com.sina.weibo.exception;

/**
 * A request that failed on the way (connection, stream, encoding) rather than in the API reply.
 */
public class WeiboIOException extends WeiboHttpResultException {

	private static final long serialVersionUID = 1L;

	public WeiboIOException() {
	}

	public WeiboIOException(Throwable throwable) {
		super(throwable);
	}
}
