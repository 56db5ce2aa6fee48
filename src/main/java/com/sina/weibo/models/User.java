package com.sina.weibo.models;

import java.io.Serializable;

/**
 * A signed-in account as the account API describes it.
 */
public class User extends ApiModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uid;
}
