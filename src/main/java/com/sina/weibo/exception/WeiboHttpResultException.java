/*
 * Base checked exception for failed HTTP results, with the usual no-argument, message and cause
 * constructors; none of them assigns httpResult.
 */
package com.sina.weibo.exception;

import com.sina.weibo.net.NetResult2;

public class WeiboHttpResultException extends Exception {
	
	private static final long serialVersionUID = 8586982116035007149L;
	
	private NetResult2 httpResult;
	
	public WeiboHttpResultException() {
	}

    public WeiboHttpResultException(String detailMessage) {
        super(detailMessage);
    }

    public WeiboHttpResultException(Throwable throwable) {
        super(throwable);
    }
}
