/*
 * User model whose parse override reads the id, names, avatars, description, VIP flag and H5 URL
 * from a user JSON object, then returns the same instance.
 */
package com.sina.weibo.xianzhi.sdk.model;

import com.sina.weibo.xianzhi.sdk.network.base.JsonDataObject;

import org.json.JSONObject;

public class WeiboUserInfo extends JsonDataObject {

	private static final long serialVersionUID = 8566013299612227548L;
	public long id;
	public String screenName;
	public String avatarHd;
	public String avatarLarge;
	@SuppressWarnings("unused")
	private String profileImageUrl;
	public String description;
	private String h5Url;
	public boolean isVip;

	public WeiboUserInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	public final JsonDataObject parse(JSONObject json) {
		// Missing keys give 0, empty strings or false, so an absent id reads as 0.
		this.id = json.optLong("id");
		this.screenName = json.optString("screen_name");
		this.profileImageUrl = json.optString("profile_image_url");
		this.avatarHd = json.optString("avatar_hd");
		this.avatarLarge = json.optString("avatar_large");
		this.description = json.optString("description");
		this.isVip = json.optBoolean("is_vip");
		this.h5Url = json.optString("h5_url");
		return this;
	}

	/**
	 * h5Url is private and can be read only through this getter.
	 */
	public String getH5Url() {
		return h5Url;
	}

}
