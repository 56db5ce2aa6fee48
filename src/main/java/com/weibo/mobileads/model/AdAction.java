/*
 * Ad event as an action name plus optional string parameters, read from a Bundle's "action" and
 * "params" entries, where a "params" value that is not a HashMap leaves params null, or given
 * directly.
 */
package com.weibo.mobileads.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 广告事件
 * 
 * 
 */
public final class AdAction {

	public String action;

	public HashMap<String, String> params;

	public AdAction(Bundle extras) {
		this.action = extras.getString("action");
		Serializable serializable = extras.getSerializable("params");
		this.params = (serializable instanceof HashMap<?, ?>) ? (HashMap<String, String>) serializable
				: null;
	}

	private AdAction(String action) {
		this.action = action;
	}

	public AdAction(String action, HashMap<String, String> params) {
		this(action);
		this.params = params;
	}
}
