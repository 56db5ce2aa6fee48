/*
 * Plain serializable holder for the fields of an API error, such as codes, message text, button
 * labels, action logs and an optional AccessCode; it has no logic, and every field starts as null
 * or false.
 */
package com.sina.weibo.models;

import java.io.Serializable;

public class ErrorMessage extends ApiModel implements Serializable {

	private static final long serialVersionUID = -2861166030329864848L;

	public String retcode;

	public String code;

	public String errmsg;
	
	public String errTitle;

	public String errno;
	
	public AccessCode accessCode;
	
	public boolean isblock;
	
	public String errurl;
	
	public String canclebtntext;
	
	public String okbtntext;
	
	
	public String cancelActionLog;
	
	public String okActionLog;
	
	public String phone;
}
