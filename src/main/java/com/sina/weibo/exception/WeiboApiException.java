/*
 * Subclass of WeiboHttpResultException that holds an error number and an ErrorMessage, and has
 * only the default constructor.
 */
package com.sina.weibo.exception;

import com.sina.weibo.models.ErrorMessage;

public class WeiboApiException extends WeiboHttpResultException {

	private static final long serialVersionUID = -5143101071713313135L;
	
	private String errno;
	private ErrorMessage mErrMessage;

}
