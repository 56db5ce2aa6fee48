/*
 * Login response model whose parse override reads status, error URL, uid, gsid and user;
 * isLoggedIn combines these fields into one check.
 */
package com.sina.weibo.xianzhi.sdk.model;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.network.base.JsonDataObject;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

import org.json.JSONObject;

public class WeiboLoginResult extends JsonDataObject {

	private static final long serialVersionUID = 730190518390867677L;

	public WeiboUserInfo userInfo;
	public String uid;
	public String gsid;
	private String errorUrl;
	private int status;

	public WeiboLoginResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public final JsonDataObject parse(JSONObject json) {
		this.status = json.optInt("status");
		this.errorUrl = json.optString("errurl");
		this.uid = json.optString("uid");
		this.gsid = json.optString("gsid");
		JSONObject userObj = json.optJSONObject("user");
		// userInfo stays null when no user object is present.
		if (userObj != null) {
			userInfo = new WeiboUserInfo(userObj);
		}
		return this;
	}

	/**
	 * True only when status is 1, uid and gsid are non-empty, and GeneralUtils.isEmpty2 returns
	 * false for userInfo. For example, status 1 with a missing gsid gives false.
	 */
	public final boolean isLoggedIn() {
		boolean isLogined = status == 1 && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(gsid) && !GeneralUtils.isEmpty2(userInfo);
		return isLogined;
	}

}
